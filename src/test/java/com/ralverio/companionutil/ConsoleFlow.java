package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ralverio.companionutil.web.CompanionUtilAccount;
import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import standin.Console;

/**
 * Joins the companion's activities as the library does (each activity a caller starts for a
 * result is built from its intent, its result handed back) against the stand-in console on
 * 127.0.0.1, with the session service bound to a caller's manager (initial info and the console's
 * title id set), Wi-Fi up and an account signed in.
 */
final class ConsoleFlow {
    /**
     * Request code of each child built by started(), keyed by the activity object itself so equal
     * activities never collide; returnResult removes the entry. The map is static, so it is shared
     * by every flow in the process.
     */
    private static final Map<Activity, Integer> REQUEST_CODES = new IdentityHashMap<Activity, Integer>();
    final Console console;
    final CompanionUtilSessionService service;
    Activity caller;
    final CompanionUtilManager manager = new CompanionUtilManager(255);

    ConsoleFlow() throws Exception {
        this(true);
    }

    /** Without bound, no caller is made: the example binds its own. */
    ConsoleFlow(boolean bound) throws Exception {
        // the connecting and code screens' roller asks for frames for as long as it shows: frames
        // come as the clock moves on, not while the main looper idles
        ShadowChoreographer.setPaused(true);
        console = new Console();
        // Discovery goes to loopback, where the Console made above listens, matching the address
        // in server().
        CompanionUtilManager.discoveryAddress = "127.0.0.1";
        Application app = RuntimeEnvironment.getApplication();
        // The active network is a connected Wi-Fi one for every flow, bound or not.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Robolectric does not start bound services: hand it the binder the service returns.
        service = Robolectric.setupService(CompanionUtilSessionService.class);
        // Registered before bindService2 below, so that bind gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CompanionUtilSessionService.class), service.onBind(new Intent()));
        // the build's manifest names no version; an installed app has one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        CompanionUtilStoreInitialInfo.getInstance().initialize();
        if (bound) {
            // A plain activity acts as the calling app; started() reads the activities launched
            // from it for a result.
            caller = Robolectric.setupActivity(Activity.class);
            manager.bindService2(caller, null, null);
            // The bind is delivered through the main looper; idling first lets it complete before
            // the initial info and title ids are set.
            idle();
            CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
            info.setClientName("example");
            manager.setInitialInfo(info);
            manager.setTitleIds(Collections.singletonList(Console.TITLE_ID));
        }
        // Token and account are stored in either mode, so every flow starts signed in.
        CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
        token.accessToken = "token";
        CompanionUtilStoreToken.getInstance().setToken(token);
        CompanionUtilAccount account = new CompanionUtilAccount();
        account.accountId = "1";
        // The account name is the console's own credential value.
        account.accountName = console.credential;
        CompanionUtilStoreAccount.getInstance().setAccount(account);
    }

    CompanionUtilServerData server() {
        return new CompanionUtilServerData(Console.HOST_ID, Console.NAME, "127.0.0.1", console.port(), 1);
    }

    /** The connect flow of a caller: the manager's connect starts the trampoline activity. */
    ActivityController<CompanionUtilDummyActivity> connect(CompanionUtilServerData server) throws Exception {
        manager.connect(server);
        return started(caller, CompanionUtilDummyActivity.class);
    }

    /** The manager's reading of the result the trampoline activity hands the caller. */
    CompanionUtilServerData result(ActivityController<CompanionUtilDummyActivity> dummy) {
        // The result code and intent are read from the trampoline's shadow, as if the caller
        // received them with request code 255 + 256 = 511.
        return (CompanionUtilServerData) manager.getResult(255 + 256, shadowOf(dummy.get()).getResultCode(),
                shadowOf(dummy.get()).getResultIntent());
    }

    /** Chooses the console and logs in through the service commands, as the connecting screen does. */
    void openSession() throws Exception {
        // ConcurrentHashMap refuses null values, so server() must not return null here.
        ConcurrentHashMap<String, Object> server = new ConcurrentHashMap<String, Object>();
        server.put("ServerData", server());
        service.request(1, server);
        service.request(3, null);
        // Returns only once the console recorded the login, or fails after 30 s listing its events
        // and faults.
        awaitEvent("login player 0");
    }

    /** Runs the main looper while the session threads work, its clock along with the real one, until done (at most 30 s). */
    static void await(Callable<Boolean> done) throws Exception {
        // 600 rounds of 50 ms on the looper clock and 50 ms of real sleep: at most 30 s of each.
        // done is checked after every idle, so even an already true condition costs one 50 ms
        // step.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        // awaitEvent catches this to add the console's events and faults to the message.
        throw new AssertionError("timed out");
    }

    /** Runs the main looper through what is due and one frame. */
    static void idle() {
        // The choreographer is paused, so frames come only as the clock moves: idling for one
        // frame delay runs the due tasks and exactly one frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** Builds the activity that parent started for a result; it must be of the given type. */
    static <T extends Activity> ActivityController<T> started(Activity parent, Class<T> type) {
        // Null when parent started nothing for a result; the next line then throws instead of
        // asserting.
        ShadowActivity.IntentForResult next = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        // Built from the parent's intent, so the child sees the extras it was started with;
        // setup() runs it through create, start and resume.
        ActivityController<T> child = Robolectric.buildActivity(type, next.intent).setup();
        // Kept so returnResult can pass the same code back to the parent.
        REQUEST_CODES.put(child.get(), next.requestCode);
        idle();
        return child;
    }

    /** Waits for the child to finish, then hands its result to the parent that started it. */
    static void returnResult(Activity parent, final ActivityController<? extends Activity> child) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return child.get().isFinishing();
            }
        });
        // The shadow keeps the result code and intent, so they are still readable after destroy.
        child.pause().stop().destroy();
        // Unboxing a null code throws, so only children built by started() can be returned, and
        // each only once.
        shadowOf(parent).callOnActivityResult(REQUEST_CODES.remove(child.get()), shadowOf(child.get()).getResultCode(),
                shadowOf(child.get()).getResultIntent());
        idle();
    }

    void awaitEvent(final String event) throws Exception {
        try {
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return console.events.contains(event);
                }
            });
        } catch (AssertionError e) {
            // The console's events and faults show what came instead of the awaited event.
            throw new AssertionError("no " + event + " in " + console.events + ", faults " + console.faults);
        }
    }

    void close() throws Exception {
        // Sent before the console closes so it sees the session end; faults are checked after
        // close so faults at the end count too.
        service.request(5, null);
        service.request(22, null);
        console.close();
        assertEquals(Collections.emptyList(), console.faults);
    }
}
