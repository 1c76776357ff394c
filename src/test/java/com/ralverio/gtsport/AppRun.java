/*
 * Base for app tests that run MainActivity against a StandInServer and the sign-in service served
 * by CompanionUtilSigninTest, with the session service provided through TestApp. start can store a
 * fresh server session in the preferences, then builds the activity and waits for either the
 * refresh layout or the welcome prompt. The helpers walk the view trees of every window and
 * advance the main looper in 100 ms steps while polling a condition. They also tap, switch tabs
 * and open sub-screens, each step waiting for the screen it leads to. controller and activity stay
 * null until a subclass calls start.
 */
package com.ralverio.gtsport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverio.companionutil.CompanionUtilSigninTest;
import com.ralverio.gtsport.server.StandInServer;
import com.ralverio.gtsport.utility.CustomButton;
import com.ralverio.gtsport.views.PromptWelcomeCustomView;
import com.ralverio.gtsport.views.UGCItemCompactCustomView;
import com.ralverio.gtsport.views.UGCItemDetailCustomView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.SigninService;

/** Runs MainActivity with the stand-ins of the core and the server, and finds, waits for and taps its views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp-mdpi")
public abstract class AppRun {
    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SigninService signinService;
    protected Intent signIn;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        signinService = CompanionUtilSigninTest.serve();
        app = RuntimeEnvironment.getApplication();
        TestApp.provideSessionService(app);
    }

    @After
    public void tearDown() {
        server.stop();
        CompanionUtilSigninTest.stop(signinService);
    }

    protected void start(boolean session) {
        if (session) {
            // the app keeps its session in MainActivity's preferences (getPreferences)
            RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                    .edit().putString("session", server.newSession()).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // With a session the test waits for a SwipeRefreshLayout, and without one for the welcome
        // prompt. The cast gives the conditional a Class<? extends View> type for waitFor.
        waitFor(session ? SwipeRefreshLayout.class : (Class<? extends View>) PromptWelcomeCustomView.class);
    }

    /** Runs the main looper (and its clock) until the condition holds; the core answers off it. */
    protected void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 200 rounds, each moving the looper clock by 100 ms and then sleeping 20 ms of
            // real time, about 20 seconds of looper time in all. An exception from the condition
            // becomes an AssertionError, and running out of rounds throws "timed out".
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    protected static List<View> all(View root, List<View> into) {
        // Walks depth-first, adding each view before its children, appends into the given list and
        // returns that same list.
        into.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), into);
        return into;
    }

    protected static <T> T find(View root, Class<T> type) {
        // Returns the first shown view of the type in that pre-order walk, or null if there is
        // none.
        for (View view : all(root, new ArrayList<View>())) if (type.isInstance(view) && view.isShown()) return type.cast(view);
        return null;
    }

    /** The views of every window: the activity, a dialog, a popup menu. */
    protected List<View> views() {
        List<View> views = new ArrayList<>();
        // getWindowViews is not public, so it is called by reflection, and each window's root is
        // walked in turn.
        for (View root : ReflectionHelpers.<List<View>>callInstanceMethod(WindowManagerGlobal.getInstance(), "getWindowViews")) all(root, views);
        return views;
    }

    protected View text(String text) {
        for (View view : views()) {
            // Needs an exact match on the whole text, and skips views that are not shown.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        }
        return null;
    }

    /** Taps past the app's half-second guard against double taps. */
    protected void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Taps the button showing the text. */
    protected void tap(final String text) {
        waitFor(() -> text(text) != null);
        View view = text(text);
        while (!(view instanceof CustomButton) && !view.hasOnClickListeners() && !(view.getParent() instanceof ListView)) view = (View) view.getParent();
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            tap(view);
        }
    }

    protected <T> T find(Class<T> type) {
        // Works like the static find, but over the views of every window.
        for (View view : views()) if (type.isInstance(view) && view.isShown()) return type.cast(view);
        return null;
    }

    protected <T extends View> T waitFor(final Class<? extends T> type) {
        // Finds the view again once the wait succeeds, returning the first shown match.
        waitFor(() -> find(type) != null);
        return find(type);
    }

    protected void tab(int index) {
        // One second passes first, as in tap. index is then passed to setSelectedItemId as a menu
        // item id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(activity.getWindow().getDecorView(), BottomNavigationView.class).setSelectedItemId(index);
    }

    protected String title() {
        // String.valueOf turns a missing title into "null", so comparisons against a real title
        // fail instead of throwing.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    protected void toast(final String text) {
        // Waits until the latest toast's text equals the given text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void openSubScreen(String title) {
        // Taps the first shown CustomButton in the toolbar, then waits for the toolbar title to
        // change.
        tap(find(activity.findViewById(R.id.toolbar), CustomButton.class));
        waitFor(() -> title.equals(title()));
    }

    protected void openSettings() {
        // Tab 2 leads to the Profile screen, which holds the button that opens Settings.
        tab(2);
        waitFor(() -> "Profile".equals(title()));
        openSubScreen("Settings");
    }

    /** Back in the foreground the core loads the server's content again. */
    protected void reload() {
        // Follows the order in which Android returns an activity to the foreground: pause, stop,
        // restart, resume.
        controller.pause().stop();
        controller.restart().resume();
    }

    /** From Home: the first photo's detail, then its comments. */
    protected void openComments() {
        // Each step waits for the view it leads to, so the next tap finds that view already shown.
        tap(waitFor(UGCItemCompactCustomView.class));
        waitFor(UGCItemDetailCustomView.class);
        tap("Comments");
        waitFor(() -> "Comments".equals(title()));
    }
}
