package com.ralverio.gtsport.core;

/**
 * Reordering these constants changes their ordinal() values and compareTo order.
 */
public enum AuthLevel {
    /** User is not authenticated, but rather is a “guest” */
    ANONYMOUS,

    /**
     *  The user has a valid session.
     */
    SESSION,
}
