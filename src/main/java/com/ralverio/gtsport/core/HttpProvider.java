/*
 * Host hook that performs a request and reports the outcome through the handler.
 */
package com.ralverio.gtsport.core;

public abstract class HttpProvider {

    abstract public void execute(HttpProviderRequest request, HttpProviderHandler handler);
}
