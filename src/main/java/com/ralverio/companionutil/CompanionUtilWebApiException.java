/*
 * An IOException subtype holding private error codes, a server status code, a server message and
 * an option string.
 */
package com.ralverio.companionutil;

import java.io.IOException;

public class CompanionUtilWebApiException extends IOException {
    private static final long serialVersionUID = 6467702714038797399L;
    private int mSceError;
    private int mServerStatusCode;
    private int mServerErrorCode;
    private String mServerMessage;
    private String mOption;

}
