/*
 * Wraps a single remote image value and its data model. The private proxy reads both through
 * native calls keyed by its handle, and it frees that handle once.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProfileValueImage {
    public abstract Model asModel();

    /**
     * Returns a RemoteImage value, which can be compared by equals.
     */
    public abstract RemoteImage image();

    private static final class CppProxy extends ProfileValueImage
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // This guard keeps a zero handle from ever reaching native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Skipped when the flag was already true, so finalize after an explicit destroy does
            // nothing native.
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
        public RemoteImage image()
        {
            return native_image(this.nativeRef);
        }
        private native RemoteImage native_image(long _nativeRef);
    }
}
