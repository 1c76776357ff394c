/*
 * Models a profile header that shows a subject actor and, optionally, a versus opponent. Each side
 * has a country, a driver image, follower text and a level badge, and the header also carries
 * action lists. The subject and versus getters come in matching pairs, so the same layout can fill
 * one side or two. The private proxy answers every getter by passing its native handle to a
 * matching native method, and it releases that handle once.
 */
package com.ralverio.gtsport.core;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract, so values come only from a subclass such as the private proxy below.
 */
public abstract class ProfileHeader {
    /**
     * List of actions.
     */
    public abstract ArrayList<Action> actions();

    /**
     * Data model prototype for profile header.
     */
    public abstract Model asModel();

    /**
     * Optional "Edit profile" action
     */
    public abstract Action contextAction();

    /** List of options for context menu action */
    public abstract ArrayList<Action> contextActions();

    /** Subject */
    public abstract Actor subject();

    /**
     * Country image for the subject; versusCountry is its counterpart for the opponent.
     */
    public abstract RemoteImage subjectCountry();

    /** img_driver.png image, user role */
    public abstract RemoteImage subjectDriverImage();

    /** Subject label running different statuses of "N Followers..." */
    public abstract String subjectFollowers();

    /** Subject level "BR 37" icon */
    public abstract RemoteImage subjectLevelBadge();

    /**
     * Optional. Subject is presented either against itself, or another actor in
     * a player vs. player way.
     */
    public abstract Actor versus();

    /**
     * Opponent counterpart of subjectCountry, paired with the optional versus actor.
     */
    public abstract RemoteImage versusCountry();

    /** img_driver.png image, VS opponent role */
    public abstract RemoteImage versusDriverImage();

    /**
     * Opponent counterpart of subjectFollowers.
     */
    public abstract String versusFollowers();

    /**
     * Opponent counterpart of subjectLevelBadge.
     */
    public abstract RemoteImage versusLevelBadge();

    /**
     * Holds nothing but the native handle and a destroyed flag, so every call reads its value from
     * the native side again.
     */
    private static final class CppProxy extends ProfileHeader
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Fails fast on a zero handle so that no native method is ever called with it.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // The atomic getAndSet makes the first caller the only one to run nativeDestroy; later
            // destroy or finalize calls find true and skip it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws java.lang.Throwable
        {
            // Releases the handle if destroy was never called, then lets Object cleanup proceed.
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
        public Action contextAction()
        {
            // A single Action, separate from the contextActions list that feeds the context menu.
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
        public Actor subject()
        {
            // Primary actor; the subject-prefixed getters describe this one.
            return native_subject(this.nativeRef);
        }
        private native Actor native_subject(long _nativeRef);

        @Override
        public RemoteImage subjectCountry()
        {
            return native_subjectCountry(this.nativeRef);
        }
        private native RemoteImage native_subjectCountry(long _nativeRef);

        @Override
        public RemoteImage subjectDriverImage()
        {
            return native_subjectDriverImage(this.nativeRef);
        }
        private native RemoteImage native_subjectDriverImage(long _nativeRef);

        @Override
        public String subjectFollowers()
        {
            return native_subjectFollowers(this.nativeRef);
        }
        private native String native_subjectFollowers(long _nativeRef);

        @Override
        public RemoteImage subjectLevelBadge()
        {
            return native_subjectLevelBadge(this.nativeRef);
        }
        private native RemoteImage native_subjectLevelBadge(long _nativeRef);

        @Override
        public Actor versus()
        {
            // Optional opponent; the versus-prefixed image and text getters describe this actor.
            return native_versus(this.nativeRef);
        }
        private native Actor native_versus(long _nativeRef);

        @Override
        public RemoteImage versusCountry()
        {
            return native_versusCountry(this.nativeRef);
        }
        private native RemoteImage native_versusCountry(long _nativeRef);

        @Override
        public RemoteImage versusDriverImage()
        {
            return native_versusDriverImage(this.nativeRef);
        }
        private native RemoteImage native_versusDriverImage(long _nativeRef);

        @Override
        public String versusFollowers()
        {
            return native_versusFollowers(this.nativeRef);
        }
        private native String native_versusFollowers(long _nativeRef);

        @Override
        public RemoteImage versusLevelBadge()
        {
            return native_versusLevelBadge(this.nativeRef);
        }
        private native RemoteImage native_versusLevelBadge(long _nativeRef);
    }
}
