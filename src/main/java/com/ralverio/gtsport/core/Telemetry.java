/*
 * Reports that a screen was displayed, keyed by the route's ModelId. The private proxy subclass
 * forwards each screenDisplayed call, with its native handle, to a native method and returns
 * nothing. Its native object is released once, through destroy or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** An interface for emitting ux telemetry */
public abstract class Telemetry {

    /** Emit screen displayed telemetry */
    public abstract void screenDisplayed(ModelId routeModelId);

    private static final class CppProxy extends Telemetry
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
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void screenDisplayed(ModelId routeModelId)
        {
            // Nothing is returned, so the caller learns of no outcome unless the native method
            // throws.
            native_screenDisplayed(this.nativeRef, routeModelId);
        }
        private native void native_screenDisplayed(long _nativeRef, ModelId routeModelId);
    }
}
