/*
 * NO_ERROR means success; the others distinguish authentication and server-response failures.
 */
package com.ralverio.gtsport.core;

public enum Error {
    NO_ERROR,
    PSN_AUTH_FAILED,
    SERVER_AUTH_FAILED,
    SERVER_AUTH_FAILED_NOT_CONNECTED,
    SERVER_BAD_RESPONSE
}
