/*
 * Can only be created through a protected constructor, which sets status 0, a null message and
 * error code -1.
 */
package com.ralverio.companionutil;

/**
 * HTTP response error caused by sign-in
 *
 */
public class CompanionUtilHttpResponseSigninException extends CompanionUtilHttpResponseException {
	private static final long serialVersionUID = 6497672841530947130L;

	protected CompanionUtilHttpResponseSigninException() {
		super(0, null);
	}
}
