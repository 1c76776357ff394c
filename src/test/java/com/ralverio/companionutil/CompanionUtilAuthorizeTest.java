/*
 * Runs CompanionUtilManager's three authorization calls end to end under Robolectric, reusing the
 * helpers of CompanionUtilSigninTest. Each test binds the manager, starts a call, steps through
 * CompanionUtilDummyActivity to the authorize screen, and lets the browser deliver SigninService's
 * redirect. It then reads the screen's result with getResult. The service records its last
 * request, so tests can check the redirect_uri and prompt parameters, and its error fields make it
 * refuse.
 */
package com.ralverio.companionutil;

import static com.ralverio.companionutil.CompanionUtilSigninTest.BASE;
import static com.ralverio.companionutil.CompanionUtilSigninTest.browse;
import static com.ralverio.companionutil.CompanionUtilSigninTest.clickOk;
import static com.ralverio.companionutil.CompanionUtilSigninTest.next;
import static com.ralverio.companionutil.CompanionUtilSigninTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SigninService;

/** Authorization (the manager's calls, request codes 265-267) through CompanionUtilDummyActivity to the two Authorize screens. */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilAuthorizeTest {
    /**
     * Built with CompanionUtilSigninTest.BASE because the shared result helper adds that same base
     * to the operation number before calling getResult.
     */
    final CompanionUtilManager manager = new CompanionUtilManager(BASE);
    SigninService service;
    Application app;

    @Before
    public void setUp() throws Exception {
        service = CompanionUtilSigninTest.serve();
        app = RuntimeEnvironment.getApplication();
        CompanionUtilSigninTest.bind(app, manager);
    }

    @After
    public void tearDown() {
        CompanionUtilSigninTest.stop(service);
    }

    /** Runs the screens the manager's call started, and the form; the finished screen. */
    private Activity authorize() throws Exception {
        next(app);                       // CompanionUtilDummyActivity
        Activity screen = next(app);
        browse(app);
        return screen;
    }

    /** The code the manager reads from the screen's result. */
    private String authCode(int operation, Activity screen) throws Exception {
        CompanionUtilAuthorizationCodeData data = (CompanionUtilAuthorizationCodeData) result(manager, operation, screen);
        // the redirect the manifest's filter takes: the package's, as a sign-in's
        assertEquals(app.getPackageName() + ".scecompcall://redirect", service.lastRequest.get("redirect_uri"));
        return data.getAuthCode();
    }

    @Test
    public void authorizeGivesTheCode() throws Exception {
        manager.authorize();
        Activity screen = authorize();
        assertTrue(screen instanceof CompanionUtilAuthorizeActivity);
        assertTrue(authCode(265, screen).startsWith("code-"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void authorizeAsAnotherUserDropsTheSigninFirst() throws Exception {
        CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
        token.accessToken = "old";
        // A token is stored first so the test can show that authorizeAsAnotherUser removes it. The
        // same call also sends prompt=login to the service.
        CompanionUtilStoreToken.getInstance().setToken(token);
        manager.authorizeAsAnotherUser();
        Activity screen = authorize();
        assertTrue(authCode(266, screen).startsWith("code-"));
        assertEquals("login", service.lastRequest.get("prompt"));
        assertFalse(CompanionUtilStoreToken.getInstance().hasToken());
    }

    @Test
    public void refusedAuthorizeTellsWhy() throws Exception {
        // The error code is given as the string "4" and comes back inside the detail code asserted
        // below.
        service.error = "access_denied";
        service.errorCode = "4";
        manager.authorize();
        Activity screen = authorize();
        // The refusal shows an error dialog, which must be dismissed before the screen finishes
        // and its result can be read.
        clickOk();
        CompanionUtilAuthorizationCodeData data = (CompanionUtilAuthorizationCodeData) result(manager, 265, screen);
        assertEquals(3, data.getResultCode());
        assertEquals(-2131227647, data.getErrorCode());   // the authorize screen's own
        assertEquals(0x82000004, data.getDetailCode());   // the refusal's error code 4
    }

    @Test
    public void authorizeTransparentGivesTheCode() throws Exception {
        manager.authorizeTransparent(1);
        Activity screen = authorize();
        // The transparent call lands on its own screen class but reads its code the same way,
        // under operation 267.
        assertTrue(screen instanceof CompanionUtilAuthorizeTransparentActivity);
        assertTrue(authCode(267, screen).startsWith("code-"));
    }
}
