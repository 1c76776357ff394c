/*
 * Single-method listener that receives a result as an untyped Object.
 */
package com.ralverio.companionutil;

public interface ICompanionUtilManagerOnCallbackListener {

    void resultCallback(Object data);

}
