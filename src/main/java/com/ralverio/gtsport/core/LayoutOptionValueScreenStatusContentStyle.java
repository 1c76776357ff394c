/*
 * Choices behind LayoutOption's encoded status bar style: light or dark content.
 */
package com.ralverio.gtsport.core;

public enum LayoutOptionValueScreenStatusContentStyle {
    LIGHT_CONTENT,
    DARK_CONTENT,
}
