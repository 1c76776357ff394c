package com.ralverio.gtsport.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core library's static entry points of Core (libgtsc). */
@Implements(className = "com.ralverio.gtsport.core.Core", isInAndroidSdk = false)
public class ShadowCore {
    @Implementation
    protected static ModelId applicationModelId() {
        return StandInCore.appId();
    }

    /** The last argument is the state that Core.state() gave and MainActivity kept. */
    @Implementation
    protected static Core newCore(CoreConfig config, CoreProviders providers, ExecutionState executionState, String savedState) {
        return new StandInCore(providers, executionState, savedState);
    }
}
