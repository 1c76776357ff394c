/*
 * Describes a comment entry field: its context, placeholder text, send action, author, optional
 * character limit and extra actions. The CppProxy answers each getter with a native call on its
 * stored handle. It frees that handle once, via destroy() or finalize.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CommentInput {
    /** Identifiable model. */
    public abstract Model asModel();

    public abstract InputContext context();
    public abstract String placeholder();
    /**
     * The send action is given as a ModelId rather than an Action object, so only its identifier
     * is carried here.
     */
    public abstract ModelId sendActionId();
    public abstract Actor creator();
    /**
     * Boxed Integer, so the limit can be null rather than forced to a number.
     */
    public abstract Integer characterLimit();
    public abstract ArrayList<Action> actions();

    private static final class CppProxy extends CommentInput
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero handles are refused with RuntimeException before the field is set.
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
            // Frees the handle if destroy() was never called; the shared flag stops a second free.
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
        public String placeholder()
        {
            return native_placeholder(this.nativeRef);
        }
        private native String native_placeholder(long _nativeRef);

        @Override
        public ModelId sendActionId()
        {
            return native_sendActionId(this.nativeRef);
        }
        private native ModelId native_sendActionId(long _nativeRef);

        @Override
        public Actor creator()
        {
            return native_creator(this.nativeRef);
        }
        private native Actor native_creator(long _nativeRef);

        @Override
        public Integer characterLimit()
        {
            // Returns the limit exactly as native code gives it; a null passes through, with no
            // default applied in Java.
            return native_characterLimit(this.nativeRef);
        }
        private native Integer native_characterLimit(long _nativeRef);

        @Override
        public ArrayList<Action> actions()
        {
            return native_actions(this.nativeRef);
        }
        private native ArrayList<Action> native_actions(long _nativeRef);
    }
}
