package com.ralverio.companionutil;

/**
 * Exception callback of the sign-in.<br>
 * Handles exceptions raised during the sign-in process.<br>
 * Internal interface.<br>
 */
public interface CompanionUtilSigninExceptionCallback {


    /**
     * Called when an exception occurs during sign-in.<br>
     * @param e the exception
     */
    void onException(Exception e);
}
