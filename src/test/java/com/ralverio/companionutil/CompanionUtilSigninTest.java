/*
 * Runs the sign-in calls of CompanionUtilManager through its screens under Robolectric against
 * SigninService, whose authorize and account URLs are handed over through system properties. setUp
 * starts the service and binds the manager to CompanionUtilSessionService with initial info set.
 * Each test then starts a call, advances screen by screen with next, lets browse deliver the
 * form's redirect, and decodes the finished screen with result. The static helpers are shared with
 * CompanionUtilAuthorizeTest.
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Browser;
import standin.SigninService;

/** The sign-in ways of CompanionUtilManager, through its screens, the browser route and the account fetch. */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilSigninTest {
    /**
     * Base request code for the manager. result adds it to each operation number; for example,
     * signinTransparent is read as 1000 + 263.
     */
    static final int BASE = 1000;
    final CompanionUtilManager manager = new CompanionUtilManager(BASE);
    SigninService service;
    Application app;

    @Before
    public void setUp() throws Exception {
        service = serve();
        app = RuntimeEnvironment.getApplication();
        bind(app, manager);
    }

    @After
    public void tearDown() {
        stop(service);
    }

    /** Starts the stand-in service and points the settings at it. */
    public static SigninService serve() throws Exception {
        SigninService service = new SigninService();
        // Set before any sign-in starts so the calls reach this service's URLs; stop clears them
        // again.
        System.setProperty("sso.authorize.url", service.authorizeUrl());
        System.setProperty("companionutil.account.url", service.accountUrl());
        return service;
    }

    /** Stops it, and forgets the signed-in token and account (process-wide) for later tests. */
    public static void stop(SigninService service) {
        CompanionUtilOAuthClient.INSTANCE.release();
        CompanionUtilStoreToken.getInstance().clearToken();
        CompanionUtilStoreAccount.getInstance().clear();
        service.stop();
        System.clearProperty("sso.authorize.url");
        System.clearProperty("companionutil.account.url");
    }

    /** Binds the manager to the session service and sets the initial info, as the app does. */
    static Activity bind(Application app, CompanionUtilManager manager) {
        // The stores are reset before binding because setInitialInfo succeeds only once per stored
        // state; CompanionUtilManagerTest shows error 1 on a second set.
        CompanionUtilStoreInitialInfo.getInstance().initialize();
        CompanionUtilStoreToken.getInstance().clearToken();
        CompanionUtilStoreAccount.getInstance().clear();
        Activity host = Robolectric.setupActivity(Activity.class);
        CompanionUtilSessionService session = Robolectric.setupService(CompanionUtilSessionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CompanionUtilSessionService.class), session.onBind(new Intent()));
        // No callback is needed here. Idling the main looper afterwards lets the binding complete
        // before setInitialInfo, which fails when the manager is not bound.
        manager.bindService2(host, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientName("client");
        info.setAppId("app");
        manager.setInitialInfo(info);
        return host;
    }

    /** Starts the next screen the running ones start. */
    public static Activity next(Application app) throws Exception {
        return Browser.start(Browser.nextStarted(app)).get();
    }

    /** Opens the form the sign-in screen starts and lets the browser deliver the redirect. */
    public static void browse(Application app) throws Exception {
        Browser.browse(app, Browser.start(Browser.nextStarted(app)));
    }

    /** Waits up to 10 s for the screen to finish, then gives the manager's reading of its result. */
    static Object result(CompanionUtilManager manager, int operation, Activity screen) throws Exception {
        // Alternates idling the main looper with 10 ms sleeps, since the screen may finish only
        // after work from other threads is posted back to the main thread. The assertion below
        // fails the test if 1000 rounds were not enough.
        for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        // The screen's own result code and Intent are handed to getResult, as the host activity
        // would receive them.
        return manager.getResult(BASE + operation, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Presses OK in the error dialog, waiting up to 10 s for it. */
    static void clickOk() throws InterruptedException {
        // Polls for the latest dialog the same way before pressing its positive button.
        for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void signinTransparentShowsTheFormWhenNeeded() throws Exception {
        // signinTransparent is operation 263. bind cleared the token store, so the transparent
        // screen needs a form and starts CompanionUtilSigninActivity, whose browser form delivers
        // the token.
        manager.signinTransparent(1);
        next(app);                       // CompanionUtilDummyActivity
        next(app);                       // CompanionUtilSigninTransparentActivity: a form is needed
        Activity signin = next(app);     // CompanionUtilSigninActivity
        browse(app);
        CompanionUtilSigninData data = (CompanionUtilSigninData) result(manager, 263, signin);
        // On success the error field holds RESULT_OK, which is -1, not zero.
        assertEquals(Activity.RESULT_OK, data.getError());
        assertTrue(manager.getAccessToken().startsWith("token-"));
        // SigninService issues the id token as "id-" plus the access token, so this check ties the
        // stored token to the one the manager returns.
        assertEquals("id-" + manager.getAccessToken(), CompanionUtilStoreToken.getInstance().getToken().idToken);
    }

    @Test
    public void signinAsAnotherUserThenWithoutFormFromTheStoredToken() throws Exception {
        // These are what the service reports for the account. The asserts below find digest-2
        // stored as the account name and 2 as its id.
        service.digest = "digest-2";
        service.accountId = "2";
        manager.signinAsAnotherUser();
        next(app);
        Activity signin = next(app);     // CompanionUtilSigninActivity
        browse(app);
        assertEquals(Activity.RESULT_OK, ((CompanionUtilSigninData) result(manager, 262, signin)).getError());
        assertEquals("login", service.lastRequest.get("prompt"));
        assertEquals("2", CompanionUtilStoreAccount.getInstance().getAccountId());   // the account that signed in
        assertEquals("digest-2", CompanionUtilStoreAccount.getInstance().getAccountName());
        String token = manager.getAccessToken();

        // Operation 264 now finishes on the transparent screen without any form, and the access
        // token is the one stored by the first sign-in.
        manager.signinTransparentWithoutForm(1);
        next(app);
        Activity transparent = next(app);
        assertEquals(Activity.RESULT_OK, ((CompanionUtilSigninData) result(manager, 264, transparent)).getError());
        assertEquals(token, manager.getAccessToken());
    }

    @Test
    public void withoutFormEndsWith7WhenAFormIsNeeded() throws Exception {
        // bind cleared the token store, so a form would be needed. The call ends with error 7 and
        // the given detail error, and no token is stored.
        manager.signinTransparentWithoutForm(1);
        next(app);
        CompanionUtilSigninData data = (CompanionUtilSigninData) result(manager, 264, next(app));
        assertEquals(7, data.getError());
        assertEquals(-2131228159, data.getDetailError());
        assertFalse(CompanionUtilStoreToken.getInstance().hasToken());
    }

    @Test
    public void noNetworkEndsWith3AfterTheDialog() throws Exception {
        // With no active network, the dummy screen shows the dialog itself, so its result is read
        // from that screen rather than a later one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.signinTransparent(1);
        Activity dummy = next(app);
        clickOk();
        CompanionUtilSigninData data = (CompanionUtilSigninData) result(manager, 263, dummy);
        assertEquals(3, data.getError());
        assertEquals(-2131228671, data.getDetailError());
    }

    @Test
    public void refusedAccountFetchEndsWith3AndStoresNothing() throws Exception {
        // A second SigninService that issued no token takes over the account URL, so fetching the
        // account with the first service's token is refused.
        SigninService other = new SigninService();  // issued no token
        System.setProperty("companionutil.account.url", other.accountUrl());
        try {
            manager.signinAsAnotherUser();
            next(app);
            Activity signin = next(app);
            browse(app);
            clickOk();
            CompanionUtilSigninData data = (CompanionUtilSigninData) result(manager, 262, signin);
            assertEquals(3, data.getError());
            assertEquals(-2131227903, data.getDetailError());
            assertEquals(0x82e00002, data.getPsnError());   // the refusal's error code 2
            assertFalse(CompanionUtilStoreToken.getInstance().hasToken());
        } finally {
            // tearDown stops only the first service, so this one is stopped here.
            other.stop();
        }
    }

    @Test
    public void backInTheBrowserCancels() throws Exception {
        manager.signinAsAnotherUser();
        next(app);
        Activity signin = next(app);
        // Pressing back in the browser screen makes the sign-in screen finish with
        // RESULT_CANCELED, which is 0, in the error field.
        next(app).onBackPressed();       // CompanionUtilBrowserActivity
        assertEquals(Activity.RESULT_CANCELED, ((CompanionUtilSigninData) result(manager, 262, signin)).getError());
    }
}
