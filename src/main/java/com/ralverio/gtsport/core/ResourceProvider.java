package com.ralverio.gtsport.core;

/** Presents an interface for retrieving resources */
public abstract class ResourceProvider {

    /** Fetch resource data asynchronously.
     * 
     * ResourceHandler.onComplete will be called with the resource data.
     */
    public abstract void fetchResource(String uri, String extension, ResourceHandler handler);

    /** Attempts to return the data for this resource synchronously.
     * 
     * Prefer using fetchResource when possible to avoid blocking
     * the current thread.
     */
    public abstract byte[] resource(String uri, String extension);

}
