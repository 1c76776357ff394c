package com.ralverio.companionutil;

/**
 * Unchecked exception for errors inside the library.
 */
public class CompanionUtilException extends RuntimeException {
	private static final long serialVersionUID = 5516745050985080293L;

	/**
	 * Constructor of CompanionUtilException
	 *
	 * @param message
	 *            Exception message which will be output.
	 */
	public CompanionUtilException(String message) {
		super(message);
	}
}
