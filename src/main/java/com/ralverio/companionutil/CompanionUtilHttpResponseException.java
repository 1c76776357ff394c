/*
 * IOException carrying an HTTP status code and an error code, each -1 when not given. The
 * two-argument constructor always leaves the error code at -1.
 */
package com.ralverio.companionutil;

import java.io.IOException;

public class CompanionUtilHttpResponseException extends IOException {

	private static final long serialVersionUID = 438449713655951675L;
	private int mStatusCode = -1;
	private int mErrorCode = -1;
	
	public CompanionUtilHttpResponseException(int statusCode, int errorCode, String message) {
		super(message);
		this.mStatusCode = statusCode;
		this.mErrorCode = errorCode;
	}

	public CompanionUtilHttpResponseException(int statusCode, String message) {
		super(message);
		this.mStatusCode = statusCode;
		this.mErrorCode = -1;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
