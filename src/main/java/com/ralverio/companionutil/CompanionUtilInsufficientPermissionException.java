package com.ralverio.companionutil;

import java.util.HashSet;

/**
 * Exception is thrown when calling the Companion Utility API without having
 * the needed permissions
 *
 */
public class CompanionUtilInsufficientPermissionException extends Exception {
	
	private static final long serialVersionUID = 2599124208335828125L;
	/**
	 * Names of the permissions that were revoked; never assigned here, so it stays null.
	 */
	private HashSet<String> mRevokedPermissions;

}
