/*
 * Checks that when server models change after a screen is shown, a reload updates the existing
 * views in place. Texts change, items swap, grid cells regroup and views drop parts their model
 * lost, with no duplicated views or repeated toasts. Several tests first point Home's content at
 * updates/list. shown counts visible TextViews whose text equals a string. cellsPerRow lists the
 * child count of each row in the grid container's grid_view, so [2, 2] means two rows of two
 * cells.
 */
package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverio.gtsport.collections.GTSViewPager;
import com.ralverio.gtsport.collections.GridContainerView;
import com.ralverio.gtsport.views.FeatureCustomView;
import com.ralverio.gtsport.views.UGCItemCompactCustomView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Updates of a screen's models reach its views in place, as the server sends them. */
public class ViewUpdatesTest extends AppRun {
    private int shown(String text) {
        int n = 0;
        // Only shown views count, so a hidden copy left behind does not raise the number.
        for (View view : views()) if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) n++;
        return n;
    }

    private List<Integer> cellsPerRow() {
        ViewGroup rows = find(GridContainerView.class).findViewById(R.id.grid_view);
        List<Integer> cells = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) cells.add(((ViewGroup) rows.getChildAt(i)).getChildCount());
        return cells;
    }

    @Test
    public void updatedViewsShowTheirContentOnceAndKeepTheirPlace() throws Exception {
        // Home then shows updates/list, whose parts the test changes.
        server.model("home").put("content", "updates/list");
        start(true);
        waitFor(() -> text("All entries") != null && find(GridContainerView.class) != null);
        assertEquals(Arrays.asList(2, 2), cellsPerRow());
        tap("Connect");
        toast("No console found on this network.");
        // The toast count after the failed Connect lets the end of the test show that the error is
        // not told again.
        int toasts = ShadowToast.shownToastCount();
        GTSViewPager pager = find(GTSViewPager.class);            // the user goes to the second page
        pager.setCurrentItem(1, false);

        server.model("updates/header").put("title", "Entries today");
        // All five models change before a single reload.
        server.model("home/pager").put("maxItemWidthInset", 20).put("items", new JSONArray("[[\"photo/3\", \"photo/2\"]]"));
        server.model("updates/grid").put("items", new JSONArray("[[\"settings/summary\", \"home/info\", \"story/2\"]]"));
        server.model("profile/more").put("actions", new JSONArray("[\"profile/copy\", \"story/1/hide\"]"));
        server.model("home/prompt").put("message", "Still no console.");
        reload();
        // Waiting on texts from the changed views makes sure the update has arrived before the
        // checks.
        waitFor(() -> text("Entries today") != null && text("Still no console.") != null && text("Hide") != null && text("Blue livery") != null);
        assertEquals(1, shown("All entries"));                    // the header's buttons once
        assertEquals(1, pager.getCurrentItem());                  // still on the second page, now another photo
        assertNull(text("Entry 2"));
        assertEquals(Arrays.asList(2, 2), cellsPerRow());         // reordered cells and a filler, once each
        assertEquals(toasts, ShadowToast.shownToastCount());      // the failed action's error not told again

        // another header pinned to the top and another footer to the bottom
        JSONArray sections = server.model("updates/list").getJSONArray("sections");
        // The first section gets home/featured as its header and the second profile/stats as its
        // footer, replacing the old ones.
        sections.getJSONObject(0).put("header", "home/featured");
        sections.getJSONObject(1).put("footer", "profile/stats");
        reload();
        waitFor(() -> text("Featured") != null && text("Stats") != null);
        // The old header and footer texts are gone, not shown beside the new ones.
        assertNull(text("Entries today"));
        assertNull(text("Latest"));
    }

    @Test
    public void gridCellsWithoutAViewLeaveTheOthersInTheirColumns() throws Exception {
        server.model("home").put("content", "updates/list");
        server.model("updates/grid").put("items", new JSONArray("[[\"me\", \"home/info\", \"story/2\"]]"));   // a person has no view
        start(true);
        waitFor(() -> text("New cars") != null);
        // Three items in two columns make two rows; the viewless me adds no cell, so the first row
        // has one child.
        assertEquals(Arrays.asList(1, 2), cellsPerRow());

        server.model("updates/grid").put("items", new JSONArray("[[\"settings/summary\", \"me\", \"me\"]]"));
        reload();
        waitFor(() -> text("Nothing saved yet.") != null);
        assertNull(text("Pull down for new posts"));
        // Both rows lose their me cells: one cell is left in the first row, none in the second.
        assertEquals(Arrays.asList(1, 0), cellsPerRow());
    }

    @Test
    public void updatedViewsDropWhatTheirModelNoLongerHas() throws Exception {
        // An empty profileImage object is enough for the creator name to take clicks.
        server.model("driver/ana").put("profileImage", new JSONObject());
        start(true);
        waitFor(() -> text("12") != null);
        assertTrue(find(UGCItemCompactCustomView.class).findViewById(R.id.photo_creator_name).hasOnClickListeners());

        server.model("home/feature").put("title", "Livery vote").remove("pager");
        server.model("photo/1").put("socialCounts", new JSONObject("{\"likes\": 13, \"comments\": 1, \"shares\": 0}")).remove("image");
        // The feature loses its pager, the photo its image and Ana her profileImage, all in one
        // reload.
        server.model("driver/ana").remove("profileImage");
        reload();
        waitFor(() -> text("Livery vote") != null && text("13") != null);
        // The pager box is emptied rather than keeping the old pages.
        assertEquals(0, ((ViewGroup) find(FeatureCustomView.class).findViewById(R.id.feature_pager_box)).getChildCount());
        UGCItemCompactCustomView card = find(UGCItemCompactCustomView.class);   // photo/1, by Ana
        assertFalse(card.findViewById(R.id.photo_image).isShown());
        // Without profileImage the creator name no longer takes clicks.
        assertFalse(card.findViewById(R.id.photo_creator_name).hasOnClickListeners());
    }

    @Test
    public void aRowPinnedHeaderOrFooterWithoutAViewStaysEmptyThroughUpdates() throws Exception {
        server.model("home").put("content", "updates/list");
        JSONObject list = server.model("updates/list");
        list.getJSONArray("sections").getJSONObject(0).put("header", "me");   // a person has no view of its own
        list.getJSONArray("sections").getJSONObject(1).put("footer", "me");
        // The viewless me is also added to the second item group.
        list.getJSONArray("items").getJSONArray(1).put("me");
        start(true);
        waitFor(() -> text("Connect") != null);
        // Removes the third item of the first group, while the header and footer stay me.
        list.getJSONArray("items").getJSONArray(0).remove(2);                // the list changes, same header and footer
        reload();
        // Connect disappears, showing the update was applied with the empty header and footer
        // kept.
        waitFor(() -> text("Connect") == null);
    }

    @Test
    public void aListComingBackKeepsItsRestoredRowOnlyUntilScrolled() {
        start(true);
        RecyclerView list = activity.findViewById(R.id.collection_list);
        // Scrolling to the last row gives a first visible row above 0 for the tab switch to
        // restore.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        tab(1);
        waitFor(() -> "Notifications".equals(title()));
        tab(0);
        waitFor(() -> "Home".equals(title()));
        // The list is found again, as coming back to the tab may show another RecyclerView.
        RecyclerView restored = activity.findViewById(R.id.collection_list);
        LinearLayoutManager layout = (LinearLayoutManager) restored.getLayoutManager();
        // The restored position comes back first.
        waitFor(() -> layout.findFirstVisibleItemPosition() > 0);
        restored.scrollToPosition(0);
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0);

        int rows = restored.getAdapter().getItemCount();
        tap(activity.findViewById(R.id.floating_button));
        waitFor(EditText.class).setText("Back at the top");
        tap("Post");
        // The new post adds one row, and the wait also needs layout to finish.
        waitFor(() -> restored.getAdapter().getItemCount() == rows + 1 && !restored.isLayoutRequested());
        // Once the user has scrolled to the top, the restored row no longer applies, so the list
        // stays at 0.
        assertEquals(0, layout.findFirstVisibleItemPosition());
    }
}
