package com.ralverio.gtsport.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core library's OptionCoder (libgtsc). */
@Implements(className = "com.ralverio.gtsport.core.OptionCoder", isInAndroidSdk = false)
public class ShadowOptionCoder {
    @Implementation
    protected static Insets decodeInsets(Integer value) {
        return StandInUi.decodeInsets(value);
    }
}
