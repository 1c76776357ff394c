/*
 * Receives session events as an int type plus an untyped option.
 */
package com.ralverio.companionutil;

interface ICompanionUtilSessionServiceCallback {
    void onEvent(int type, Object option);
}
