package com.ralverio.companionutil;

import android.content.Intent;

/**
 * CompanionUtilCoordinationAppUnsupportedException is a class to inherit Exception,
 * and to related Coordination.
 */
public class CompanionUtilCoordinationAppUnsupportedException extends Exception {

	private static final long serialVersionUID = 282216784134003680L;
	private Intent mIntent;
}
