/*
 * Exposes input state as an abstract class: string and selection inputs read and written by
 * ModelId, a reset of all inputs, and queries for the completion action, its parameters and the
 * completion behavior. The only shown implementation, CppProxy, holds a native handle. Each of its
 * methods passes that handle, plus any arguments, to a matching private native method and returns
 * the result unchanged. The handle is released at most once, either by an explicit destroy() or
 * when the garbage collector finalizes the proxy.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
  * Portable protocol for input state.
  * 
*/
public abstract class InputContext {
    public abstract HashMap<String,String> actionParams(ModelId actionId);

    public abstract ModelId completionActionId();

    public abstract int completionActionMinVersion();

    /**
     * This is the only lookup keyed by ModelInstanceId, which pairs a ModelId with an int version;
     * the other lookups take a bare ModelId.
     */
    public abstract CompletionBehavior completionBehavior(ModelInstanceId inputId);

    public abstract ModelId firstResponderId();

    public abstract SelectionValue getInputSelection(ModelId selectionInputId);

    public abstract String getInputString(ModelId stringInputId);

    public abstract void resetInputs();

    /**
     * Counterpart of getInputSelection; the two are keyed by the same kind of id, as
     * setInputString and getInputString are.
     */
    public abstract void setInputSelection(ModelId selectionInputId, SelectionValue selectionValue);

    public abstract void setInputString(ModelId stringInputId, String stringValue);

    /**
     * Native-backed implementation: it stores one handle, and every override delegates to a
     * private method of the same name prefixed with native_.
     */
    private static final class CppProxy extends InputContext
    {
        /**
         * Opaque handle to the native object; it is final and checked against zero in the
         * constructor, so it stays the same nonzero value for the proxy's lifetime.
         */
        private final long nativeRef;
        /**
         * Starts false and becomes true on the first destroy(); getAndSet makes the test and the
         * flip one atomic step, so threads calling destroy together still release the handle once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, so no later native call receives zero through this
            // proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous value: false for the first caller and true for every
            // later one.
            boolean destroyed = this.destroyed.getAndSet(true);
            // For example, an explicit destroy() followed by finalize() frees the handle on the
            // first call, and the second call does nothing.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback for proxies never destroyed explicitly; it runs on the garbage collector's
         * schedule, so code needing prompt release calls destroy() itself.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            // The superclass finalizer runs after the native release.
            super.finalize();
        }

        @Override
        public HashMap<String,String> actionParams(ModelId actionId)
        {
            return native_actionParams(this.nativeRef, actionId);
        }
        private native HashMap<String,String> native_actionParams(long _nativeRef, ModelId actionId);

        @Override
        public ModelId completionActionId()
        {
            return native_completionActionId(this.nativeRef);
        }
        private native ModelId native_completionActionId(long _nativeRef);

        @Override
        public int completionActionMinVersion()
        {
            return native_completionActionMinVersion(this.nativeRef);
        }
        private native int native_completionActionMinVersion(long _nativeRef);

        @Override
        public CompletionBehavior completionBehavior(ModelInstanceId inputId)
        {
            return native_completionBehavior(this.nativeRef, inputId);
        }
        private native CompletionBehavior native_completionBehavior(long _nativeRef, ModelInstanceId inputId);

        @Override
        public ModelId firstResponderId()
        {
            return native_firstResponderId(this.nativeRef);
        }
        private native ModelId native_firstResponderId(long _nativeRef);

        @Override
        public SelectionValue getInputSelection(ModelId selectionInputId)
        {
            return native_getInputSelection(this.nativeRef, selectionInputId);
        }
        private native SelectionValue native_getInputSelection(long _nativeRef, ModelId selectionInputId);

        @Override
        public String getInputString(ModelId stringInputId)
        {
            return native_getInputString(this.nativeRef, stringInputId);
        }
        private native String native_getInputString(long _nativeRef, ModelId stringInputId);

        @Override
        public void resetInputs()
        {
            native_resetInputs(this.nativeRef);
        }
        private native void native_resetInputs(long _nativeRef);

        @Override
        public void setInputSelection(ModelId selectionInputId, SelectionValue selectionValue)
        {
            native_setInputSelection(this.nativeRef, selectionInputId, selectionValue);
        }
        private native void native_setInputSelection(long _nativeRef, ModelId selectionInputId, SelectionValue selectionValue);

        @Override
        public void setInputString(ModelId stringInputId, String stringValue)
        {
            native_setInputString(this.nativeRef, stringInputId, stringValue);
        }
        private native void native_setInputString(long _nativeRef, ModelId stringInputId, String stringValue);
    }
}
