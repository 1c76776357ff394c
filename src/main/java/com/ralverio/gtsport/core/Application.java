/*
 * Describes the whole app as its model, a list of screen models and an exit message. The CppProxy
 * subclass keeps a native handle and answers every getter by passing that handle to a native
 * method. It frees the handle once, via destroy() or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Top-level description of our application.
 *
 * Organized hierarchically: multiple screens which may have multiple levels of lists, card views, etc.
 */
public abstract class Application {
    public abstract Model asModel();

    /**
     * Screens come back as generic Model values, so this signature does not fix what kind each
     * screen is.
     */
    public abstract ArrayList<Model> screens();

    public abstract String exitMessage();

    private static final class CppProxy extends Application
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
            // The flag flips to true before the native free, so a second destroy() or the later
            // finalize sees true and skips nativeDestroy.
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
        public ArrayList<Model> screens()
        {
            return native_screens(this.nativeRef);
        }
        private native ArrayList<Model> native_screens(long _nativeRef);

        @Override
        public String exitMessage()
        {
            return native_exitMessage(this.nativeRef);
        }
        private native String native_exitMessage(long _nativeRef);
    }
}
