/*
 * Represents a document that can be viewed as a generic Model and that exposes a Resource. The
 * nested CppProxy implements both methods by passing its native handle to native code.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Document {

    abstract public Model asModel();

    abstract public Resource resource();

    private static final class CppProxy extends Document
    {
        /**
         * The constructor rejects zero, so every proxy holds a real native handle for the native
         * calls below.
         */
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
            // getAndSet makes the release happen once; finalize reuses this path, so collecting an
            // already-destroyed proxy frees nothing twice.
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
        public Resource resource()
        {
            return native_resource(this.nativeRef);
        }
        private native Resource native_resource(long _nativeRef);
    }
}
