package com.ralverio.companionutil;

import java.util.LinkedHashMap;

/**
 * Initialization settings of the Companion Util library, such as the client
 * name, the application id, the mode and the client information.
 *
 */
public class CompanionUtilInitialInfo implements Cloneable {
	/**
	 * Maps a service name to its URN; only "psn" is looked up.
	 */
	private static final LinkedHashMap<String, String> SERVICE_URNS = new LinkedHashMap<>();
	static {
		/* Register the URN of the supported services.
		 * Set value with the service name at key.
		 * Currently, only PSN service is supported. */
		SERVICE_URNS.put("psn",
				"urn:service-entity:psn");
	}

	private String clientName = "";
	private String appId = "";
	private int mode = 0;
	private boolean enabled = false;
	private boolean verbose = false;
	private String defaultValue = null;
	private final CompanionUtilClientInfo clientInfo;
	{
		clientInfo = new CompanionUtilClientInfo();
	}


	/**
	 * Always the psn URN; null only if that entry is removed from the map.
	 */
	protected String getServiceUrn() {
		return SERVICE_URNS.get("psn");
	}

	protected String getClientId() {
		return clientInfo.getClientId();
	}

	protected String getClientName() {
		return clientName;
	}

	/**
	 * Registers the application id.
	 *
	 * @param applicationId
	 * Application id of the application.
	 */
	public void setAppId(String applicationId) {
		appId = applicationId;
	}

	/**
	 * Gets the application id.
	 *
	 * @return applicationId
	 * Application id of the application.
	 */
	protected String getAppId() {
		return appId;
	}

	/**
	 * Registers the name of the application.
	 *
	 * @param applicationName
	 * A human readable name for your application.
	 */
	public void setClientName(String applicationName) {
		clientName = applicationName;
	}

	/**
	 * Gets the scope URI of the client information.
	 *
	 * @return Scope URI.
	 */
	protected String getScopeUri() {
		return clientInfo.getScopeUri();
	}

	/**
	 * Registers the mode of the software development kit.
	 *
	 * @param mode Mode value.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	protected int getMode() {
		return mode;
	}

	/**
	 * Gets the code string for the current mode.
	 *
	 * @param type unused argument
	 * @return Code string for mode 1, or the default one otherwise.
	 */
	@SuppressWarnings("UnusedParameters")
	protected String getModeCode(int type) {
		// The type argument is ignored; only mode 1 picks the first code.
		return ((mode == 1)) ? "JyJ8XC0t" : "OiI=";
	}

	/**
	 * Gets the default value.
	 *
	 * @return Default value as String.
	 */
	protected String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Builds the redirect URI.
	 *
	 * @param uri
	 * Bundle path
	 * @return Return a string value with .scecompcall://redirect appended.
	 */
	protected String buildRedirectUri(String uri) {
		return uri + ".scecompcall://redirect";
	}

	/**
	 * Builds the client application id.
	 *
	 * @param deviceId
	 * Value appended after "psn:clientapp,"
	 * @return "psn:clientapp" alone when the value is null or empty.
	 */
	@SuppressWarnings("StringConcatenationMissingWhitespace")
	protected String buildClientAppId(final String deviceId) {
		// Example: "abc" gives "psn:clientapp,abc"; replacing "," with "," leaves the text
		// unchanged.
		return (deviceId != null && !deviceId.isEmpty()) ? "psn:clientapp" + "," + deviceId.replaceAll(",",",")
				: "psn:clientapp";
	}

	public CompanionUtilInitialInfo() { }


	public CompanionUtilInitialInfo copy(){
		try {
			return (CompanionUtilInitialInfo)super.clone();
		} catch (final CloneNotSupportedException e) {
			CompanionUtilLogger.logError("CompanionUtilInitialInfo.clone() " + e.getClass());
			return null;
		}
	}

	@Override
	public Object clone() {	return copy(); }


}
