/*
 * Drives MainActivity as it runs through the helpers of AppRun. Each test calls start with or
 * without a kept session, then acts by tapping, typing or moving the activity through its
 * lifecycle. It then waits until the views, the latest toast or the server's models show the
 * result. The sign-in tests chain signInForm and finish: signInForm keeps the intent the welcome
 * started in signIn, and finish answers that intent with the form's result. So finish must come
 * after signInForm and after the form has been completed or cancelled.
 */
package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralverio.companionutil.CompanionUtilSigninTest;
import com.ralverio.gtsport.utility.TextureVideoView;
import com.ralverio.gtsport.views.NotificationCustomView;
import com.ralverio.gtsport.views.PromptWelcomeCustomView;
import com.ralverio.gtsport.views.UGCItemCompactCustomView;
import com.ralverio.gtsport.views.UGCItemDetailCustomView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;
import standin.Browser;

/** The app's jobs through MainActivity as it runs, with the stand-ins of the core and the server. */
public class MainActivityTest extends AppRun {
    @Test
    public void startWithoutSessionShowsTheWelcome() {
        start(false);
        assertNotNull(text("Sign in as another user"));
        // the core found the welcome video bundled (ResourceProvider) and has the view play it
        assertNotNull(find(TextureVideoView.class));
        // Without a session no tab is added, so the tab bar's menu has no item with id 0.
        assertNull(activity.<BottomNavigationView>findViewById(R.id.tab_bar).getMenu().findItem(0));
    }

    /**
     * Taps the welcome's sign-in, whose action the core hands to PsnProviderImpl, and opens the
     * companion's screens up to the sign-in form; finish(form) hands its result to MainActivity.
     */
    private Activity signInForm() throws Exception {
        tap("Sign in");
        // The tap starts an intent outside MainActivity; it is kept so that finish can later
        // return a result for it.
        signIn = Browser.nextStarted(app);
        Browser.start(signIn);                      // CompanionUtilDummyActivity
        CompanionUtilSigninTest.next(app);          // CompanionUtilSigninTransparentActivity: no token yet
        return CompanionUtilSigninTest.next(app);   // CompanionUtilSigninActivity
    }

