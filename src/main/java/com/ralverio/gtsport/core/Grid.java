/*
 * Represents a grid whose contents come back as a ModelList, plus a Model view of the grid itself.
 * The nested CppProxy answers both calls by passing its native handle to native methods.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Grid {

    abstract public ModelList items();

    abstract public Model asModel();

    private static final class CppProxy extends Grid
    {
        /**
         * The constructor guarantees this handle is nonzero.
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
            // Atomic test-and-set, so concurrent or repeated destroy calls free the native object
            // once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public ModelList items()
        {
            // Queries native code on every call; the returned list is not held by the proxy.
            return native_items(this.nativeRef);
        }
        private native ModelList native_items(long _nativeRef);

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);
    }
}
