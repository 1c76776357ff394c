/*
 * Exposes the model, input context and action list needed for an input. The private CppProxy
 * answers each getter by passing its stored native handle to a matching native method. It frees
 * that handle at most once, through an explicit destroy() or when the garbage collector finalizes
 * it.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides explicit list of actions required for input.
 */
public abstract class ActionsInput {
    /** Identifiable model. */
    public abstract Model asModel();
    public abstract InputContext context();
    public abstract ArrayList<Action> actions();

    private static final class CppProxy extends ActionsInput
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at construction, so every proxy that exists holds a
            // nonzero reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous flag, so only the first of several calls, including
            // the one from finalize, reaches nativeDestroy.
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
        public InputContext context()
        {
            return native_context(this.nativeRef);
        }
        private native InputContext native_context(long _nativeRef);

        @Override
        public ArrayList<Action> actions()
        {
            return native_actions(this.nativeRef);
        }
        private native ArrayList<Action> native_actions(long _nativeRef);
    }
}
