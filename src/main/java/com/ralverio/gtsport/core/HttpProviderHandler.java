/*
 * Callback that receives an HttpProviderResponse once an HTTP request has produced one. The nested
 * CppProxy lets a native-side handler be called from Java by forwarding onResponse with its
 * handle.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpProviderHandler {

    abstract public void onResponse(HttpProviderResponse response);

    private static final class CppProxy extends HttpProviderHandler
    {
        /**
         * Nonzero native handle, checked in the constructor.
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
            // Frees the native handler once; the flag turns any later call, including the one from
            // finalize, into a no-op.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onResponse(HttpProviderResponse response)
        {
            // Passes the response object through unchanged, along with the handle identifying the
            // native handler.
            native_onResponse(this.nativeRef, response);
        }
        private native void native_onResponse(long _nativeRef, HttpProviderResponse response);
    }
}
