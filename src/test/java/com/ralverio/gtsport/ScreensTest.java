/*
 * Checks how screens lay out and draw by starting MainActivity, after changing the server's models
 * where a case needs it. It then measures views in window coordinates or reads their drawable
 * resource ids and text colours. top gives a view's y in the window. The first-row helper ties the
 * first row to the app bar's bottom edge and the content's padded bottom to the tab bar's top.
 */
package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverio.gtsport.views.DocumentHTMLCustomView;
import com.ralverio.gtsport.views.GTSCustomView;
import com.ralverio.gtsport.views.ProfileHeaderCustomView;
import com.ralverio.gtsport.views.UGCItemCompactCustomView;
import com.ralverio.gtsport.views.UGCItemDetailCustomView;

import org.json.JSONArray;
import org.junit.Test;

/** How the screens lay out and draw what the code shows: the layouts, styles and assets of the app. */
public class ScreensTest extends AppRun {
    private static int top(View view) {
        int[] xy = new int[2];
        // getLocationInWindow fills x then y, so index 1 is the top.
        view.getLocationInWindow(xy);
        return xy[1];
    }

    private void assertFirstRowBelowTheAppBarAndContentDownToTheTabs() {
        View bar = activity.findViewById(R.id.bar_top);
        View content = activity.findViewById(R.id.content_frame);
        waitFor(() -> {
            View firstRow = find(content, GTSCustomView.class);
            // Rows arrive after loading, so this waits; with the bar at y 0 and 56 px high, the
            // first row must start at y 56.
            return firstRow != null && top(firstRow) == top(bar) + bar.getHeight();
        });
        // The content's bottom less its padding must meet the tab bar: a top of 56, a height of
        // 1000 and a padding of 112 put the tab bar's top at 944.
        assertEquals(top(activity.findViewById(R.id.tab_bar)), top(content) + content.getHeight() - content.getPaddingBottom());
    }

    @Test
    public void theFirstRowOfATabAndOfASubScreenLiesBelowTheAppBar() {
        start(true);
        assertFirstRowBelowTheAppBarAndContentDownToTheTabs();
        openSubScreen("Friends");   // one row
        assertFirstRowBelowTheAppBarAndContentDownToTheTabs();
    }

    /** The drawable resource the shown image view with this id was given. */
    private int shownIcon(int id) {
        waitFor(() -> views().stream().anyMatch(view -> view.getId() == id && view.isShown()));
        // The loop repeats the wait's test to get the view; 0 is returned only if no shown view
        // has the id.
        for (View view : views()) if (view.getId() == id && view.isShown()) return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
        return 0;
    }

    @Test
    public void aPhotoShowsItsContentTypeIconInTheFeedAndInItsDetail() throws Exception {
        server.model("photo/2").put("contentTypeIcon", "POST");
        // Both the feed's model and the detail's model name POST, so each view is checked for its
        // own icon.
        server.model("photo/1/full").put("contentTypeIcon", "POST");
        start(true);
        assertEquals(R.drawable.posticon, shownIcon(R.id.ugc_item_content_type_icon));
        tap(waitFor(UGCItemCompactCustomView.class));
        waitFor(UGCItemDetailCustomView.class);
        assertEquals(R.drawable.posticon, shownIcon(R.id.content_item_detail_content_type_icon));
    }

    @Test
    public void aVersusProfileHeaderShowsItsTopActions() throws Exception {
        server.model("profile/header").put("versus", "driver/ben").put("actions", new JSONArray("[\"home/friends\"]"));
        // COLLECTION_PROFILE_MODE 1 on the profile list's first section, together with the
        // header's versus driver and one action, is the case under test.
        server.model("profile/list").getJSONArray("sections").getJSONObject(0).getJSONObject("layout").put("COLLECTION_PROFILE_MODE", 1);
        start(true);
        tab(2);
        ViewGroup top = waitFor(ProfileHeaderCustomView.class).findViewById(R.id.profile_header_top_button_box);
        assertEquals(2, top.getChildCount());   // the action's button and the menu button
    }

    @Test
    public void theWelcomeHasNoTabBarAndShowsItsSecondButton() throws Exception {
        // A second action on the welcome prompt gives it a second button, Hide.
        server.model("welcome/prompt").getJSONArray("actions").put("story/1/hide");
        start(false);
        waitFor(() -> text("Hide") != null);
        assertFalse(activity.findViewById(R.id.tab_bar).isShown());
        // A nonzero width of the Hide label's parent shows the button was laid out, not just
        // added.
        assertTrue(((View) text("Hide").getParent()).getWidth() > 0);
    }

    @Test
    public void aRowOfTwoColumnsAboveARowOfFourStaysWholeWhenScrolledBackTo() throws Exception {
        JSONArray photos = new JSONArray();
        for (int i = 0; i < 8; i++) photos.put("photo/2");
        // Items come in groups, with a two-column layout for the first section and a four-column
        // one for the second.
        server.model("friends/list").put("items", new JSONArray().put(new JSONArray("[\"photo/5\", \"photo/6\"]")).put(new JSONArray("[\"photo/5\"]")).put(photos))
                .put("sections", new JSONArray("[{\"layout\": {\"COLLECTION_SECTION_NUM_COLUMNS\": 2}}, {\"layout\": {\"COLLECTION_SECTION_NUM_COLUMNS\": 4}}]"));
        start(true);
        openSubScreen("Friends");
        RecyclerView list = find(activity.findViewById(R.id.content_frame), RecyclerView.class);
        // Scrolling waits until position 1 is bound and no layout is pending, so the first layout
        // is finished.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null && !list.isLayoutRequested());
        list.scrollBy(0, 5000);
        // 5000 px down moves position 1 off screen and out of the laid-out children.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) == null);
        list.scrollBy(0, -5000);   // laid out again from below
        View left = list.findViewHolderForAdapterPosition(0).itemView;
        View right = list.findViewHolderForAdapterPosition(1).itemView;
        // Laid out again from below, the two cells of the first row must share a top, with the
        // second to the right.
        assertEquals(left.getTop(), right.getTop());
        assertTrue(right.getLeft() > left.getLeft());
    }

    @Test
    public void aDocumentScreenShowsItsPackagedPage() throws Exception {
        server.model("friends/list").put("items", new JSONArray("[[\"settings/terms\"]]"));
        start(true);
        openSubScreen("Friends");
        waitFor(() -> find(DocumentHTMLCustomView.class) != null);
        TextView page = activity.findViewById(R.id.document_html_text);
        // The document view shows the text of the page packaged with the app.
        assertTrue(page.getText().toString().contains("Be kind to other members."));
    }

    @Test
    public void promptButtonsAndSecondaryLinksHaveAWidthAndLabelsTheirContentColour() throws Exception {
        server.model("home/prompt").getJSONArray("actions").put("story/1/hide");
        // The prompt with its extra action and profile/more become Friends' only row.
        server.model("friends/list").put("items", new JSONArray("[[\"home/prompt\", \"profile/more\"]]"));
        start(true);
        openSubScreen("Friends");
        waitFor(() -> text("Copy profile link") != null);
        assertTrue(((View) text("Hide").getParent()).getWidth() > 0);
        // Both the prompt's second button and the secondary link must have a width.
        assertTrue(text("Copy profile link").getWidth() > 0);
        // the stand-in's primary buttons are blue with white content
        assertEquals(0xFFFFFFFF, ((TextView) text("Connect")).getCurrentTextColor());
    }
}