    private void finish(Activity form) {
        // The result is read only once the form is finishing, so the code and data passed on are
        // the ones the form set last.
        waitFor(form::isFinishing);
        // receiveResult delivers them to MainActivity as the answer to signIn, as Android would
        // when the form returns.
        shadowOf(activity).receiveResult(signIn, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void signInFromTheWelcomeShowsTheTabs() throws Exception {
        start(false);
        Activity form = signInForm();
        CompanionUtilSigninTest.browse(app);
        finish(form);
        // The three tabs appear only after MainActivity has handled the result, hence the wait.
        waitFor(() -> activity.<BottomNavigationView>findViewById(R.id.tab_bar).getMenu().size() == 3);
    }

    @Test
    public void aCancelledSignInKeepsTheWelcomeAndSaysSo() throws Exception {
        start(false);
        Activity form = signInForm();
        CompanionUtilSigninTest.next(app).onBackPressed();   // CompanionUtilBrowserActivity
        finish(form);
        // Leaving the browser with back ends the flow without a session, so the welcome stays and
        // this toast is shown.
        toast("Sign-in failed. Please try again.");
        assertNotNull(find(PromptWelcomeCustomView.class));
    }

    @Test
    public void startWithKeptSessionShowsTheTabs() {
        start(true);
        BottomNavigationView tabs = find(activity.getWindow().getDecorView(), BottomNavigationView.class);
        assertEquals(3, tabs.getMenu().size());
        assertEquals("Notifications", tabs.getMenu().getItem(1).getTitle().toString());
        // Home is the title of the first tab's screen; its content arrives later, hence the wait
        // below.
        assertEquals("Home", title());
        waitFor(() -> text("Livery contest") != null);
    }

    @Test
    public void pullToRefreshBringsNewPostsAndABadgeThatSwitchingTabsReads() {
        start(true);
        SwipeRefreshLayout swipe = find(activity.getWindow().getDecorView(), SwipeRefreshLayout.class);
        assertTrue(swipe.isEnabled());
        swipe.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // directly after setRefreshing(true) does what a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Both must hold: the new post is listed and refreshing has been turned off.
        waitFor(() -> text("Just in") != null && !swipe.isRefreshing());
        waitFor(() -> find(activity.findViewById(R.id.tab_bar), QBadgeView.class) != null);

        // Showing Notifications marks it displayed on the server. Leaving it clears both the badge
        // and the model's tabBadge.
        tab(1);
        waitFor(() -> find(activity.getWindow().getDecorView(), NotificationCustomView.class) != null);
        assertEquals("Notifications", title());
        assertTrue(server.displayed.contains("notifications"));
        tab(0);
        waitFor(() -> find(activity.findViewById(R.id.tab_bar), QBadgeView.class) == null);
        assertFalse(server.model("notifications").has("tabBadge"));
    }

    @Test
    public void toolbarActionOpensASubScreenThatUpAndBackLeave() {
        start(true);
        openSubScreen("Friends");
        // Up arrives as android.R.id.home; true means the activity handled it.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        waitFor(() -> "Home".equals(title()));

        openSubScreen("Friends");
        activity.onBackPressed();
        waitFor(() -> "Home".equals(title()));
        // On Home the first back only warns and keeps the activity; the second back finishes it.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void floatingButtonOpensAModalCardThatCloses() {
        start(true);
        tap(activity.findViewById(R.id.floating_button));
        tap("Close");
        // The card counts as dismissed once no view shows Close any more.
        waitFor(() -> text("Close") == null);
    }

    @Test
    public void aPostFromTheModalCardIsListedAndTheCardDismissed() {
        start(true);
        tap(activity.findViewById(R.id.floating_button));
        EditText input = waitFor(EditText.class);
        input.setText("Fresh livery");
        tap("Post");
        // One tap both lists the post and dismisses the card.
        waitFor(() -> text("Close") == null && text("Fresh livery") != null);
    }

    @Test
    public void ugcItemOpensItsDetailWhereACommentIsPosted() {
        start(true);
        openComments();
        EditText input = waitFor(EditText.class);
        input.setText("Nice line through the chicane");
        tap("Send");
        // After sending, the comment is listed and the input field is emptied.
        waitFor(() -> text("Nice line through the chicane") != null && input.getText().length() == 0);
    }

    @Test
    public void contextMenuActionReachesTheServer() {
        start(true);
        tap(waitFor(UGCItemCompactCustomView.class));
        tap(waitFor(UGCItemDetailCustomView.class).findViewById(R.id.content_item_detail_menu_button));
        tap("Save to library");
        // The menu choice reaches the server as selected set on photo/1/save.
        waitFor(() -> server.model("photo/1/save").optBoolean("selected"));
    }

    @Test
    public void aChosenSelectionIsSaved() {
        start(true);
        openSettings();
        // Index 1 of the first spinner is Miles, which the saved message reports.
        waitFor(Spinner.class).setSelection(1);
        tap("Save");
        waitFor(() -> text("Saved. Distance: Miles, Show first: Photos") != null);
    }

    @Test
    public void aFailedActionShowsItsError() {
        start(true);
        openSettings();
        tap("Delete account");
        // The server refuses the deletion, and its message is shown as a toast.
        toast("Accounts can't be deleted here.");
    }

    @Test
    public void anHttpFailureReachesTheCoreAsCodeZero() {
        start(true);
        openSettings();
        // With the server stopped the request fails at the HTTP level, and the core gets that as
        // code zero, shown as the connection message.
        server.stop();
        tap("Delete account");
        toast("Can't reach the server. Check your connection.");
    }

    @Test
    public void backInTheForegroundTheContentIsLoadedAgain() throws Exception {
        start(true);
        controller.pause().stop();
        server.model("home/featured").put("title", "Featured today");
        // Two seconds of looper time while stopped do not bring the changed title to the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(text("Featured today"));
        // Restarting and resuming loads the content again, so the new title appears.
        controller.restart().resume();
        waitFor(() -> text("Featured today") != null);
    }

    @Test
    public void savedStateRestoresTheSession() {
        start(true);
        // Clearing the activity's shared preferences leaves only the saved instance state to bring
        // the session back after recreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().clear().commit();
        controller.recreate();
        // recreate builds a new MainActivity, so the field must be read again.
        activity = controller.get();
        waitFor(() -> activity.<BottomNavigationView>findViewById(R.id.tab_bar).getMenu().size() == 3);
    }
}
