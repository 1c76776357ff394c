package com.ralverio.companionutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.Console;

/**
 * README's example (no Test suffix, so `mvn test` skips it): a caller connects to the stand-in
 * console as an application does, and prints the ServerData result.
 * Run with: mvn -q test -Dtest=ConnectExample
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectExample {
    @Test
    public void connect() throws Exception {
        // the stand-in console on 127.0.0.1, the session service, Wi-Fi, an account signed in
        ConsoleFlow flow = new ConsoleFlow(false);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // 255 is the request code base. The connect result is read below under 255 + 256.
        CompanionUtilManager manager = new CompanionUtilManager(255);
        manager.bindService2(caller, null, null);
        // Let the service binding arrive before the initial info and title ids are set.
        ConsoleFlow.idle();
        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientName("example");
        manager.setInitialInfo(info);
        manager.setTitleIds(Collections.singletonList(Console.TITLE_ID));

        // operation 256: connect and boot, its result to the caller's onActivityResult
        manager.connect(null);
        // The dummy trampoline is started first, and it starts the console list for result.
        ActivityController<CompanionUtilDummyActivity> dummy = ConsoleFlow.started(caller, CompanionUtilDummyActivity.class);
        // the console list: the user picks the first console found
        ActivityController<CompanionUtilDiscoveryActivity> discovery =
                ConsoleFlow.started(dummy.get(), CompanionUtilDiscoveryActivity.class);
        final ListView list = (ListView) ((ViewGroup) discovery.get().findViewById(android.R.id.content)).getChildAt(0);
        // Discovery finds consoles asynchronously, so wait for at least one entry before clicking
        // position 0.
        ConsoleFlow.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        list.performItemClick(null, 0, 0);
        // The list's result goes to the dummy screen, which then starts the connecting screen.
        ConsoleFlow.returnResult(dummy.get(), discovery);
        // connecting, log in and boot
        ConsoleFlow.returnResult(dummy.get(), ConsoleFlow.started(dummy.get(), CompanionUtilConnectingActivity.class));

        CompanionUtilServerData server = (CompanionUtilServerData) manager.getResult(255 + 256,
                shadowOf(dummy.get()).getResultCode(), shadowOf(dummy.get()).getResultIntent());
        // String.valueOf prints "null" for a missing running-app name instead of throwing, and
        // trim drops its padding.
        System.out.println("ServerData: error=" + server.getError() + " name=" + server.getName()
                + " address=" + server.getAddress() + " port=" + server.getPort() + " status=" + server.getStatus()
                + " runningApp=" + String.valueOf(server.getRunningAppName()).trim() + " titleId=" + server.getNpTitleId());
        flow.close();
    }
}
