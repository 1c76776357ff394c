/*
 * Wraps android.util.Log: a message is formatted only when arguments are given, and a trailing
 * Throwable is passed to Log so its stack trace is printed.
 */
package com.draratro.snei.np.android.sso.share.util;

import android.util.Log;

import java.util.Locale;

/**
 * The client's log. A Throwable as the last argument is logged with its stack trace.
 */
public final class NpLog {

	private NpLog() {
	}

	/**
	 * With no arguments the text is used as is, so a literal percent sign in it cannot raise a
	 * format error.
	 */
	private static String format(String format, Object... args) {
		return args.length == 0 ? format : String.format(Locale.ENGLISH, format, args);
	}

	private static Throwable throwableOf(Object... args) {
		// The Throwable still counts as a format argument, so a %s in the format prints its
		// toString.
		return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
	}

	public static void warn(String tag, String format, Object... args) {
		Log.w(tag, format(format, args), throwableOf(args));
	}

	public static void debug(String tag, String format, Object... args) {
		Log.d(tag, format(format, args), throwableOf(args));
	}

	public static void debugFormat(String tag, String format, Object... args) {
		Log.d(tag, format(format, args), throwableOf(args));
	}

	public static void verboseFormat(String tag, String format, Object... args) {
		Log.v(tag, format(format, args), throwableOf(args));
	}
}
