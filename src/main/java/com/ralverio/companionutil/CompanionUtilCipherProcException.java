package com.ralverio.companionutil;

/**
 * Unchecked exception thrown when the packet cipher cannot be set up (bad key or IV length, no
 * such algorithm, rejected key).
 */
public class CompanionUtilCipherProcException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so only this package throws it. Being unchecked, it need not be declared by
	 * callers.
	 */
	CompanionUtilCipherProcException(String message) {
		super(message);
	}
}
