package com.ralverio.companionutil;

/**
 * Debug switches of a session. Debug without trace turns packet encryption off; a log level other
 * than -1 is sent to the console.
 */
public class CompanionUtilDebugSetting {
	/**
	 * All switches start off, so a new setting leaves encryption on and sends no log level.
	 */
	private boolean debugEnabled = false;
	private boolean traceEnabled = false;
	private int logLevel = -1;

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public int getLogLevel() {
		return logLevel;
	}
}
