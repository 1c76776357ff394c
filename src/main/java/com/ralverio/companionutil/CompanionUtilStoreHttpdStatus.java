/*
 * Keeps process-wide HTTP server status fields in one static data object behind a lazily created
 * singleton. getInstance creates that object on first use. Setters each write one field and
 * isReady reads one back. reset swaps in a fresh object whose fields are all zero or false.
 */
package com.ralverio.companionutil;

public class CompanionUtilStoreHttpdStatus {
	private static CompanionUtilStoreHttpdStatus instance = null;

	private static HttpdStatusData data = null; // httpdStatus data

	private CompanionUtilStoreHttpdStatus() {
	}

	/**
	 * get instance
	 *
	 * @return instance of HttpdStatus
	 */
	public static CompanionUtilStoreHttpdStatus getInstance() {
		if (instance == null) {
			instance = new CompanionUtilStoreHttpdStatus();
			// Passing false keeps any existing data and only creates it when none exists yet.
			resetData(false);
		}

		return instance;
	}

	/**
	 * reset data
	 */
	private static void resetData(boolean isForce) {
		// A forced reset always replaces the object and drops every earlier value; otherwise only
		// a missing object is filled in.
		if (isForce || data == null) {
			data = new HttpdStatusData();
		}
	}

	/* package */protected void setErrorCode(int errorCode) {
		// Every accessor needs getInstance to have run first, because data stays null until then.
		data.errorCode = errorCode;
	}

	/* package */protected void setRunning(boolean running) {
		data.running = running;
	}

	/* package */protected void setPort(int port) {
		data.port = port;
	}

	/* package */protected void setEnabled(boolean enabled) {
		data.enabled = enabled;
	}

	/* package */protected void setReady(boolean ready) {
		data.ready = ready;
	}

	/* package */protected boolean isReady() {
		// A freshly reset data object reports false until a running server is reported.
		return data.ready;
	}

	/* package */protected void reset() {
		// reset
		resetData(true);
	}

	/* package */protected void setState(int state) {
		data.state = state;
	}

	/* package */protected void setRequestCount(int requestCount) {
		data.requestCount = requestCount;
	}

	/* package */protected void setConnectCount(int connectCount) {
		data.connectCount = connectCount;
	}

	/* package */protected void setMaxConnections(int maxConnections) {
		data.maxConnections = maxConnections;
	}

	/* package */protected void setTimeout(int timeout) {
		data.timeout = timeout;
	}

	/* package */protected void setLastError(int lastError) {
		data.lastError = lastError;
	}

	/**
	 * storeHttpdStatusData
	 */
	static final class HttpdStatusData {
		/**
		 * Public fields start at Java defaults, zero for ints and false for booleans, and that is
		 * what a reset leaves behind.
		 */
		public int errorCode;
		public boolean running;
		public boolean enabled;
		public int port;
		public int state;
		public int requestCount;
		public int connectCount;
		public int maxConnections;
		public int timeout;
		public int lastError;
		public boolean ready;
	}
}
