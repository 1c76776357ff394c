/*
 * Describes a status notification: its subject actor, message, content image, creation time, and a
 * general Model view. CppProxy stores a native handle and answers each call by passing that handle
 * to a matching native method, returning the result as is. The handle is released once, on the
 * first of destroy() or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * Status notification.
  * 
*/
public abstract class Notification {
    /**
     * Leads to the general Model, whose asNotification() leads back to this type.
     */
    public abstract Model asModel();

    /** A content image.
      * 
    */
    public abstract RemoteImage contentImage();

    /** Date/time notification created.
      * 
    */
    public abstract Timepoint createdTime();

    /** Get the contents of the status.
      * 
    */
    public abstract String message();

    /** Get the subject.
      * 
    */
    public abstract Actor subject();

    /**
     * Same proxy shape as MilestoneItem's, with contentImage and subject in place of image.
     */
    private static final class CppProxy extends Notification
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused, so every stored handle is nonzero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Only the first destroy() call, whether explicit or made by finalize(), reaches
            // nativeDestroy.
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
        public RemoteImage contentImage()
        {
            return native_contentImage(this.nativeRef);
        }
        private native RemoteImage native_contentImage(long _nativeRef);

        @Override
        public Timepoint createdTime()
        {
            return native_createdTime(this.nativeRef);
        }
        private native Timepoint native_createdTime(long _nativeRef);

        @Override
        public String message()
        {
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);

        @Override
        public Actor subject()
        {
            // The subject comes back as an Actor; ModelType lists the person-type actor as
            // ACTOR_PERSON.
            return native_subject(this.nativeRef);
        }
        private native Actor native_subject(long _nativeRef);
    }
}
