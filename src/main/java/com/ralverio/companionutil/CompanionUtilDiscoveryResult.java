/*
 * Holds the outcome of a server discovery: an error code, a detail error code, a reason code and
 * the servers found, keyed by GUID. Its setters are package-private, so only code in this package
 * fills it in.
 */
package com.ralverio.companionutil;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionUtilDiscoveryResult implements Serializable {
	private static final long serialVersionUID = -6873800447041876345L;

	private int error = 0;
	private int detailError = 0;
	private int reason = 0;
	/**
	 * Keyed by each server's GUID, so adding a server whose GUID is already present replaces the
	 * earlier entry. The concurrent map allows adds and removes from different threads.
	 */
	private final ConcurrentHashMap<String, CompanionUtilServerData> mServerDataMap = new ConcurrentHashMap<>();

	void setError(int error) {
		this.error = error;
	}

	void addServerData(CompanionUtilServerData serverData) {
		mServerDataMap.put(serverData.getGuid(), serverData);
	}

	void removeServerData(CompanionUtilServerData serverData) {
		mServerDataMap.remove(serverData.getGuid());
	}

	void setDetailError(int detailError) {
		this.detailError = detailError;
	}

	public int getError() {
		return this.error;
	}

	public int getDetailError() {
		return this.detailError;
	}

	void setReason(int reason) {
		this.reason = reason;
	}

	/**
	 * Same effect as addServerData.
	 */
	void registerServerData(CompanionUtilServerData serverData) {
		mServerDataMap.put(serverData.getGuid(), serverData);
	}

	@Override
	public String toString() {
		StringBuffer retStr = new StringBuffer();
		// Only the two error codes are reported; the reason and the server map are left out.
		retStr.append("error[" + getError() + "],");
		retStr.append("detailError[" + getDetailError() + "]");
		return retStr.toString();
	}

}
