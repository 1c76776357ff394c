package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Message, action dialog. */
public abstract class Prompt {
    /**
     * Primary action buttons.
     */
    public abstract ArrayList<Action> actions();

    /**
     * Data model prototype for content item. Single element list of ListText
     * centers wherever the parent element is. Primary parent is
     * PopupSystemDialog.modelPrototypeContent, but it'd be possible to use
     * elsewhere.
     */
    public abstract Model asModel();

    /**
     * Rich lines of text divided with separator
     */
    public abstract ArrayList<Link> footerLinks();

    /**
     * Optional. Big dialog icon on top.
     */
    public abstract Icon icon();

    /** Main message */
    public abstract String message();

    /**
     * True if dialog is waiting on action btn, false otherwise.
     * Suggest to use "actions[...].state".
     */
    public abstract boolean running();

    /**
     * Optional. Secondary and tertiary actions. Rendered with quieter button
     * styling.
     */
    public abstract ArrayList<Action> secondaryActions();

    /** Short title */
    public abstract String title();

    /**
     * Native-backed implementation. Every accessor is a direct native call with nativeRef, and no
     * result is cached here.
     */
    private static final class CppProxy extends Prompt
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so a constructed proxy never passes zero to native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The flag is switched atomically before nativeDestroy, so repeated or concurrent
            // destroy calls release once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native object on collection if destroy was never called explicitly.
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
        public ArrayList<Link> footerLinks()
        {
            return native_footerLinks(this.nativeRef);
        }
        private native ArrayList<Link> native_footerLinks(long _nativeRef);

        /**
         * icon is documented as optional, so callers must handle a null Icon.
         */
        @Override
        public Icon icon()
        {
            return native_icon(this.nativeRef);
        }
        private native Icon native_icon(long _nativeRef);

        @Override
        public String message()
        {
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);

        /**
         * Returns a primitive boolean, so unlike the list and object accessors it never yields
         * null.
         */
        @Override
        public boolean running()
        {
            return native_running(this.nativeRef);
        }
        private native boolean native_running(long _nativeRef);

        @Override
        public ArrayList<Action> secondaryActions()
        {
            return native_secondaryActions(this.nativeRef);
        }
        private native ArrayList<Action> native_secondaryActions(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);
    }
}
