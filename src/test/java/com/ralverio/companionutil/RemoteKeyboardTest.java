/*
 * Drives CompanionUtilRemoteOskActivity against the console that ConsoleFlow runs, which logs each
 * request it receives as a text event that the tests wait for. The tests check that typed text is
 * sent, that Done ends the keyboard, that a start left unanswered is sent again, and that text
 * refused by the console's keyboard type is flagged and never sent. Each test leaves an activity
 * in keyboard, and tearDown pauses, stops and destroys it before closing the flow.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RemoteKeyboardTest {
    private ConsoleFlow flow;
    private ActivityController<CompanionUtilRemoteOskActivity> keyboard;

    @Before
    public void setUp() throws Exception {
        flow = new ConsoleFlow();
    }

    @After
    public void tearDown() throws Exception {
        keyboard.pause().stop().destroy();
        flow.close();
    }

    /** Starts the keyboard screen by the manager's call, once the session is up, and waits for the console's keyboard. */
    private EditText open() throws Exception {
        start();
        return field();
    }

    /**
     * The session is opened before startRemoteOsk, and the method returns only after the console
     * has logged osk-start.
     */
    private void start() throws Exception {
        flow.openSession();
        flow.manager.startRemoteOsk(1, false);
        keyboard = ConsoleFlow.started(flow.caller, CompanionUtilRemoteOskActivity.class);
        flow.awaitEvent("osk-start");
    }

    /**
     * The view id is resolved by name once. On each poll the field is looked up again, and its
     * first filter is read as a LengthFilter until that filter's max reaches 64.
     */
    private EditText field() throws Exception {
        final int id = keyboard.get().getIdResId("com_ralverio_companionutil_id_remote_osk_edit_text");
        // the console's start result sets the field's length, 0 until then
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                EditText field = (EditText) keyboard.get().findViewById(id);
                return ((InputFilter.LengthFilter) field.getFilters()[0]).getMax() == 64;
            }
        });
        return (EditText) keyboard.get().findViewById(id);
    }

    @Test
    public void typedLineReachesTheConsoleAndDoneEndsIt() throws Exception {
        EditText field = open();
        field.setText("hello");
        flow.awaitEvent("osk-text hello");
        // Done is called directly with a null view, and the console then logs osk-control 0.
        keyboard.get().onButtonDoneBackClick(null);
        flow.awaitEvent("osk-control 0");
    }

    @Test
    public void startLeftUnansweredIsSentAgain() throws Exception {
        flow.console.keyboardUnanswered = true;
        start();
        // Ten seconds pass on the main looper's clock while the start is unanswered. field() then
        // waits for the length, and the console must have logged exactly two osk-start events.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        field();
        assertEquals(2, Collections.frequency(flow.console.events, "osk-start"));
    }

    @Test
    public void textTheKeyboardRefusesIsNotSent() throws Exception {
        // With this keyboard type, the letter in 12a puts an error on the input layout and keeps
        // that text from the console, while 12 is sent.
        flow.console.keyboardType = 0x20;
        EditText field = open();
        field.setText("12a");
        TextInputLayout layout = (TextInputLayout) keyboard.get().findViewById(
                keyboard.get().getIdResId("com_ralverio_companionutil_id_remote_osk_text_input_layout"));
        assertTrue(layout.getError() != null);
        field.setText("12");
        flow.awaitEvent("osk-text 12");
        assertFalse(flow.console.events.contains("osk-text 12a"));
    }
}
