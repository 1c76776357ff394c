/*
 * Models a connection as an abstract view with an actor, a list of actions and a generic Model
 * view. The nested CppProxy implements all three by passing its native handle to a matching native
 * method, so the results come from native code.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Connection {

    abstract public Actor actor();

    abstract public ArrayList<Action> actions();

    abstract public Model asModel();

    private static final class CppProxy extends Connection
    {
        /**
         * Handle to the native object; the constructor rejects zero, so every live proxy holds a
         * nonzero handle.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet releases the native object at most once, even if destroy is called
            // repeatedly or races with finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public Actor actor()
        {
            return native_actor(this.nativeRef);
        }
        private native Actor native_actor(long _nativeRef);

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
