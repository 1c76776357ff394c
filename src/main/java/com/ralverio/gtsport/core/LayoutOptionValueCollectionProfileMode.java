/*
 * Two choices, SOLO and VERSUS, with ordinals 0 and 1.
 */
package com.ralverio.gtsport.core;

public enum LayoutOptionValueCollectionProfileMode {
    SOLO,
    VERSUS,
}
