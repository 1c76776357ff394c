package com.ralverio.gtsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The input views, the welcome's links and the profile's values through MainActivity as it runs. */
public class InputViewsTest extends AppRun {
    @Test
    public void inputsHoldWhatTheUserLastEntered() throws Exception {
        start(true);
        openComments();
        // a cleared field is empty in the context too
        EditText input = waitFor(EditText.class);
        // The field is set and then cleared, so Send must see the empty text rather than the
        // earlier one.
        input.setText("Scratch that");
        input.setText("");
        tap("Send");
        toast("Write something first.");

        // an update of the thread (the comment's new text shows it arrived) keeps the input row and its text
        input.setText("Nice line");
        server.model("comment/1").put("message", "Great shot, again!");
        // Changing the thread's own layout makes the reload update the thread as well as the
        // comment.
        server.model("photo/1/thread").put("layout", new JSONObject().put("COLLECTION_SECTION_ITEM_SPACING", 8));
        reload();
        waitFor(() -> text("Great shot, again!") != null);
        // Idles a further second so that a late rebind would already have reset the input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Nice line", waitFor(EditText.class).getText().toString());

        // a settings form (completion NONE) keeps its choice through a save and an update of its input
        activity.onBackPressed();
        activity.onBackPressed();
        openSettings();
        waitFor(Spinner.class).setSelection(1);
        tap("Save");
        waitFor(() -> text("Saved. Distance: Miles, Show first: Photos") != null);
        // A renamed field must show its new label in the saved text while its choice stays Miles.
        server.model("settings/units").put("title", "Units");
        tap("Save");
        waitFor(() -> text("Saved. Units: Miles, Show first: Photos") != null && text("Units") != null);
        // Restores the field's title and checks the choice survives once more.
        server.model("settings/units").put("title", "Distance");
        tap("Save");
        waitFor(() -> text("Saved. Distance: Miles, Show first: Photos") != null);
    }

    @Test
    public void welcomeShowsTheFooterLinksAfterASkippedOne() throws Exception {
        // The link whose url is NOT_USE is not shown; the link after it must still appear.
        server.model("welcome/prompt").put("footerLinks", new JSONArray()
                .put(new JSONObject().put("title", "Hidden").put("url", "NOT_USE"))
                .put(new JSONObject().put("title", "Terms of use").put("url", "http://127.0.0.1/terms")));
        start(false);
        assertNotNull(text("Terms of use"));
    }

    @Test
    public void tappingAProfileItemsTextValueOpensItsScreen() throws Exception {
        server.model("profile/motto").put("selectAction", "home/settings");
        start(true);
        tab(2);
        waitFor(() -> "Profile".equals(title()));
        tap("Smooth is fast");
        waitFor(() -> "Settings".equals(title()));
    }
}
