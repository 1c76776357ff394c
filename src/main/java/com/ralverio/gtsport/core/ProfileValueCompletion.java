package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A completion value shown as text with rounded progress dots and an optional success icon.
 */
public abstract class ProfileValueCompletion {
    /**
     * Data model prototype for a completion text item.
     */
    public abstract Model asModel();

    /**
     * List of ranges. Each level displays a rounded dot filled
     * proportionally. For example 0.5 displays half a dot, 1.5 a dot filled at
     * 100% and dot filled at 50%.
     */
    public abstract ArrayList<Float> completionLevels();

    /**
     * Optional icon for success. Empty option displays a rounded dot, set to
     * null displays no icon.
     */
    public abstract Integer indicatorIconType();

    /** Definition of completion color and optional icon. */
    public abstract CompletionIndicatorType indicatorType();

    /** Number of stars plus optional label. */
    public abstract String text();

    /**
     * Native-backed implementation. Each accessor passes nativeRef to native code on every call,
     * with no Java-side caching.
     */
    private static final class CppProxy extends ProfileValueCompletion
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so every later native call receives a nonzero
            // nativeRef.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet makes the native release happen once, whatever the number of destroy
            // calls.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native object on collection unless destroy already did.
            destroy();
            super.finalize();
        }

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);

        /**
         * Under the level rule, 0.75 fills one dot to 75%, and 3.0 shows three full dots.
         */
        @Override
        public ArrayList<Float> completionLevels()
        {
            return native_completionLevels(this.nativeRef);
        }
        private native ArrayList<Float> native_completionLevels(long _nativeRef);

        @Override
        public Integer indicatorIconType()
        {
            return native_indicatorIconType(this.nativeRef);
        }
        private native Integer native_indicatorIconType(long _nativeRef);

        @Override
        public CompletionIndicatorType indicatorType()
        {
            return native_indicatorType(this.nativeRef);
        }
        private native CompletionIndicatorType native_indicatorType(long _nativeRef);

        @Override
        public String text()
        {
            return native_text(this.nativeRef);
        }
        private native String native_text(long _nativeRef);
    }
}
