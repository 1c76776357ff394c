/*
 * Maps numeric error codes to localized messages, looked up by resource name through
 * CompanionUtilResource. getErrorMessage serves general errors and getConnectionErrorMessage
 * serves connection errors; the two share some codes but map others differently. Code 0 gives an
 * empty string in both. Any unlisted code gives the generic message followed, on a new line, by
 * the encoded code in hex.
 */
package com.ralverio.companionutil;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class CompanionUtilLogUtilErrorString {

	/**
	 * Resolves a resource name within the "string" type to the numeric id that Resources.getString
	 * needs.
	 */
	private static int getStringResourceId(Context context, String resourceName) {
		return CompanionUtilResource.getResourceId(context, "string", resourceName);
	}

	public static String getErrorMessage(Context context, int errorCode) {
		String errorMessage = "";
		Resources resources;
		switch (errorCode) {
		case 0: {
			errorMessage = "";
			break;
		}
		// Codes 6, 14 and 30 all share the could-not-login message.
		case 6:
		case 14:
		case 30: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_could_not_login"));
			break;
		}
		case 7: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_login_error_maximum_user_logon"));
			break;
		}
		case 3: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_need_system_update"));
			break;
		}
		case 2: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_need_this_app"));
			break;
		}
		case 21: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_error_comp_not_signed_in_ps4"));
			break;
		}
		case 8: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_close_syscomp"));
			break;
		}
		case 17: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_close_gamecomp"));
			break;
		}
		case 2050: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_connection_timeout"));
			break;
		}
		case 26: {
			// The message's format placeholder is filled with the text "16".
			errorMessage =
					String.format(context.getResources().getString(
						getStringResourceId(context, "com_ralverio_companionutil_msg_error_register_device_over")),
						Integer.toString(16));
			break;
		}
		case 2051: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_error_while_network_connection"));
			break;
		}
		default: {
			// The suffix is CompanionUtilResult.encodeErrorCode's value as uppercase hex after
			// "C-" in parentheses; for example, an encoded value of 255 gives "(C-FF)".
			errorMessage = context.getResources().getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_error_occurred")) + "\n"
					+ "(C-" + Integer.toHexString(CompanionUtilResult.encodeErrorCode(errorCode)).toUpperCase(Locale.ENGLISH) + ")";
			break;
		}
		}
		return errorMessage;
	}

	public static String getConnectionErrorMessage(Context context, int errorCode) {
		String errorMessage = "";
		Resources resources;
		switch (errorCode) {
		case 0:
		// Code 10 also yields an empty string here, while in getErrorMessage it falls through to
		// the generic message.
		case 10: {
			errorMessage = "";
			break;
		}
		case 8: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_close_syscomp"));
			break;
		}
		case 16: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_could_not_start"));
			break;
		}
		case 18: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_other_user_using"));
			break;
		}
		// Codes 12 and 14 share the could-not-start message with 16; in getErrorMessage code 14
		// maps to the login message instead.
		case 12:
		case 14: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_could_not_start"));
			break;
		}
		case 17: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_close_gamecomp"));
			break;
		}
		case 2050: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_comp_error_connection_timeout"));
			break;
		}
		case 2051: {
			resources = context.getResources();
			errorMessage = resources.getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_error_while_network_connection"));
			break;
		}
		default: {
			errorMessage = context.getResources().getString(
					getStringResourceId(context, "com_ralverio_companionutil_msg_error_occurred")) + "\n"
					+ "(C-" + Integer.toHexString(CompanionUtilResult.encodeErrorCode(errorCode)).toUpperCase(Locale.ENGLISH) + ")";
			break;
		}
		}
		return errorMessage;
	}

	/**
	 * Holds no state; both lookups are static.
	 */
	public CompanionUtilLogUtilErrorString() {
	}
}
