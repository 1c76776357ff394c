/*
 * Exposes one static native utility, diffString, which renders a ListDiff as a String. The nested
 * CppProxy has no instance methods and only manages the lifetime of a native handle.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Debug {

    public static native String diffString(ListDiff listDiff);

    private static final class CppProxy extends Debug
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
            // The atomic flag ensures the native object is released once, whether destroy is
            // called directly or through finalize.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }
    }
}
