/*
 * Describes a feed story through queries for actions, models, context and info actions, an info
 * icon and text, creation time, creator, message and title. The private proxy subclass answers
 * each query by passing its stored native handle to a same-named native method with a native_
 * prefix and returning the result, so the proxy carries no story data. Its native object is
 * released once, by destroy or, if that never happens, during finalization.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** An item that can be displayed in a feed */
public abstract class Story {

    /** Actions */
    public abstract ArrayList<Action> actions();

    /** Model */
    public abstract Model asModel();

    /** Content */
    public abstract Model content();

    /** Context action */
    public abstract Action contextAction();

    /** Context actions */
    public abstract ArrayList<Action> contextActions();

    /** Created Time */
    public abstract Timepoint createdTime();

    /** Creator */
    public abstract Actor creator();

    /** Info action */
    public abstract Action infoAction();

    /** Info Icon */
    public abstract Icon infoIcon();

    /** Info text. */
    public abstract String infoText();

    /** Localized message */
    public abstract String message();

    /** Localized title. */
    public abstract String title();

    /**
     * Every override is a direct native forward. This class is final and concrete, so adding a
     * query to Story means adding both an override and its private native declaration here, or it
     * will not compile.
     */
    private static final class CppProxy extends Story
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Construction fails fast on a zero handle, throwing a RuntimeException before the
            // field is set.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the first call that sees false frees the native object; later calls return
            // without effect.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // destroy runs before super.finalize, so the native object is freed even when no
            // caller ever invoked destroy.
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

        @Override
        public Model content()
        {
            return native_content(this.nativeRef);
        }
        private native Model native_content(long _nativeRef);

        @Override
        public Action contextAction()
        {
            return native_contextAction(this.nativeRef);
        }
        private native Action native_contextAction(long _nativeRef);

        @Override
        public ArrayList<Action> contextActions()
        {
            return native_contextActions(this.nativeRef);
        }
        private native ArrayList<Action> native_contextActions(long _nativeRef);

        @Override
        public Timepoint createdTime()
        {
            // The Timepoint from native code wraps an int count of seconds since the epoch.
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
        public Action infoAction()
        {
            return native_infoAction(this.nativeRef);
        }
        private native Action native_infoAction(long _nativeRef);

        @Override
        public Icon infoIcon()
        {
            return native_infoIcon(this.nativeRef);
        }
        private native Icon native_infoIcon(long _nativeRef);

        @Override
        public String infoText()
        {
            return native_infoText(this.nativeRef);
        }
        private native String native_infoText(long _nativeRef);

        @Override
        public String message()
        {
            // Returned exactly as native_message supplies it; this method does no localization
            // itself.
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);
    }
}
