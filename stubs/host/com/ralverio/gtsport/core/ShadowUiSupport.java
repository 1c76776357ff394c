package com.ralverio.gtsport.core;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the native core library's UiSupport (libgtsc); the palette is StandInUi's. */
@Implements(className = "com.ralverio.gtsport.core.UiSupport", isInAndroidSdk = false)
public class ShadowUiSupport {
    @Implementation
    protected static ButtonAppearance buttonAppearance(BackgroundType bgtype, ActionCategory category, ActionState state, Integer customColor) {
        return StandInUi.buttonAppearance(bgtype, category, state, customColor);
    }

    @Implementation
    protected static HashMap<ActionState, ButtonAppearance> buttonAppearanceMap(BackgroundType bgtype, ActionCategory category, Integer customColor) {
        HashMap<ActionState, ButtonAppearance> map = new HashMap<>();
        for (ActionState state : ActionState.values()) map.put(state, StandInUi.buttonAppearance(bgtype, category, state, customColor));
        return map;
    }

    @Implementation
    protected static int chromeColor(ChromeColorType type) {
        return StandInUi.CHROME.get(type);
    }
}
