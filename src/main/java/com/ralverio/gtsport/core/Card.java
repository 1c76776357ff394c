/*
 * Modal card with a title and a content model, plus its own model. The CppProxy keeps a native
 * handle, sends it to a native method for each getter, and frees it at most once through destroy()
 * or finalize.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Card to display additional information on-screen.
 *
 * Cards are used to display additional information/options
 * for the user. They are modal and have their own dismiss action.
 */
public abstract class Card {
    /**
     * Identifiable model.
     */
    public abstract Model asModel();

    public abstract String title();

    /**
     * Content comes back as a generic Model, so this signature does not fix what kind of content a
     * card holds.
     */
    public abstract Model content();

    private static final class CppProxy extends Card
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
            // Only the call that flips the flag from false frees the handle; later calls,
            // including finalize, do nothing.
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
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);

        @Override
        public Model content()
        {
            return native_content(this.nativeRef);
        }
        private native Model native_content(long _nativeRef);
    }
}
