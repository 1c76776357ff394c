/*
 * Gives the name and profile image of whoever created a piece of content, plus its model. Its
 * CppProxy holds one native handle and forwards every getter to a native method with that handle.
 * It releases the handle through destroy(), which finalize also calls.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Identity of creator of content.
 *
 * Actor represents both creators of actual content: Events, Posts,
 * and other user-generated content.
 */
public abstract class Actor {
    /** Identifiable model. */
    public abstract Model asModel();

    public abstract String name();
    public abstract RemoteImage profileImage();

    private static final class CppProxy extends Actor
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so ordinary Java code cannot build a proxy; the zero check throws
         * RuntimeException before the handle is stored.
         */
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
            // Calling destroy() here covers proxies nobody destroyed explicitly; if destroy()
            // already ran, the atomic flag makes this a no-op.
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
        public String name()
        {
            return native_name(this.nativeRef);
        }
        private native String native_name(long _nativeRef);

        @Override
        public RemoteImage profileImage()
        {
            return native_profileImage(this.nativeRef);
        }
        private native RemoteImage native_profileImage(long _nativeRef);
    }
}
