/*
 * Describes a detailed completion entry: a title, an icon, fill levels with their labels, and the
 * indicator style. Every getter on the private proxy passes its stored native handle to a native
 * method of the same name, so each value comes from a native call every time and nothing is cached
 * in Java fields. The proxy releases that handle once, through nativeDestroy.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** More detailed completion status, colored rounded dot with optional icon. */
public abstract class ProfileCompletionLevelDetail {
    public abstract ArrayList<BoxValue> completionLevelLabels();

    public abstract BoxValue completionLevelMaxLabel();

    /**
     * List of ranges. Each level displays a rounded dot filled
     * proportionally. For example 0.5 displays half a dot, 1.5 a dot filled at
     * 100% and dot filled at 50%.
     */
    public abstract ArrayList<Float> completionLevels();

    /** Content icon */
    public abstract Icon icon();

    /** Definition of completion color and optional icon */
    public abstract CompletionIndicatorType indicatorType();

    /**
     * Declared as a boxed Integer, so null is a possible result here, unlike the primitive int
     * from iconColor.
     */
    public abstract Integer indicatorIconType();

    /**
     * Primitive int: a value is always returned, with no null to signal absence.
     */
    public abstract int iconColor();

    /** Content title */
    public abstract String title();

    /**
     * The proxy's only state is the native handle and a destroyed flag; every override is a
     * one-line forward to native code.
     */
    private static final class CppProxy extends ProfileCompletionLevelDetail
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle fails fast with a RuntimeException instead of reaching native code
            // later.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Atomic getAndSet lets exactly one caller see false, so concurrent or repeated
            // destroy calls release the handle only once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // destroy runs before super.finalize, so a proxy that was never destroyed explicitly
            // still frees its handle when it is collected.
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<BoxValue> completionLevelLabels()
        {
            return native_completionLevelLabels(this.nativeRef);
        }
        private native ArrayList<BoxValue> native_completionLevelLabels(long _nativeRef);

        @Override
        public BoxValue completionLevelMaxLabel()
        {
            return native_completionLevelMaxLabel(this.nativeRef);
        }
        private native BoxValue native_completionLevelMaxLabel(long _nativeRef);

        @Override
        public ArrayList<Float> completionLevels()
        {
            return native_completionLevels(this.nativeRef);
        }
        private native ArrayList<Float> native_completionLevels(long _nativeRef);

        @Override
        public Icon icon()
        {
            return native_icon(this.nativeRef);
        }
        private native Icon native_icon(long _nativeRef);

        @Override
        public CompletionIndicatorType indicatorType()
        {
            return native_indicatorType(this.nativeRef);
        }
        private native CompletionIndicatorType native_indicatorType(long _nativeRef);

        @Override
        public Integer indicatorIconType()
        {
            return native_indicatorIconType(this.nativeRef);
        }
        private native Integer native_indicatorIconType(long _nativeRef);

        @Override
        public int iconColor()
        {
            return native_iconColor(this.nativeRef);
        }
        private native int native_iconColor(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);
    }
}
