/*
 * Callback through which OAuth authorize calls report a raised exception.
 */
package com.ralverio.companionutil;

public interface CompanionUtilAuthorizeExceptionCallback
{
	public void onException( Exception exception );
}
