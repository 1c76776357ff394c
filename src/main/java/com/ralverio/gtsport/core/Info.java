/*
 * Describes an informational entry made of an Icon and a text string, with a Model view of the
 * entry. The nested CppProxy forwards each accessor to a native method together with its stored
 * handle, so every value is read from the native object at call time.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Info {

    abstract public Icon icon();

    abstract public String text();

    abstract public Model asModel();

    private static final class CppProxy extends Info
    {
        /**
         * Native handle used in every native call; the constructor rejects zero.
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
            // The first caller flips the flag and frees the native object; every later call sees
            // true and skips the release.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native object during collection if destroy was never called; otherwise
            // the flag makes this call do nothing.
            destroy();
            super.finalize();
        }

        @Override
        public Icon icon()
        {
            return native_icon(this.nativeRef);
        }
        private native Icon native_icon(long _nativeRef);

        @Override
        public String text()
        {
            return native_text(this.nativeRef);
        }
        private native String native_text(long _nativeRef);

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);
    }
}
