package com.ralverio.companionutil;

/**
 * Exception carrying an error code of the initialization.
 *
 */
public class CompanionUtilInitialInfoException extends RuntimeException {
	private static final long serialVersionUID = 6798884844309381838L;

	/**
	 * Error code given to the constructor; 0 when not set.
	 */
	private int mError = 0;

	/**
	 * Constructor of InitialInfoException
	 *
	 * @param message
	 * The error message
	 * @param errorCode
	 * The error code
	 */
	public CompanionUtilInitialInfoException(String message, int errorCode) {
		super(message);
		mError = errorCode;
	}

	/**
	 * Get error code.
	 *
	 * @return error code
	 */
	public int getError() {
		return mError;
	}
}
