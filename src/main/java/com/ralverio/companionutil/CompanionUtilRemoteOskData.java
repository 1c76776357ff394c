package com.ralverio.companionutil;

import java.io.Serializable;

/**
 * On-screen keyboard data which is used on sending and receiving OSK Activity.
 * This is included CompanionUtilRemoteOskActivity class.
 */
public class CompanionUtilRemoteOskData implements Serializable {

    /**
     * This is used for class serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Result code.
     */
    private int error = 0;

    /**
     * Detail error.
     */
    private int detailError = 0;

    /**
     * This is constructor with normal results.
     */
    public CompanionUtilRemoteOskData() {

    }

    /**
     * Get the result code.
     *
     * @return Result code
     */
    public int getError() {
        return error;
    }

    /**
     * Set the result code.
     *
     * @param error Result
     */
    void setError(final int error) {
        this.error = error;
    }

    /**
     * Get the detail error.
     *
     * @return Detail error
     */
    public int getDetailError() {
        return detailError;
    }

    /**
     * Set the detail error.
     *
     * @param detailError Detail error
     */
    void setDetailError(final int detailError) {
        this.detailError = detailError;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Produces text in the form "error[-1],detailError[0]".
        StringBuffer buf = new StringBuffer();

        buf.append("error[" + getError() + "],");
        buf.append("detailError[" + getDetailError() + "]");

        return buf.toString();
    }
}
