/*
 * Wraps a native comment: its identity, creation time, author and message, plus three sources of
 * actions: one primary context action and two action lists. The CppProxy holds a native handle and
 * routes every getter to a matching native method with that handle. It caches nothing, so each
 * call goes back to native code. The handle is released once, by whichever of destroy() or
 * finalize comes first.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wrapper adding a layer of encapsulation around a native comment.
 */
public abstract class Comment {
    /**
     * Identifiable model.
     */
    public abstract Model asModel();

    /**
     * The comment number is a String, not a numeric type, so compare it as text.
     */
    public abstract String commentNo();
    /**
     * Creation time is a Timepoint, and creator() gives the Actor with its name and profile image.
     */
    public abstract Timepoint createdTime();
    public abstract Actor creator();
    public abstract String message();

    /**
     * This action is attached to the Comment as the primary action.
     */
    public abstract Action contextAction();

    /**
     * Zero or more actions to be used on the comment itself
     */
    public abstract ArrayList<Action> actions();

    /**
     * Zero or more secondary actions to be used on the comment
     */
    public abstract ArrayList<Action> contextActions();

    private static final class CppProxy extends Comment
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws RuntimeException here, so no proxy ever carries a zero native
            // reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet(true) hands back the old value; only a false old value leads to
            // nativeDestroy, so the handle is never freed twice.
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
        public String commentNo()
        {
            return native_commentNo(this.nativeRef);
        }
        private native String native_commentNo(long _nativeRef);

        @Override
        public Timepoint createdTime()
        {
            return native_createdTime(this.nativeRef);
        }
        private native Timepoint native_createdTime(long _nativeRef);

        @Override
        public Actor creator()
        {
            return native_creator(this.nativeRef);
        }
        private native Actor native_creator(long _nativeRef);

        @Override
        public String message()
        {
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);

        @Override
        public Action contextAction()
        {
            // contextAction() returns one Action, separate from the two lists; none of the three
            // is derived from another in Java.
            return native_contextAction(this.nativeRef);
        }
        private native Action native_contextAction(long _nativeRef);

        @Override
        public ArrayList<Action> actions()
        {
            return native_actions(this.nativeRef);
        }
        private native ArrayList<Action> native_actions(long _nativeRef);

        @Override
        public ArrayList<Action> contextActions()
        {
            return native_contextActions(this.nativeRef);
        }
        private native ArrayList<Action> native_contextActions(long _nativeRef);
    }
}
