/*
 * Describes a sectioned collection: its items, optional per-section headers and footers, a footer
 * for the whole collection, a refresh action and per-section layout options. Section-indexed
 * getters take an int index that the CppProxy passes straight to native code along with its
 * handle, with no range check in Java. Layout options can be read either as a whole map per
 * section or one key at a time. The proxy frees its handle once, via destroy() or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Items and other metadata for collection display.
 */
public abstract class Collection {
    /**
     * Identifiable model.
     */
    public abstract Model asModel();

    // optional section headers and footers
    public abstract Model sectionHeader(int index);
    public abstract Model sectionFooter(int index);

    // Common footer (not on a section)
    public abstract Model collectionFooter();

    // A single action
    public abstract Action refreshAction();

    /**
     * Returns all layout options of one section as a map keyed by LayoutOption;
     * sectionLayoutOption reads a single key instead and gives a boxed Integer, so a null result
     * is possible.
     */
    public abstract HashMap<LayoutOption, Integer> sectionLayoutOptions(int index);
    public abstract Integer sectionLayoutOption(int index, LayoutOption key);
    public abstract ModelList items();

    private static final class CppProxy extends Collection
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws before assignment, so nativeRef is never zero in a live proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The atomic getAndSet lets destroy() and finalize race without freeing the handle
            // twice.
            boolean destroyed = this.destroyed.getAndSet(true);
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
        public Model sectionHeader(int sectionIndex)
        {
            return native_sectionHeader(this.nativeRef, sectionIndex);
        }
        private native Model native_sectionHeader(long _nativeRef, int sectionIndex);

        @Override
        public Model sectionFooter(int sectionIndex)
        {
            return native_sectionFooter(this.nativeRef, sectionIndex);
        }
        private native Model native_sectionFooter(long _nativeRef, int sectionIndex);

        @Override
        public Model collectionFooter()
        {
            return native_collectionFooter(this.nativeRef);
        }
        private native Model native_collectionFooter(long _nativeRef);

        @Override
        public Action refreshAction()
        {
            return native_refreshAction(this.nativeRef);
        }
        private native Action native_refreshAction(long _nativeRef);

        @Override
        public HashMap<LayoutOption, Integer> sectionLayoutOptions(int sectionIndex)
        {
            // Each call makes a new native request for the section's map; the proxy keeps no copy.
            return native_sectionLayoutOptions(this.nativeRef, sectionIndex);
        }
        private native HashMap<LayoutOption, Integer> native_sectionLayoutOptions(long _nativeRef, int sectionIndex);

        /**
         * The LayoutOption key goes to native code as given; the lookup happens there.
         */
        @Override
        public Integer sectionLayoutOption(int sectionIndex, LayoutOption key)
        {
            return native_sectionLayoutOption(this.nativeRef, sectionIndex, key);
        }
        private native Integer native_sectionLayoutOption(long _nativeRef, int sectionIndex, LayoutOption key);

        @Override
        public ModelList items()
        {
            return native_items(this.nativeRef);
        }
        private native ModelList native_items(long _nativeRef);
    }
}
