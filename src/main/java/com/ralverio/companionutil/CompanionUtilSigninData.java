/*
 * Carries the sign-in outcome from the activity to its caller as a Serializable intent extra; the
 * setters are package-private, so only code in this package fills it.
 */
package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * Holds the sign-in result.<br>
 * Stores the information detected on the sign-in screen.
 */
public class CompanionUtilSigninData implements Serializable {


    private static final long serialVersionUID = 1L;


    /**
     * Holds the same result code given to setResult, for example -1 for RESULT_OK.
     */
    private int error = 0;


    private int detailError = 0;


    private int psnError = 0;


    public int getError() {
        return error;
    }


    void setError(int error) {
        this.error = error;
    }

    public int getDetailError() {
        return detailError;
    }


    void setDetailError(int detailError) {
        this.detailError = detailError;
    }


    int getPsnError() {
        return psnError;
    }


    void setPsnError(int psnError) {

        this.psnError = psnError;
    }


    /**
     * Data as a string.<br>
     * @return data as a string
     */
    @Override
    public String toString(){

        StringBuffer buffer = new StringBuffer();
        // On success this yields "error[-1],detailError[0],psnError[0]".
        buffer.append("error["    + getError()       + "],");
        buffer.append("detailError["    + getDetailError() + "],");
        buffer.append("psnError[" + getPsnError()   + "]");

        return buffer.toString();
    }
}
