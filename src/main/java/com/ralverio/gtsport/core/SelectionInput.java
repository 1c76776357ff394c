/*
 * Describes a selection input: its model, change action, input context, localized text and title,
 * and the list of SelectionValue choices. The private proxy subclass answers each query by handing
 * its native handle to a matching native method. The choices come back from native code as
 * SelectionValue objects, each pairing an int id with a BoxValue.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** A selection input */
public abstract class SelectionInput {

    /** Content represented by this input */
    public abstract Model asModel();

    /** Action for changing the selection */
    public abstract Action changeAction();

    /** Input context */
    public abstract InputContext context();

    /** Localized text describing the selection. */
    public abstract String text();

    /** Localized title for the selection. */
    public abstract String title();

    /** Available values for this input */
    public abstract ArrayList<SelectionValue> values();

    /**
     * Holds only a handle and a release flag, so every answer is fetched fresh from native code.
     */
    private static final class CppProxy extends SelectionInput
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is rejected up front with a RuntimeException.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The atomic swap lets only the first caller, whether destroy or finalize, run
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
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
        public Action changeAction()
        {
            return native_changeAction(this.nativeRef);
        }
        private native Action native_changeAction(long _nativeRef);

        @Override
        public InputContext context()
        {
            return native_context(this.nativeRef);
        }
        private native InputContext native_context(long _nativeRef);

        @Override
        public String text()
        {
            return native_text(this.nativeRef);
        }
        private native String native_text(long _nativeRef);

        @Override
        public String title()
        {
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);

        @Override
        public ArrayList<SelectionValue> values()
        {
            // The list of choices comes straight from native_values, with no filtering or copying
            // in Java.
            return native_values(this.nativeRef);
        }
        private native ArrayList<SelectionValue> native_values(long _nativeRef);
    }
}
