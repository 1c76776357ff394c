package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
  * List of models.
  * 
  * This protocol encapsulates lists of models that may be organized in sections.
  * 
*/
public abstract class ModelList {
    /** Get the diff between this list and a given other list.
      * 
    */
    public abstract ListDiff diff(ModelList fromList);

    /** Check for the given id in list.
      * 
    */
    public abstract boolean hasMember(ModelId memberId);

    /** Get the specific member at an index.
      * 
    */
    public abstract Model memberAt(Index index);

    /** Get the number of sections in this list.
      * 
    */
    public abstract int numSections();

    /** Get the size for a section.
      * 
    */
    public abstract int size(int section);

    /**
     * Native-backed list; sections, sizes and members are fetched from native code on each call.
     */
    private static final class CppProxy extends ModelList
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused, so a live proxy always wraps a nonzero native reference.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        /**
         * getAndSet lets only the first caller free the native list; later calls do nothing.
         */
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Collection frees the native list if destroy was never called; the flag prevents a second
         * free.
         */
        protected void finalize() throws java.lang.Throwable
        {
            destroy();
            super.finalize();
        }

        /**
         * The diff runs from fromList to this list, so the argument is the source side of
         * deletions and moves.
         */
        @Override
        public ListDiff diff(ModelList fromList)
        {
            return native_diff(this.nativeRef, fromList);
        }
        private native ListDiff native_diff(long _nativeRef, ModelList fromList);

        @Override
        public boolean hasMember(ModelId memberId)
        {
            return native_hasMember(this.nativeRef, memberId);
        }
        private native boolean native_hasMember(long _nativeRef, ModelId memberId);

        @Override
        public Model memberAt(Index index)
        {
            return native_memberAt(this.nativeRef, index);
        }
        private native Model native_memberAt(long _nativeRef, Index index);

        @Override
        public int numSections()
        {
            return native_numSections(this.nativeRef);
        }
        private native int native_numSections(long _nativeRef);

        /**
         * The size is per section; the total member count is the sum over all numSections()
         * sections.
         */
        @Override
        public int size(int section)
        {
            return native_size(this.nativeRef, section);
        }
        private native int native_size(long _nativeRef, int section);
    }
}
