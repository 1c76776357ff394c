package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Describes an interactive item we present to the user.
 *
 * Actions provide a uniform way for us to handle user input.
 * They are generally present as buttons to the User.
 */
public abstract class Action {
    /**
     * Identifiable model of this action.
     */
    public abstract Model asModel();
    public abstract String title();
    public abstract Icon icon();

    /**
     * If false, must be shown disabled (greyed out) and be insensitive to input events.
     */
    public abstract boolean enabled();

    /**
     * Alternate title in some cases.
     */
    public abstract String accessibilityTitle();

    /**
     * Custom style to display the action.
     */
    public abstract ActionCategory category();

    /**
     * Whether the action is currently selected.
     */
    public abstract boolean selected();

    public abstract String invocationError();
    public abstract ActionInvocationState invocationState();

    /**
     * A list of attributes that must be provided by the UI to the app
     * when executing the action
     */
    public abstract ArrayList<String> requiredParameters();

    /**
     * Java view of a native object. Every accessor passes nativeRef to a matching native method,
     * and nothing is cached on the Java side.
     */
    private static final class CppProxy extends Action
    {
        /**
         * Native handle. It is fixed for the proxy's whole life, and zero is refused at
         * construction.
         */
        private final long nativeRef;
        /**
         * Records whether the native side has already been released, so the release runs at most
         * once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no other Java class can create a proxy.
         */
        private CppProxy(long nativeRef)
        {
            // Zero is refused here, so every later native call receives a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet checks and marks in one atomic step. If destroy() races with itself or
            // with finalize(), only the first caller sees false and calls nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Fallback release for a proxy collected without an explicit destroy(). After an explicit
         * call the flag makes this a no-op.
         */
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
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);

        @Override
        public Icon icon()
        {
            return native_icon(this.nativeRef);
        }
        private native Icon native_icon(long _nativeRef);

        @Override
        public boolean enabled()
        {
            return native_enabled(this.nativeRef);
        }
        private native boolean native_enabled(long _nativeRef);

        @Override
        public String accessibilityTitle()
        {
            return native_accessibilityTitle(this.nativeRef);
        }
        private native String native_accessibilityTitle(long _nativeRef);

        @Override
        public ActionCategory category()
        {
            return native_category(this.nativeRef);
        }
        private native ActionCategory native_category(long _nativeRef);

        @Override
        public boolean selected()
        {
            return native_selected(this.nativeRef);
        }
        private native boolean native_selected(long _nativeRef);

        @Override
        public String invocationError()
        {
            return native_invocationError(this.nativeRef);
        }
        private native String native_invocationError(long _nativeRef);

        @Override
        public ActionInvocationState invocationState()
        {
            return native_invocationState(this.nativeRef);
        }
        private native ActionInvocationState native_invocationState(long _nativeRef);

        @Override
        public ArrayList<String> requiredParameters()
        {
            return native_requiredParameters(this.nativeRef);
        }
        private native ArrayList<String> native_requiredParameters(long _nativeRef);
    }
}
