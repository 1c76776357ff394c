/*
 * Describes a feature made of a title, a subtitle and a pager, exposed as a Model, together with a
 * Model view of the feature itself. The nested CppProxy implements each accessor by calling a
 * native method with its stored handle, so the values are fetched from native code on every call
 * rather than cached in Java.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Feature {

    abstract public Model pager();

    abstract public String subtitle();

    abstract public String title();

    abstract public Model asModel();

    private static final class CppProxy extends Feature
    {
        /**
         * Native handle passed to every native accessor; it is never zero because the constructor
         * throws on zero.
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
            // Only the first destroy call reaches nativeDestroy; after that, the native calls
            // still receive the same handle value, and the Java side does nothing to block them.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Ties release to garbage collection for proxies that are never destroyed explicitly.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public Model pager()
        {
            return native_pager(this.nativeRef);
        }
        private native Model native_pager(long _nativeRef);

        @Override
        public String subtitle()
        {
            return native_subtitle(this.nativeRef);
        }
        private native String native_subtitle(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);
    }
}
