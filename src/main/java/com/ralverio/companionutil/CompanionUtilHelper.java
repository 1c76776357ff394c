/*
 * Cannot be instantiated; its only member is a private constructor.
 */
package com.ralverio.companionutil;

public final class CompanionUtilHelper {
    @SuppressWarnings("unused")
	private CompanionUtilHelper() {
    }
}
