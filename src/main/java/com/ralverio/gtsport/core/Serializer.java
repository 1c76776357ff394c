/*
 * Converts a ModelId to a String and back through two static native methods, so callers never need
 * an instance. Its private proxy subclass carries only the native handle and a one-time release
 * through destroy or finalization. It adds no conversion methods of its own.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Encode and decode ModelId using Serializer */
public abstract class Serializer {
    public static native ModelId deserializeModelId(String serialized);
    public static native String serializeModelId(ModelId modelid);

    private static final class CppProxy extends Serializer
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
