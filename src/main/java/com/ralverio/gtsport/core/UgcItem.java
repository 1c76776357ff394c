/*
 * Describes a user-generated feed item through queries for actions, model, content-type icon and
 * name, context, social and tag actions, creation time, creator, an image with its background
 * pattern, message, social counts and title. The private proxy subclass answers each query by
 * passing its native handle to a same-named native method with a native_ prefix and returning the
 * result unchanged. Its native object is released at most once, by destroy or finalization.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** An item that can be displayed in a feed */
public abstract class UgcItem {

    /** Actions */
    public abstract ArrayList<Action> actions();

    /** Model */
    public abstract Model asModel();

    /** Content type Icon */
    public abstract Icon contentTypeIcon();

    /** Content type name */
    public abstract String contentTypeName();

    /** Context action */
    public abstract Action contextAction();

    /** Context actions */
    public abstract ArrayList<Action> contextActions();

    /** Created Time */
    public abstract Timepoint createdTime();

    /** Creator */
    public abstract Actor creator();

    /** Image */
    public abstract RemoteImage image();

    /** Image background pattern */
    public abstract Icon imageBackgroundPattern();

    /** Message */
    public abstract String message();

    /** Social actions */
    public abstract ArrayList<Action> socialActions();

    /** Social interactions */
    public abstract SocialCounts socialCounts();

    /** Tag actions */
    public abstract ArrayList<Action> tagActions();

    /** Localized title. */
    public abstract String title();

    /**
     * As a concrete final subclass it must override all fifteen abstract queries, so each new
     * query on UgcItem needs both an override and a native declaration here.
     */
    private static final class CppProxy extends UgcItem
    {
        /**
         * Fixed at construction; every forward below sends this same value.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws a RuntimeException, so nativeRef is never zero in a constructed
            // proxy.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The atomic swap keeps nativeDestroy to a single call even if destroy and finalize
            // race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Covers proxies that nobody destroyed explicitly. If destroy already ran, the flag
            // makes this a no-op.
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
        public Icon contentTypeIcon()
        {
            return native_contentTypeIcon(this.nativeRef);
        }
        private native Icon native_contentTypeIcon(long _nativeRef);

        @Override
        public String contentTypeName()
        {
            return native_contentTypeName(this.nativeRef);
        }
        private native String native_contentTypeName(long _nativeRef);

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
        public Timepoint createdTime()
        {
            return native_createdTime(this.nativeRef);
        }
        private native Timepoint native_createdTime(long _nativeRef);

        @Override
        public Actor creator()
        {
            return native_creator(this.nativeRef);
        }
        private native Actor native_creator(long _nativeRef);

        @Override
        public RemoteImage image()
        {
            // The RemoteImage is returned as native_image produces it; no loading happens in this
            // method.
            return native_image(this.nativeRef);
        }
        private native RemoteImage native_image(long _nativeRef);

        @Override
        public Icon imageBackgroundPattern()
        {
            // The pattern icon and the image come from separate native calls, so the two are not
            // read together in one step.
            return native_imageBackgroundPattern(this.nativeRef);
        }
        private native Icon native_imageBackgroundPattern(long _nativeRef);

        @Override
        public String message()
        {
            return native_message(this.nativeRef);
        }
        private native String native_message(long _nativeRef);

        @Override
        public ArrayList<Action> socialActions()
        {
            // socialActions, tagActions and actions come from three separate native calls; none is
            // derived from another in Java.
            return native_socialActions(this.nativeRef);
        }
        private native ArrayList<Action> native_socialActions(long _nativeRef);

        @Override
        public SocialCounts socialCounts()
        {
            // The SocialCounts returned here may hold null counts, since its fields are boxed
            // Integers.
            return native_socialCounts(this.nativeRef);
        }
        private native SocialCounts native_socialCounts(long _nativeRef);

        @Override
        public ArrayList<Action> tagActions()
        {
            return native_tagActions(this.nativeRef);
        }
        private native ArrayList<Action> native_tagActions(long _nativeRef);

        @Override
        public String title()
        {
            // Here title is a plain String, unlike Screen.title, which returns a LocString.
            return native_title(this.nativeRef);
        }
        private native String native_title(long _nativeRef);
    }
}
