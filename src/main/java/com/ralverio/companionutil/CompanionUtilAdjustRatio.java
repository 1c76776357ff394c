package com.ralverio.companionutil;

import android.content.Context;

/**
 * Keeps the screen density of the device, read once when the library binds its service.
 */
final class CompanionUtilAdjustRatio {
	/**
	 * Stays 1.0 until initialize runs.
	 */
	private static float ratio = 1.0f;

	private CompanionUtilAdjustRatio() {
	}

	static void initialize(Context context) {
		// Android density is 1.0 at 160 dpi, so a 320 dpi screen gives 2.0.
		ratio = context.getResources().getDisplayMetrics().density;
	}
}
