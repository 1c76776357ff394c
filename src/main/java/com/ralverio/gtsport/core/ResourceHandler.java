/*
 * Defines a callback that delivers resource bytes, and a private proxy subclass that forwards each
 * onComplete call, together with its stored native handle, to a native method. The proxy frees its
 * native counterpart once, through destroy or through finalization.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Receives resource data asynchronously */
public abstract class ResourceHandler {

    /** Called when resource data is available */
    public abstract void onComplete(byte[] data);

    private static final class CppProxy extends ResourceHandler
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
            // getAndSet makes release one-shot, so a second destroy, or the later finalize, sees
            // true and skips nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onComplete(byte[] data)
        {
            native_onComplete(this.nativeRef, data);
        }
        private native void native_onComplete(long _nativeRef, byte[] data);
    }
}
