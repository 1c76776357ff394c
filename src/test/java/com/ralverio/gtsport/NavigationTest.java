/*
 * Exercises tab badges, the core's observers, scroll restoration across a recreate and the back
 * stack through MainActivity as it runs. The helpers read state from the views or by reflection.
 * badges collects mBadgeText of each shown QBadgeView on the tab bar, and firstRow gives the
 * content list's first visible position. observers counts the entries of the core's observers list
 * whose first element equals a locator.
 */
package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverio.gtsport.views.UGCItemCompactCustomView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;

/** Tab badges, a recreate and the back stack, through MainActivity as it runs. */
public class NavigationTest extends AppRun {
    /** The texts of the badges shown on the tab bar. */
    private List<String> badges() {
        List<String> texts = new ArrayList<>();
        for (View view : all(activity.findViewById(R.id.tab_bar), new ArrayList<View>())) {
            // Hidden badge views are skipped, so a badge left behind but not shown adds no text.
            if (view instanceof QBadgeView && view.isShown()) texts.add(ReflectionHelpers.<String>getField(view, "mBadgeText"));
        }
        return texts;
    }

    private int firstRow() {
        RecyclerView list = find(activity.findViewById(R.id.content_frame), RecyclerView.class);
        return ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** How many observers the core holds for the model. */
    private int observers(String locator) {
        int n = 0;
        // A locator followed twice counts twice, which lets the tests see duplicated observers.
        for (Object[] o : ReflectionHelpers.<List<Object[]>>getField(ReflectionHelpers.getField(activity, "core"), "observers")) if (o[0].equals(locator)) n++;
        return n;
    }

    @Test
    public void aScreenLeftBehindNoLongerFollowsItsButtonAndRefreshActions() throws Exception {
        server.model("friends").put("primaryAction", "ben/follow");
        start(true);
        openSubScreen("Friends");
        // While Friends covers Home, Home's actions have no observers; back gives each exactly one
        // again, not two.
        assertEquals(0, observers("home/post"));      // Home's floating button
        assertEquals(0, observers("home/refresh"));   // Home's pull to refresh
        activity.onBackPressed();
        assertEquals(1, observers("home/post"));
        assertEquals(1, observers("home/refresh"));
    }

    @Test
    public void aBadgeShowsFromTheStartWithOnlyItsLatestCountAndGoesWhenDropped() throws Exception {
        server.model("notifications").put("tabBadge", "3");
        start(true);
        waitFor(() -> badges().equals(Arrays.asList("3")));
        server.model("notifications").put("tabBadge", "12");
        reload();
        waitFor(() -> badges().contains("12"));
        // Only the latest count shows: [12], not [3, 12].
        assertEquals(Arrays.asList("12"), badges());
        server.model("notifications").remove("tabBadge");
        reload();
        waitFor(() -> badges().isEmpty());
    }

    @Test
    public void aRecreateKeepsTheScrollPositionMakesOneCoreAndDropsAnOpenCard() {
        start(true);
        find(activity.findViewById(R.id.content_frame), RecyclerView.class).scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int row = firstRow();
        // The idle lets the scroll settle, so a row above 0 shows that the list moved.
        assertTrue(row > 0);
        tab(1);
        tab(0);   // the list's place is kept when it leaves the window
        waitFor(() -> firstRow() == row);
        tap(activity.findViewById(R.id.floating_button));
        waitFor(() -> text("Close") != null);
        // The card is open during recreate, so the new activity must drop it while keeping the
        // row.
        controller.recreate();
        activity = controller.get();
        waitFor(() -> find(activity.findViewById(R.id.content_frame), RecyclerView.class) != null && text("Close") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(row, firstRow());
        // One bound connection means the recreate left a single core.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());   // each core binds the session service
    }

    @Test
    public void backLeavesAScreenShownAgainAndLeavingATabActsOnce() throws Exception {
        server.model("friends").put("actions", new JSONArray().put("home/friends"));   // Friends opens itself
        start(true);
        openSubScreen("Friends");
        openSubScreen("Friends");
        activity.onBackPressed();
        // Friends was opened twice, yet one back returns to Home.
        assertEquals("Home", title());

        tab(1);
        tab(0);   // leaving Notifications reads them
        server.model("notifications").put("tabBadge", "2");
        reload();
        waitFor(() -> !badges().isEmpty());
        tap(waitFor(UGCItemCompactCustomView.class));
        // The server sees the opened photo as photo/1/detail being displayed.
        waitFor(() -> server.displayed.contains("photo/1/detail"));
        // opening a photo on Home leaves the new notifications unread
        assertTrue(server.model("notifications").has("tabBadge"));
    }
}
