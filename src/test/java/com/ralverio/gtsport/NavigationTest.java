package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;

/** Tab badges, a recreate and the back stack, through MainActivity as it runs. */
public class NavigationTest extends AppRun {
    /** The texts of the badges shown on the tab bar. */
    private List<String> badges() {
        List<String> texts = new ArrayList<>();
        for (View view : all(activity.findViewById(R.id.tab_bar), new ArrayList<View>())) {
            if (view instanceof QBadgeView && view.isShown()) texts.add(ReflectionHelpers.<String>getField(view, "mBadgeText"));
        }
        return texts;
    }

    /** Back in the foreground the core loads the server's content again. */
    private void reload() {
        controller.pause().stop();
        controller.restart().resume();
    }

    @Test
    public void aBadgeShowsFromTheStartWithOnlyItsLatestCountAndGoesWhenDropped() throws Exception {
        server.model("notifications").put("tabBadge", "3");
        start(true);
        waitFor(() -> badges().equals(Arrays.asList("3")));
        server.model("notifications").put("tabBadge", "12");
        reload();
        waitFor(() -> badges().contains("12"));
        assertEquals(Arrays.asList("12"), badges());
        server.model("notifications").remove("tabBadge");
        reload();
        waitFor(() -> badges().isEmpty());
    }


}
