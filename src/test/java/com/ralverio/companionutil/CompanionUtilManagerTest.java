/*
 * Checks CompanionUtilManager's bind lifecycle and its result decoding, with 255 as the base added
 * to each operation number. Binding to the session service reports -1 once through the callback.
 * Initial info can be set only once while bound, and after unbindService2 starts
 * CompanionUtilDummyActivity with request code 260, it cannot be set at all. getResult returns a
 * typed object per operation, with error 100 when no result data comes back.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanionUtilManagerTest {
    /**
     * Every request code here is offset from 255; for example, 255 + 256 asks for the operation
     * that yields CompanionUtilServerData.
     */
    private final CompanionUtilManager manager = new CompanionUtilManager(255);

    @Before
    public void clearStores() {
        // The initial-info store is reached through getInstance and keeps its state across tests.
        // It is reset before each test so that the first setInitialInfo does not meet info left
        // behind by an earlier one.
        CompanionUtilStoreInitialInfo.getInstance().initialize();
    }

    @Test
    public void bindSetInitialInfoOnceAndUnbind() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Robolectric does not start bound services: hand it the binder the service returns.
        CompanionUtilSessionService service = Robolectric.setupService(CompanionUtilSessionService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, CompanionUtilSessionService.class), service.onBind(new Intent()));

        final List<Object> results = new ArrayList<>();
        manager.bindService2(activity, null, new ICompanionUtilManagerOnCallbackListener() {
            @Override
            public void resultCallback(Object data) {
                results.add(data);
            }
        });
        // The callback is checked only after idling the main looper, which gives the binding the
        // chance to complete. By then the callback has fired once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(-1, results.get(0));

        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientName("client");
        manager.setInitialInfo(info);
        try {
            manager.setInitialInfo(info);
            fail();
        } catch (CompanionUtilInitialInfoException e) {
            assertEquals(1, e.getError());
        }

        manager.unbindService2();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanionUtilDummyActivity.class.getName(), started.getComponent().getClassName());
        // The unbind is carried out by starting an activity, identified by request code 260 in its
        // extras.
        assertEquals(260, started.getIntExtra("request_code", 0));
        try {
            manager.setInitialInfo(info);
            fail();
        } catch (CompanionUtilException expected) {
            // not bound any more
        }
    }

    @Test
    public void getResultGivesEachOperationItsTypeAndCapsTheRest() {
        assertEquals(100, ((CompanionUtilServerData) manager.getResult(255 + 256, 0, null)).getError());
        assertEquals(100, ((CompanionUtilRemoteOskData) manager.getResult(255 + 257, 0, null)).getError());
        for (int op = 261; op <= 264; op++) {
            assertEquals(100, ((CompanionUtilSigninData) manager.getResult(255 + op, 0, null)).getError());
        }
        for (int op = 265; op <= 267; op++) {
            assertNotNull((CompanionUtilAuthorizationCodeData) manager.getResult(255 + op, 0, null));
        }
        CompanionUtilServerData server = new CompanionUtilServerData("g", "n", "127.0.0.1", 9295);
        server.setError(-1);
        // With result code -1 and a ServerData extra, getResult returns an object carrying that
        // extra's own values: name n and error -1.
        Object got = manager.getResult(255 + 256, -1, new Intent().putExtra("ServerData", server));
        assertEquals("n", ((CompanionUtilServerData) got).getName());
        assertEquals(-1, ((CompanionUtilServerData) got).getError());
        // For operation 260 the result code itself comes back: -1 stays -1, while 150 comes back
        // as 100.
        assertEquals(100, manager.getResult(255 + 260, 150, null));
        assertEquals(-1, manager.getResult(255 + 260, -1, null));
    }
}
