/*
 * Describes a statistic value: a BoxValue, its unit text and an icon, plus a data model. The
 * private proxy fetches each through a native call with its stored handle and frees the handle
 * once through nativeDestroy.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProfileValueStat {
    public abstract Model asModel();

    public abstract Icon icon();

    /** Shorthand of @ref value .unit */
    public abstract String unitText();

    /**
     * Returns the full BoxValue; read unitText instead when only the unit is needed.
     */
    public abstract BoxValue value();

    private static final class CppProxy extends ProfileValueStat
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws here, before any native method can receive it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // getAndSet makes release idempotent: a second destroy, or the finalize call, sees
            // true and stops.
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
        public Icon icon()
        {
            return native_icon(this.nativeRef);
        }
        private native Icon native_icon(long _nativeRef);

        @Override
        public String unitText()
        {
            return native_unitText(this.nativeRef);
        }
        private native String native_unitText(long _nativeRef);

        @Override
        public BoxValue value()
        {
            return native_value(this.nativeRef);
        }
        private native BoxValue native_value(long _nativeRef);
    }
}
