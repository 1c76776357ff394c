/*
 * Callback for the end of a sign-in, given a PsnSignInResultType of OK, FAIL or CANCEL and a
 * message. The private proxy forwards each onComplete call to native code along with its handle.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PsnSignInHandler {
    public abstract void onComplete(PsnSignInResultType result, String message);

    private static final class CppProxy extends PsnSignInHandler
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
            // Only the first caller to flip the flag frees the handle.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void onComplete(PsnSignInResultType result, String message)
        {
            // Both arguments pass through unchanged; the Java side does no checking of result or
            // message.
            native_onComplete(this.nativeRef, result, message);
        }
        private native void native_onComplete(long _nativeRef, PsnSignInResultType result, String message);
    }
}
