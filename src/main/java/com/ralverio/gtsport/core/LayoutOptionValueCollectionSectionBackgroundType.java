/*
 * Choices behind LayoutOption's encoded background type: NONE, BASIC, PROFILE_VERSUS.
 */
package com.ralverio.gtsport.core;

public enum LayoutOptionValueCollectionSectionBackgroundType {
    NONE,
    BASIC,
    PROFILE_VERSUS,
}
