package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverio.companionutil.web.CompanionUtilAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Console;

@RunWith(RobolectricTestRunner.class)
public class ConsoleConnectTest {
    /**
     * A fresh flow per test holds the console, the bound service, the manager and its caller
     * activity.
     */
    private ConsoleFlow flow;

    @Before
    public void setUp() throws Exception {
        // Building the flow binds the service, marks Wi-Fi as up, resets the initial-info store
        // and stores a token and an account, so each test starts signed in.
        flow = new ConsoleFlow();
    }

    @After
    public void tearDown() throws Exception {
        // close() ends the session through service requests 5 and 22, closes the console and fails
        // the test if the console logged any fault, so errors seen only by the console still fail.
        flow.close();
    }

    /** Lets the connecting screen finish and returns what the trampoline hands its caller. */
    private CompanionUtilServerData result(ActivityController<CompanionUtilDummyActivity> dummy,
            ActivityController<CompanionUtilConnectingActivity> connecting) throws Exception {
        // Delivers the connecting screen's result to the trampoline's onActivityResult; the
        // trampoline must then finish itself before its own result can be read.
        ConsoleFlow.returnResult(dummy.get(), connecting);
        assertTrue(dummy.get().isFinishing());
        // The manager reads the result under request code 255 + 256 = 511: its base code plus the
        // connect operation.
        return flow.result(dummy);
    }

