/*
 * Carries one authorization outcome between screens. Getters are public but setters are
 * package-private, so only this package fills the value in. Each number starts at 0 and the code
 * at null until set.
 */
package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * Holds the authorization result.<br>
 * Travels as the "AuthorizationCodeData" extra of the authorize screens.
 */
public class CompanionUtilAuthorizationCodeData implements Serializable {

    /**
     * A fixed id keeps serialized copies readable while the fields stay compatible; changing it
     * makes older serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int error = 0;

    private int detailError = 0;

    /**
     * Stays null until setAuthCode is called, so a reader sees null when no code was received.
     */
    private String authCode = null;

    private int resultCode = 0;

    private int errorCode = 0;

    private int detailCode = 0;

    public int getError() {
        return error;
    }

    public int getDetailError() {
        return detailError;
    }

    public String getAuthCode() {
        return authCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getDetailCode() {
        return detailCode;
    }

    void setError(int error) {
        this.error = error;
    }

    void setDetailError(int detailError) {
        this.detailError = detailError;
    }

    void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setDetailCode(int detailCode) {
        this.detailCode = detailCode;
    }
}
