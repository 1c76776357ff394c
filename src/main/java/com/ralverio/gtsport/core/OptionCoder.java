/*
 * Exposes a static native decoder from an optional Integer to Insets, plus a private proxy
 * subclass that holds a native handle. The proxy refuses a zero handle and calls nativeDestroy at
 * most once, whether destroy is called directly, called repeatedly, or reached from finalize
 * during garbage collection.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class OptionCoder {
    /** Converts an optional Integer to Insets */
    public static native Insets decodeInsets(Integer value);

    private static final class CppProxy extends OptionCoder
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
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
    }
}
