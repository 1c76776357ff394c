/*
 * Describes the action buttons of a profile panel and their data model. A private proxy implements
 * both getters by handing its stored native handle to a matching native method and returning that
 * result unchanged.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Big button actions at the bottom of the panel. */
public abstract class ProfileActions {
    /**
     * List of actions
     */
    public abstract ArrayList<Action> actions();

    /**
     * Data model prototype for profile actions section.
     */
    public abstract Model asModel();

    private static final class CppProxy extends ProfileActions
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means every later native call receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the old flag and sets it in one atomic step, so only the first
            // destroy or finalize reaches nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<Action> actions()
        {
            return native_actions(this.nativeRef);
        }
        private native ArrayList<Action> native_actions(long _nativeRef);

        @Override
        public Model asModel()
        {
            return native_asModel(this.nativeRef);
        }
        private native Model native_asModel(long _nativeRef);
    }
}
