/*
 * Offers UI styling helpers as static native methods: the button appearance for one action state,
 * a map of appearances per state, and a color value for a chrome color type. It also holds two
 * animation constants. The private proxy subclass holds only a native handle, released once by
 * destroy or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class UiSupport {

    public static final double DEFAULT_ANIMATION_DURATION = 0.3;

    public static final float PROFILE_VERSUS_ANIMATION_OFFSET = (float)-200.0;

    /**
     * customColor is a boxed Integer, so Java callers may pass null. buttonAppearanceMap takes the
     * same inputs except the state and returns one appearance per ActionState key.
     */
    public static native ButtonAppearance buttonAppearance(BackgroundType bgtype, ActionCategory category, ActionState state, Integer customColor);
    public static native HashMap<ActionState,ButtonAppearance> buttonAppearanceMap(BackgroundType bgtype, ActionCategory category, Integer customColor);
    /** Convert ChromeColorType to a color value */
    public static native int chromeColor(ChromeColorType _type);

    private static final class CppProxy extends UiSupport
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
    }
}
