/*
 * Header with a title and an optional list of actions shown below it, plus its model. The CppProxy
 * holds a native handle and forwards each getter to a native method with it. destroy() and
 * finalize share one atomic flag, so the handle is freed once.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Header branding.
 */
public abstract class BasicHeader {
    /**
     * Identifiable model.
     */
    public abstract Model asModel();

    public abstract String title();

    /**
     * Optional list of actions to render below the title.
     */
    public abstract ArrayList<Action> actions();

    private static final class CppProxy extends BasicHeader
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so nativeRef is nonzero for the life of every proxy.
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
        public ArrayList<Action> actions()
        {
            // Nothing is cached in the proxy; each call goes back to native code for the list.
            return native_actions(this.nativeRef);
        }
        private native ArrayList<Action> native_actions(long _nativeRef);
    }
}
