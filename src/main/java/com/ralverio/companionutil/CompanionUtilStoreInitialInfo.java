package com.ralverio.companionutil;

import android.os.Bundle;

/**
 * CompanionUtilInitialInfo
 */
public class CompanionUtilStoreInitialInfo {

    /**
     * Lazily created singleton with no locking.
     */
    private static CompanionUtilStoreInitialInfo instance = null;

    private CompanionUtilInitialInfo initialInfo = null;
    private CompanionUtilAuthorizationCustomParams authParams = null;

    /**
     * get instance
     *
     * @return instance of CompanionUtilStoreInitialInfo
     */
    public static CompanionUtilStoreInitialInfo getInstance() {
        if (instance == null) {
            instance = new CompanionUtilStoreInitialInfo();
        }

        return instance;
    }

    private CompanionUtilStoreInitialInfo() {
        // Fills both fields, so every getter can dereference them right after construction.
        initialize();
    }

    /**
     * Build a Url
     *
     * @param url base Url.
     * @return Url
     */
    public String buildUrl(String url) {
        // Custom redirect parameters, when present, are appended after a "?". For example, with
        // params "a=1" the result is the built URI followed by "?a=1". With no params it is the
        // built URI alone.
        String params = authParams
                .getString(CompanionUtilAuthorizationCustomParams.PARAM_KEY.ADDITIONAL_REDIRECT_URI_PARAMS);
        if (params == null) {
            return initialInfo.buildRedirectUri(url);
        } else {
            return initialInfo.buildRedirectUri(url) + "?" + params;

        }
    }

    /**
     * Set a CompanionUtilInitialInfo
     *
     * @param info CompanionUtilInitialInfo
     */
    /* package */protected void setInitialInfo(CompanionUtilInitialInfo info) {
        // A null argument installs a fresh default. Otherwise the store keeps the result of
        // copy(), not the caller's reference.
        initialInfo = (info == null) ? new CompanionUtilInitialInfo() : info
                .copy();
    }

    /**
     * initialize
     */
    /* package */protected void initialize() {
        // Replaces both objects. This discards any earlier setInitialInfo and any custom
        // parameters.
        initialInfo = new CompanionUtilInitialInfo();
        authParams = new CompanionUtilAuthorizationCustomParams();
        authParams.initialize();
    }

    /**
     * get PrimaryId
     *
     * @return PrimaryId
     */
    /* package */protected String getPrimaryId() {
        return initialInfo.getClientName();
    }

    /**
     * get SecondaryId
     *
     * @return SecondaryId
     */
    /* package */protected String getSecondaryId() {
        return initialInfo.getAppId();
    }

    /**
     * get Flags
     *
     * @return Flags
     */

    /* package */protected int getFlags() {
        return initialInfo.getMode();
    }

    /**
     * get FlagCode
     *
     * @return FlagCode
     */

    /* package */protected String getFlagName() {
        return initialInfo.getModeCode(getFlags());
    }

    /**
     * Determines if authentication information exists.
     *
     * @return Existence of authentication information.
     */
    /* package */protected boolean hasCredentials() {
        boolean hasCredentials = false;
        // Both ids must be non-null and at least one must be non-empty. So ("", "x") counts, while
        // ("", "") and (null, "x") do not.
        if (null != initialInfo.getClientName()
                && null != initialInfo.getAppId()) {
            if (!initialInfo.getClientName().isEmpty()
                    || !initialInfo.getAppId().isEmpty()) {
                hasCredentials = true;
            }
        }
        return hasCredentials;
    }

    /**
     * get serviceEntity.
     *
     * @return serverEntity
     */
    public String getServiceEntity() {
        // A custom SERVICE_ENTITY value takes precedence. The initial info is used only when the
        // key is absent.
        String value = authParams
                .getString(CompanionUtilAuthorizationCustomParams.PARAM_KEY.SERVICE_ENTITY);
        if (value == null) {
            value = initialInfo.getServiceUrn();
        }
        return value;
    }

    /**
     * get Scope.
     *
     * @return Scope
     */
    public String getScope() {
        // A custom SCOPE value takes precedence over the value built from the defaults.
        String value = authParams
                .getString(CompanionUtilAuthorizationCustomParams.PARAM_KEY.SCOPE);
        if (value == null) {
            value = initialInfo.buildClientAppId(initialInfo.getDefaultValue());
        }
        return value;
    }

    /**
     * get ClientId.
     *
     * @return ClientId
     */
    public String getClientId() {
        return initialInfo.getClientId();
    }

    /**
     * get ScopeList
     *
     * @return ScopeList
     */
    public String getScopeList() {
        // Reads the same SCOPE key as getScope; only the fallback differs.
        String value = authParams
                .getString(CompanionUtilAuthorizationCustomParams.PARAM_KEY.SCOPE);
        if (value == null) {
            value = initialInfo.getScopeUri();
        }
        return value;
    }

    /**
     * Get additional query parameters Bundle format.
     *
     * @return extraQueries
     */
    public Bundle getExtraQueries() {
        Bundle bundles = authParams
                .getBundle(CompanionUtilAuthorizationCustomParams.PARAM_KEY.EXTRA_QUERIES);
        // Never returns null. Callers get an empty Bundle when no extra queries are set.
        return (bundles == null) ? new Bundle() : bundles;
    }

    /**
     * Authorization request parameters, as the OAuth client takes them.
     *
     * @return client_id, scope, redirect_uri, service_entity (String) and extra_queries (Bundle)
     */
    public Bundle getAuthInfo() {
        Bundle authInfo = new Bundle();
        authInfo.putString("client_id", getPrimaryId());
        authInfo.putString("scope", getScope());
        authInfo.putString("redirect_uri", buildUrl(CompanionUtilStoreApplicationInfo.getInstance().getPackageName()));
        authInfo.putString("service_entity", getServiceEntity());
        authInfo.putBundle("extra_queries", getExtraQueries());
        return authInfo;
    }

}
