package com.ralverio.companionutil;

import java.security.SecureRandom;

/**
 * Random bytes for the session seeds.
 */
final class CompanionUtilRandom {
	private CompanionUtilRandom() {
	}

	/**
	 * length must not be negative, or creating the array throws.
	 */
	static byte[] generate(int length) {
		byte[] bytes = new byte[length];
		new SecureRandom().nextBytes(bytes);
		return bytes;
	}
}
