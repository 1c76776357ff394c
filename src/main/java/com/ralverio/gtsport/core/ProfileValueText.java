/*
 * Holds a plain text value and its data model. The private proxy gets both from native methods
 * using its handle and releases the handle once, on destroy or on finalize.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProfileValueText {
    public abstract Model asModel();

    public abstract String text();

    private static final class CppProxy extends ProfileValueText
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so that every native call sees a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // The atomic flag check means repeated destroy calls, or finalize after destroy, do
            // not free the handle twice.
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
        public String text()
        {
            return native_text(this.nativeRef);
        }
        private native String native_text(long _nativeRef);
    }
}
