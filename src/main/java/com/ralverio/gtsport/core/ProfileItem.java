/*
 * Describes one profile row: a title, a value model and a versus value model, plus where the title
 * sits relative to the values. The private proxy forwards each getter to a native method using its
 * stored handle.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Compact list of text items. */
public abstract class ProfileItem {
    /**
     * Data model prototype for profile items.
     */
    public abstract Model asModel();

    /** Section title position relative to values */
    public abstract LayoutPosition soloTitlePosition();

    public abstract String title();

    /**
     * Value for the subject side, returned as a generic Model rather than as text.
     */
    public abstract Model value();

    /**
     * Counterpart of value for the versus side.
     */
    public abstract Model versusValue();

    /**
     * State is only the native handle and a destroyed flag; no field caches results.
     */
    private static final class CppProxy extends ProfileItem
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so that the handle passed to each native call is nonzero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the caller that flips the flag from false runs nativeDestroy, so destroy and
            // finalize together free the handle once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);

        @Override
        public LayoutPosition soloTitlePosition()
        {
            return native_soloTitlePosition(this.nativeRef);
        }
        private native LayoutPosition native_soloTitlePosition(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);

        @Override
        public Model value()
        {
            return native_value(this.nativeRef);
        }
        private native Model native_value(long _nativeRef);

        @Override
        public Model versusValue()
        {
            return native_versusValue(this.nativeRef);
        }
        private native Model native_versusValue(long _nativeRef);
    }
}
