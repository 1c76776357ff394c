/*
 * Choices behind LayoutOption's encoded transition style: DEFAULT or IMAGE_DETAIL.
 */
package com.ralverio.gtsport.core;

public enum LayoutOptionValueScreenTransitionStyle {
    DEFAULT,
    IMAGE_DETAIL,
}
