/*
 * Exposes a milestone's creation time, image and message, plus a view of it as a general Model.
 * CppProxy answers each call by passing its stored native handle to a matching native method. The
 * handle is freed at most once, on destroy() or on finalization.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * Milestone item.
  * 
*/
public abstract class MilestoneItem {
    /**
     * Leads to the general Model, whose asMilestoneItem() leads back to this type, linking the
     * generic and specific views.
     */
    public abstract Model asModel();

    /** Date/time item created.
      * 
    */
    public abstract Timepoint createdTime();

    /** A card image.
      * 
    */
    public abstract RemoteImage image();

    /** A message about activity.
      * 
    */
    public abstract String message();

    /**
     * Native-backed implementation; all four getters forward the handle and return the native
     * result as is, with no caching between calls.
     */
    private static final class CppProxy extends MilestoneItem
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
            // getAndSet(true) returns false only to the first caller, so the release below happens
            // once even when both destroy() and finalize() run.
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
        public Timepoint createdTime()
        {
            return native_createdTime(this.nativeRef);
        }
        private native Timepoint native_createdTime(long _nativeRef);

        @Override
        public RemoteImage image()
        {
            return native_image(this.nativeRef);
        }
        private native RemoteImage native_image(long _nativeRef);

        @Override
        public String message()
        {
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);
    }
}
