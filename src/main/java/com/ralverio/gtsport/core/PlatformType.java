/*
 * Closed set of two platform kinds: iOS and Android.
 */
package com.ralverio.gtsport.core;

public enum PlatformType {
    IOS_PLATFORM,
    ANDROID_PLATFORM;
}
