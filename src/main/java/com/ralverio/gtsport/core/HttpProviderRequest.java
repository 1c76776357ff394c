/*
 * Immutable description of an outgoing HTTP call: method, URL, query parameters, headers and an
 * optional body. It is what HttpProvider.execute receives. The fields are final, but the maps and
 * array inside them are not.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;

public final class HttpProviderRequest {

    final String mMethod;

    final String mUrl;

    final HashMap<String, String> mQueryParams;

    final HashMap<String, String> mHeaders;

    final byte[] mBody;

    /**
     * Stores the maps and the byte array by reference without copying, so changes the caller makes
     * afterwards are visible through the getters.
     */
    public HttpProviderRequest(String method, String url, HashMap<String, String> queryParams, HashMap<String, String> headers, byte[] body) {
        this.mMethod = method;
        this.mUrl = url;
        this.mQueryParams = queryParams;
        this.mHeaders = headers;
        this.mBody = body;
    }

    /**
     * Returns the stored array itself, so writes to it alter this request's body.
     */
    public byte[] getBody() {
        return mBody;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public String getMethod() {
        return mMethod;
    }

    public HashMap<String, String> getQueryParams() {
        return mQueryParams;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        // mBody is appended as an array reference, so the text shows the array type and identity
        // hash rather than the body bytes.
        return "HttpProviderRequest{" +
                "mMethod=" +
                mMethod +
                "," +
                "mUrl=" +
                mUrl +
                "," +
                "mQueryParams=" +
                mQueryParams +
                "," +
                "mHeaders=" +
                mHeaders +
                "," +
                "mBody=" +
                mBody +
                "}";
    }
}
