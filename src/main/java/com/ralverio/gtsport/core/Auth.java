/*
 * Reports sign-in state: progress, auth level, error details, the user's number and name, and the
 * kind of sign-in being demanded. Every value is read through the CppProxy, which passes its
 * stored native handle to one native getter per call and caches nothing on the Java side. The
 * handle is freed once, by destroy() or by finalize.
 */
package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Auth {
    /**
     * Identifiable model.
     */
    public abstract Model asModel();

    public abstract boolean running();
    public abstract AuthLevel level();

    /**
     * error() and errorCause() are separate native calls, so a pair read together reflects two
     * lookups, not one snapshot.
     */
    public abstract Error error();
    public abstract String errorCause();

    public abstract String userNo();
    public abstract String userName();

    public abstract PsnSignInType authTokenDemand();

    private static final class CppProxy extends Auth
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The handle must be nonzero; a zero value throws RuntimeException and no proxy is
            // built.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Runs nativeDestroy only when the previous flag was false; repeated calls leave the
            // handle freed just once.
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
        public boolean running()
        {
            return native_running(this.nativeRef);
        }
        private native boolean native_running(long _nativeRef);

        @Override
        public AuthLevel level()
        {
            return native_level(this.nativeRef);
        }
        private native AuthLevel native_level(long _nativeRef);

        @Override
        public Error error()
        {
            return native_error(this.nativeRef);
        }
        private native Error native_error(long _nativeRef);

        @Override
        public String errorCause()
        {
            return native_errorCause(this.nativeRef);
        }
        private native String native_errorCause(long _nativeRef);

        @Override
        public String userNo()
        {
            return native_userNo(this.nativeRef);
        }
        private native String native_userNo(long _nativeRef);

        @Override
        public String userName()
        {
            return native_userName(this.nativeRef);
        }
        private native String native_userName(long _nativeRef);

        @Override
        public PsnSignInType authTokenDemand()
        {
            return native_authTokenDemand(this.nativeRef);
        }
        private native PsnSignInType native_authTokenDemand(long _nativeRef);
    }
}