    /** Connects with no console given: the console list finds the one console, and the user chooses it. */
    private ActivityController<CompanionUtilDummyActivity> connectChoosing() throws Exception {
        // With no server given, the trampoline opens the console list first.
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(null);
        ActivityController<CompanionUtilDiscoveryActivity> discovery =
                ConsoleFlow.started(dummy.get(), CompanionUtilDiscoveryActivity.class);
        final ListView list = (ListView) ((ViewGroup) discovery.get().findViewById(android.R.id.content)).getChildAt(0);
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 1;
            }
        });
        // Picking position 0 finishes the list, whose result then makes the trampoline start the
        // connecting screen.
        list.performItemClick(null, 0, 0);
        ConsoleFlow.returnResult(dummy.get(), discovery);
        return dummy;
    }

    @Test
    public void discoverAndChooseAConsole() throws Exception {
        ActivityController<CompanionUtilDummyActivity> dummy = connectChoosing();

        // peek leaves the start queued, so a later ConsoleFlow.started can still build the
        // connecting screen from it.
        Intent connecting = shadowOf(dummy.get()).peekNextStartedActivityForResult().intent;
        assertEquals(CompanionUtilConnectingActivity.class.getName(), connecting.getComponent().getClassName());
        // The chosen console reaches the session service, whose ServerData carries the name, port
        // and running application read from the console's reply.
        CompanionUtilServerData chosen = flow.service.getServerData();
        assertEquals(Console.NAME, chosen.getName());
        assertEquals(flow.console.port(), chosen.getPort());
        assertEquals(Console.APP_NAME, chosen.getRunningAppName());
    }

    @Test
    public void connectAndBootWithoutPin() throws Exception {
        // Passing a server skips the console list, and the trampoline goes straight to the
        // connecting screen.
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        // The console logs boot2 with dialog id 0 and the title ids the manager set; compare the
        // obstruction test, where the id is Console.DIALOG_ID.
        flow.awaitEvent("boot2 0 [" + Console.TITLE_ID + "]");
        CompanionUtilServerData server = result(dummy, connecting);

        // Success is reported as Activity.RESULT_OK in getError; the declined-dialog test expects
        // 0 instead.
        assertEquals(Activity.RESULT_OK, server.getError());
        assertEquals(Console.TITLE_ID, server.getNpTitleId());
        // Login events read "login <account name> <result>", where the account name is the one
        // ConsoleFlow stored from console.credential.
        assertTrue(flow.console.events.contains("login player 0"));
        assertTrue(flow.console.events.contains("app-info Racing Community"));
    }

    /** Types into the field once the input screen shows it. */
    private static void type(final Activity activity, String idName, String text) throws Exception {
        // Resource ids are found by name at run time; the await polls until the view exists and
        // fails after ConsoleFlow's 30 s limit.
        final int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(id) != null;
            }
        });
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The dialog now showing. */
    private static Dialog dialog() throws Exception {
        // getLatestDialog keeps returning a dialog after it is dismissed, so the dialog must also
        // be showing.
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Connects, lets the console ask for a code, and builds the input screen the connecting screen opens. */
    private <T extends Activity> ActivityController<T> askedFor(ActivityController<CompanionUtilDummyActivity> dummy,
            final ActivityController<CompanionUtilConnectingActivity> connecting, Class<T> type) throws Exception {
        // The connecting screen starts the code screen itself once the console asks for a code;
        // peek waits for that start without taking it, so started() can build it.
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(connecting.get()).peekNextStartedActivityForResult() != null;
            }
        });
        return ConsoleFlow.started(connecting.get(), type);
    }

    @Test
    public void pinAfterAWrongOne() throws Exception {
        // The console accepts only this PIN, and the first attempt sends a different one.
        flow.console.pin = "12345678";
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        ActivityController<CompanionUtilPinCodeActivity> pin = askedFor(dummy, connecting, CompanionUtilPinCodeActivity.class);
        type(pin.get(), "com_ralverio_companionutil_id_pincode_edit_text", "87654321");
        // Clicking the send button goes through the view; the second attempt calls
        // onButtonSendClick directly, so both routes are covered.
        pin.get().findViewById(pin.get().getResources().getIdentifier("com_ralverio_companionutil_id_send_button", "id",
                pin.get().getPackageName())).performClick();
        // The wrong PIN gives login result 23 and an error dialog; its positive button dismisses
        // the dialog and leaves the PIN screen open for another try.
        flow.awaitEvent("login player 23");
        assertEquals("A wrong number was entered.", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(pin.get(), "com_ralverio_companionutil_id_pincode_edit_text", "12345678");
        pin.get().onButtonSendClick(null);
        // Once the right PIN is accepted, the PIN screen finishes and its result goes back to the
        // connecting screen, which then completes.
        ConsoleFlow.returnResult(connecting.get(), pin);
        assertEquals(Activity.RESULT_OK, result(dummy, connecting).getError());
        assertTrue(flow.console.events.contains("login player 0"));
    }

    @Test
    public void passCode() throws Exception {
        flow.console.passCode = "1234";
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        ActivityController<CompanionUtilPassCodeActivity> pass = askedFor(dummy, connecting, CompanionUtilPassCodeActivity.class);
        // The first code is wrong, the second right, and both are typed into the same screen.
        for (String code : new String[] {"9999", "1234"}) {
            for (int i = 1; i <= 4; i++) {
                // The four fields take one digit each: substring(i - 1, i) of "9999" at i = 1 is
                // "9". No send button is clicked; the test relies on the screen sending once the
                // digits are typed.
                type(pass.get(), "com_ralverio_companionutil_id_passcode_edit_text" + i, code.substring(i - 1, i));
            }
            // The wrong code logs login result 24 and the right one logs 0.
            flow.awaitEvent("login player " + (code.equals("1234") ? 0 : 24));
        }
        ConsoleFlow.returnResult(connecting.get(), pass);
        assertEquals(Activity.RESULT_OK, result(dummy, connecting).getError());
    }

    @Test
    public void passCodeScreenEndedByTheConsoleReturnsTheEncodedError() throws Exception {
        flow.console.passCode = "1234";
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        // an application type whose low bits are zero: a failed login returns at once, no dialog
        CompanionUtilStoreApplicationInfo.getInstance().setType(0xd00);
        final ActivityController<CompanionUtilPassCodeActivity> pass = askedFor(dummy, connecting, CompanionUtilPassCodeActivity.class);
        // The console ends the session while the pass code screen waits, and the screen must
        // finish on its own.
        flow.console.hangUp();
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return pass.get().isFinishing();
            }
        });
        // errorDetail must hold this exact code; a missing extra reads as 0 and fails.
        assertEquals(0x80f80803, shadowOf(pass.get()).getResultIntent().getIntExtra("errorDetail", 0));
    }

    @Test
    public void backBeforeTheServiceIsBoundCancels() throws Exception {
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        // created only: its binding is delivered when the main looper next runs
        ActivityController<CompanionUtilConnectingActivity> connecting = Robolectric.buildActivity(
                CompanionUtilConnectingActivity.class, shadowOf(dummy.get()).getNextStartedActivityForResult().intent).create();
        // Built with create() only, so no service binding has arrived; back must still finish the
        // screen at once with RESULT_CANCELED. ConsoleFlow.started is not used, because its setup
        // and idle would deliver the binding.
        connecting.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(connecting.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(connecting.get()).getResultCode());
    }

    @Test
    public void rollerImagesStartAgainAfterEachCycle() throws Exception {
        // The roller is built on the application context, with no activity.
        CompanionUtilProgressView roller = new CompanionUtilProgressView(RuntimeEnvironment.getApplication());
        roller.startAnimations();
        Animation cycle = roller.getChildAt(0).getAnimation();
        // Advancing to the start time plus one duration reaches the end of the first cycle;
        // hasEnded being false shows the animation starts over instead of stopping.
        cycle.getTransformation(cycle.getStartTime() + cycle.getDuration(), new Transformation());
        assertFalse(cycle.hasEnded());
    }

    @Test
    public void consoleInStandbyIsWokenUpEachTimeForItsUser() throws Exception {
        // The console starts in standby, so connecting must wake it before logging in.
        flow.console.standby = true;
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        flow.awaitEvent("boot2 0 [" + Console.TITLE_ID + "]");
        assertEquals(Activity.RESULT_OK, result(dummy, connecting).getError());
        assertTrue(flow.console.events.contains("wakeup"));
        // After waking and booting, the service's stored ServerData reports status 1.
        assertEquals(1, flow.service.getServerData().getStatus());

        // the caller puts it in standby, another user signs in: the list finds it again, and the
        // wake-up carries that user's account
        final List<Object> standby = new CopyOnWriteArrayList<Object>();
        // The callback may run off the main thread; CopyOnWriteArrayList lets the main thread poll
        // the list while another thread adds to it.
        flow.manager.standby(5000, new ICompanionUtilManagerOnCallbackListener() {
            public void resultCallback(Object result) {
                standby.add(result);
            }
        });
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return !standby.isEmpty();
            }
        });
        // The new account and the console's credential are both set to "other", so the next login
        // succeeds only if the new account is used.
        CompanionUtilAccount other = new CompanionUtilAccount();
        other.accountId = "2";
        other.accountName = flow.console.credential = "other";
        CompanionUtilStoreAccount.getInstance().setAccount(other);
        // Going through the list again shows the console is found after standby; the one-entry
        // wait also rules out a stale duplicate.
        dummy = connectChoosing();
        connecting = ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        flow.awaitEvent("login other 0");
        assertEquals(Activity.RESULT_OK, result(dummy, connecting).getError());
    }

    @Test
    public void eachWakeUpCarriesItsOwnCredential() throws Exception {
        flow.console.standby = true;
        CompanionUtilWakeup wakeup = new CompanionUtilWakeup("127.0.0.1", 987, flow.console.credential);
        new CompanionUtilWakeup("127.0.0.2", 987, "other");
        wakeup.start();
        flow.awaitEvent("wakeup");
        // Stopping before the assertion ends the repeated sending.
        wakeup.stop();
        assertEquals(Collections.emptyList(), flow.console.faults);
    }

    @Test
    public void loggingInToAnotherConsoleInStandbyStopsWakingTheFirst() throws Exception {
        flow.console.standby = true;
        flow.service.request(21, null);
        // Both servers share the console's port and status 2, and differ in host id, name and
        // address; each pass sends request 1 with its ServerData and then request 3, as
        // openSession does.
        for (CompanionUtilServerData server : new CompanionUtilServerData[] {
                new CompanionUtilServerData(Console.HOST_ID, Console.NAME, "127.0.0.1", flow.console.port(), 2),
                new CompanionUtilServerData("00A0C1D2E3F5", "Bedroom", "127.0.0.2", flow.console.port(), 2)}) {
            ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();
            data.put("ServerData", server);
            flow.service.request(1, data);
            flow.service.request(3, null);
            // On the second pass this matches the wake-up already logged in the first pass, so it
            // returns at once.
            flow.awaitEvent("wakeup");
        }
        // the first wake-up would send again 2 s after its first
        Thread.sleep(3000);
        // One logged wake-up after 3 s of real time shows the first console was no longer woken
        // once the second was logged in to.
        assertEquals(1, Collections.frequency(flow.console.events, "wakeup"));
    }

    @Test
    public void obstructionDialogBootsAgainOnceConfirmed() throws Exception {
        // The console reports a dialog, so the connecting screen shows a permission dialog before
        // booting.
        flow.console.obstruction = true;
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        dialog().findViewById(R.id.dialog_permission_positive).performClick();
        // Confirming boots again with the console's dialog id in place of 0.
        flow.awaitEvent("boot2 " + Console.DIALOG_ID + " [" + Console.TITLE_ID + "]");
        assertEquals(Activity.RESULT_OK, result(dummy, connecting).getError());
    }

    @Test
    public void obstructionDialogDeclinedCancelsItOnTheConsole() throws Exception {
        flow.console.obstruction = true;
        ActivityController<CompanionUtilDummyActivity> dummy = flow.connect(flow.server());
        ActivityController<CompanionUtilConnectingActivity> connecting =
                ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class);
        dialog().findViewById(R.id.dialog_permission_negative).performClick();
        // Declining sends dialog-cancel with that id, and the result's error is 0, the value of
        // Activity.RESULT_CANCELED, not RESULT_OK.
        flow.awaitEvent("dialog-cancel " + Console.DIALOG_ID);
        assertEquals(0, result(dummy, connecting).getError());
    }
}
