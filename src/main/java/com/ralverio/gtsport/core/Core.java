/*
 * Declares the core engine's API. A static native factory builds it from a CoreConfig, a
 * CoreProviders bundle, a starting ExecutionState and a saved-state string. The instance then
 * serves models, registers and removes observers, performs actions, changes execution state and
 * reports telemetry. The nested CppProxy implements each abstract method by passing its native
 * handle and the arguments to a matching native method, so all logic runs on the native side. The
 * only Java-side state is that handle and a once-only destroy flag.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Core {

    /**
     * Static native, so it can be called before any Core exists.
     */
    public static native ModelId applicationModelId();

    /**
     * Native factory; all four arguments, including savedState, are passed directly to native
     * code, and the returned Core is whatever object the native side creates.
     */
    public static native Core newCore(CoreConfig config, CoreProviders providers, ExecutionState executionState, String savedState);

    /**
     * Observers are added per ModelInstanceId, while removeModelObserver removes them by ModelId
     * and removeObserver removes them with no id at all.
     */
    abstract public void addObserver(ModelInstanceId instanceId, ModelObserver modelObserver);

    abstract public Model applicationModel();

    abstract public void removeModelObserver(ModelId modelId, ModelObserver modelObserver);

    abstract public Model model(ModelId modelId);

    /**
     * formData travels to native code as a plain String-to-String map alongside the Action.
     */
    abstract public ActionResult performAction(Action action, HashMap<String, String> formData);

    /**
     * Takes the target ExecutionState; the enum declares TERMINATING, BACKGROUND, INACTIVE, ACTIVE
     * in that order.
     */
    abstract public void promoteToExecutionState(ExecutionState executionState);

    abstract public void demoteToExecutionState(ExecutionState executionState);

    abstract public String environmentHost();

    abstract public void interrupt();

    abstract public void memoryWarning();

    /**
     * Takes only the observer, unlike removeModelObserver, which also names a ModelId.
     */
    abstract public void removeObserver(ModelObserver modelObserver);

    abstract public void run();

    /**
     * Returns a String, the same type newCore accepts as savedState.
     */
    abstract public String state();

    abstract public Telemetry telemetry();

    private static final class CppProxy extends Core
    {
        /**
         * Native handle; the constructor rejects zero, and every override below passes this value
         * as its first native argument.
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
            // The atomic getAndSet lets only the first caller reach nativeDestroy; later calls,
            // including the one from finalize, do nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the native object when the proxy is collected without an explicit destroy;
            // if destroy already ran, the flag makes this call a no-op.
            destroy();
            super.finalize();
        }

        @Override
        public void addObserver(ModelInstanceId instanceId, ModelObserver modelObserver)
        {
            native_addObserver(this.nativeRef, instanceId, modelObserver);
        }
        private native void native_addObserver(long _nativeRef, ModelInstanceId instanceId, ModelObserver modelObserver);

        @Override
        public Model applicationModel()
        {
            return native_applicationModel(this.nativeRef);
        }
        private native Model native_applicationModel(long _nativeRef);

        @Override
        public void removeModelObserver(ModelId modelId, ModelObserver modelObserver)
        {
            native_removeModelObserver(this.nativeRef, modelId, modelObserver);
        }
        private native void native_removeModelObserver(long _nativeRef, ModelId modelId, ModelObserver modelObserver);

        @Override
        public Model model(ModelId modelId)
        {
            return native_model(this.nativeRef, modelId);
        }
        private native Model native_model(long _nativeRef, ModelId modelId);

        @Override
        public ActionResult performAction(Action action, HashMap<String, String> formData)
        {
            return native_performAction(this.nativeRef, action, formData);
        }
        private native ActionResult native_performAction(long _nativeRef, Action action, HashMap<String, String> formData);

        @Override
        public void promoteToExecutionState(ExecutionState executionState)
        {
            native_promoteToExecutionState(this.nativeRef, executionState);
        }
        private native void native_promoteToExecutionState(long _nativeRef, ExecutionState executionState);

        @Override
        public void demoteToExecutionState(ExecutionState executionState)
        {
            native_demoteToExecutionState(this.nativeRef, executionState);
        }
        private native void native_demoteToExecutionState(long _nativeRef, ExecutionState executionState);

        @Override
        public String environmentHost()
        {
            return native_environmentHost(this.nativeRef);
        }
        private native String native_environmentHost(long _nativeRef);

        @Override
        public void interrupt()
        {
            native_interrupt(this.nativeRef);
        }
        private native void native_interrupt(long _nativeRef);

        @Override
        public void memoryWarning()
        {
            native_memoryWarning(this.nativeRef);
        }
        private native void native_memoryWarning(long _nativeRef);

        @Override
        public void removeObserver(ModelObserver modelObserver)
        {
            native_removeObserver(this.nativeRef, modelObserver);
        }
        private native void native_removeObserver(long _nativeRef, ModelObserver modelObserver);

        @Override
        public void run()
        {
            native_run(this.nativeRef);
        }
        private native void native_run(long _nativeRef);

        @Override
        public String state()
        {
            return native_state(this.nativeRef);
        }
        private native String native_state(long _nativeRef);

        @Override
        public Telemetry telemetry()
        {
            return native_telemetry(this.nativeRef);
        }
        private native Telemetry native_telemetry(long _nativeRef);
    }
}
