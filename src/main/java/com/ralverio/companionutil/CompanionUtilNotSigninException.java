package com.ralverio.companionutil;

/**
 * Exception for not Signin.
 */
public class CompanionUtilNotSigninException extends RuntimeException {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1199507909025721008L;

	/**
	 * Constructor of CompanionUtilNotSigninException
	 * @param detailMessage
	 */
	public CompanionUtilNotSigninException(String detailMessage) {
		super(detailMessage);
	}
}
