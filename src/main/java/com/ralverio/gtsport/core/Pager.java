package com.ralverio.gtsport.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** Display a pageable list of items plus adds a way to navigate to any page */
public abstract class Pager {
    public abstract Model asModel();

    /**
     * Whether this pager section, if on screen, should automatically select
     * each item that is in focus. See SinglePicker or MultiPicker.
     */
    public abstract boolean autoSelect();

    /** Current item in focus */
    public abstract Index focusIndex();

    /** Locally managed list of items that this section will display */
    public abstract ModelList items();

    /** Maximum column width, percentage of section width, 0..100 */
    public abstract Float maxItemWidth();

    /** Width inset adjust where section bounds intersect content bounds, statically either at scroll position 0, or 100% */
    public abstract Float maxItemWidthInset();

    /**
     * Data model prototype for a normal item. Single element list of ListText
     * displays centered.
     */
    public abstract Model prototypeItem();

    /**
     * Current selected page
     */
    public abstract Index selectedIndex();

    /**
     * Native-backed implementation. Each accessor passes nativeRef to its native counterpart and
     * caches nothing, so every call crosses into native code.
     */
    private static final class CppProxy extends Pager
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused here, and nativeRef is final, so later native calls never
            // receive zero from this object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The flag is set before nativeDestroy runs, so a repeated destroy or the later
            // finalize skips the native release.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Frees the native object if destroy was never called explicitly. After an explicit
            // destroy, this is a no-op.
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
        public boolean autoSelect()
        {
            return native_autoSelect(this.nativeRef);
        }
        private native boolean native_autoSelect(long _nativeRef);

        @Override
        public Index focusIndex()
        {
            return native_focusIndex(this.nativeRef);
        }
        private native Index native_focusIndex(long _nativeRef);

        @Override
        public ModelList items()
        {
            return native_items(this.nativeRef);
        }
        private native ModelList native_items(long _nativeRef);

        /**
         * maxItemWidth and maxItemWidthInset return boxed Float, so a null result throws
         * NullPointerException on unboxing; check before arithmetic.
         */
        @Override
        public Float maxItemWidth()
        {
            return native_maxItemWidth(this.nativeRef);
        }
        private native Float native_maxItemWidth(long _nativeRef);

        @Override
        public Float maxItemWidthInset()
        {
            return native_maxItemWidthInset(this.nativeRef);
        }
        private native Float native_maxItemWidthInset(long _nativeRef);

        @Override
        public Model prototypeItem()
        {
            return native_prototypeItem(this.nativeRef);
        }
        private native Model native_prototypeItem(long _nativeRef);

        @Override
        public Index selectedIndex()
        {
            return native_selectedIndex(this.nativeRef);
        }
        private native Index native_selectedIndex(long _nativeRef);
    }
}
