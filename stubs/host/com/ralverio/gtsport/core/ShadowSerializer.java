package com.ralverio.gtsport.core;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core library's Serializer (libgtsc): "TYPE:locator". */
@Implements(className = "com.ralverio.gtsport.core.Serializer", isInAndroidSdk = false)
public class ShadowSerializer {
    @Implementation
    protected static ModelId deserializeModelId(String serialized) {
        int colon = serialized.indexOf(':');
        return new ModelId(serialized.substring(colon + 1), ModelType.valueOf(serialized.substring(0, colon)), new HashMap<String, String>());
    }

    @Implementation
    protected static String serializeModelId(ModelId modelid) {
        return modelid.getType().name() + ":" + modelid.getLocator();
    }
}
