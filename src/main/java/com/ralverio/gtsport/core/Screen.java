/*
 * Describes a UI screen as a set of queries: actions, models, context and toolbar actions, a tab
 * badge, icon and title, and flags for showing the navigation bar, navigation title and toolbar.
 * The private proxy subclass answers every query by passing its stored native handle to a matching
 * native method and returning that method's result unchanged, so it holds no screen state of its
 * own. Its native counterpart is released at most once, by destroy or by finalization.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** A screen for display in the UI */
public abstract class Screen {

    /** Return the screen&apos;s main actions. */
    public abstract ArrayList<Action> actions();

    /** Return the screen&apos;s model. */
    public abstract Model asModel();

    /** Return the screen&apos;s content. */
    public abstract Model content();

    /** Return the screen&apos;s context menu action. */
    public abstract Action contextAction();

    /** Return the screen&apos;s context menu actions. */
    public abstract ArrayList<Action> contextActions();

    /** Whether to show the screen&apos;s navigation bar. */
    public abstract boolean navigationBar();

    /** Whether to show the screen&apos;s navigation title. */
    public abstract boolean navigationTitle();

    /** Return the screen&apos;s primary action. */
    public abstract Action primaryAction();

    /** Return the screen&apos;s tab badge string. */
    public abstract String tabBadge();

    /** Return the screen&apos;s deselected tab action. */
    public abstract Action tabDeselectedAction();

    /** Return the screen&apos;s tab icon. */
    public abstract Icon tabIcon();

    /** Return the screen&apos;s localized title. */
    public abstract LocString title();

    /** Whether to show the screen&apos;s toolbar. */
    public abstract boolean toolbar();

    /** Return the screen&apos;s toolbar actions. */
    public abstract ArrayList<Action> toolbarActions();

    /**
     * Java-side wrapper around a native screen object. Each overridden query is a one-line forward
     * that keeps nothing between calls, so every repeated call reaches native code again.
     */
    private static final class CppProxy extends Screen
    {
        /**
         * Passed as the first argument of every native call. It is final, so a proxy refers to the
         * same native object for its whole life.
         */
        private final long nativeRef;
        /**
         * Shared by destroy and finalize, which may run on different threads, so it is an atomic
         * flag rather than a plain boolean.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused with a RuntimeException, so no proxy exists whose native
            // calls would receive zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet returns the previous value and sets true in one step. Of any number of
            // destroy calls, including the one from finalize, only the first reaches
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Frees the native object for a proxy that was never destroyed explicitly. If destroy
            // already ran, the flag makes this a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public ArrayList<Action> actions()
        {
            // The list built by native_actions is returned as is; this method does no copying and
            // no null check.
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
        public boolean navigationBar()
        {
            return native_navigationBar(this.nativeRef);
        }
        private native boolean native_navigationBar(long _nativeRef);

        @Override
        public boolean navigationTitle()
        {
            return native_navigationTitle(this.nativeRef);
        }
        private native boolean native_navigationTitle(long _nativeRef);

        @Override
        public Action primaryAction()
        {
            return native_primaryAction(this.nativeRef);
        }
        private native Action native_primaryAction(long _nativeRef);

        @Override
        public String tabBadge()
        {
            // The badge string is passed through exactly as native_tabBadge returns it, with no
            // default added for an absent badge.
            return native_tabBadge(this.nativeRef);
        }
        private native String native_tabBadge(long _nativeRef);

        @Override
        public Action tabDeselectedAction()
        {
            return native_tabDeselectedAction(this.nativeRef);
        }
        private native Action native_tabDeselectedAction(long _nativeRef);

        @Override
        public Icon tabIcon()
        {
            return native_tabIcon(this.nativeRef);
        }
        private native Icon native_tabIcon(long _nativeRef);

        @Override
        public LocString title()
        {
            return native_title(this.nativeRef);
        }
        private native LocString native_title(long _nativeRef);

        @Override
        public boolean toolbar()
        {
            return native_toolbar(this.nativeRef);
        }
        private native boolean native_toolbar(long _nativeRef);

        @Override
        public ArrayList<Action> toolbarActions()
        {
            return native_toolbarActions(this.nativeRef);
        }
        private native ArrayList<Action> native_toolbarActions(long _nativeRef);
    }
}
