/*
 * Login failure variant; both constructors pass straight to the parent, so its status and error
 * code rules apply unchanged.
 */
package com.ralverio.companionutil;

public class CompanionUtilHttpResponseLoginException extends CompanionUtilHttpResponseException {
	private static final long serialVersionUID = 6497672841530947130L;

	public CompanionUtilHttpResponseLoginException(int statusCode, int errorCode, String message) {
		super(statusCode,errorCode,message);
	}
	public CompanionUtilHttpResponseLoginException(int statusCode, String message) {
		super(statusCode,message);
	}
}
