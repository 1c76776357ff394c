/*
 * Immutable result handed to HttpProviderHandler.onResponse: a status code, headers, a body and a
 * completion flag. Like the request type, the fields are final while the map and array they point
 * to are shared.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;

public final class HttpProviderResponse {

    /**
     * A short holds values up to 32767, which covers three-digit HTTP status codes.
     */
    final short mStatus;

    final HashMap<String, String> mHeaders;

    final byte[] mBody;

    final boolean mComplete;

    /**
     * Stores headers and body by reference without copying or null checks.
     */
    public HttpProviderResponse(short status, HashMap<String, String> headers, byte[] body, boolean complete) {
        this.mStatus = status;
        this.mHeaders = headers;
        this.mBody = body;
        this.mComplete = complete;
    }

    public byte[] getBody() {
        return mBody;
    }

    public boolean getComplete() {
        return mComplete;
    }

    public HashMap<String, String> getHeaders() {
        return mHeaders;
    }

    public short getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // The body prints as an array reference, not its contents.
        return "HttpProviderResponse{" +
                "mStatus=" +
                mStatus +
                "," +
                "mHeaders=" +
                mHeaders +
                "," +
                "mBody=" +
                mBody +
                "," +
                "mComplete=" +
                mComplete +
                "}";
    }
}
