package com.ralverio.companionutil;

import static com.ralverio.companionutil.CompanionUtilSigninTest.BASE;
import static com.ralverio.companionutil.CompanionUtilSigninTest.browse;
import static com.ralverio.companionutil.CompanionUtilSigninTest.next;
import static com.ralverio.companionutil.CompanionUtilSigninTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.SigninService;

/** Authorization (request codes 265-267) through CompanionUtilDummyActivity to the two Authorize screens. */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilAuthorizeTest {
    final CompanionUtilManager manager = new CompanionUtilManager(BASE);
    SigninService service;
    Application app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        service = CompanionUtilSigninTest.serve();
        app = RuntimeEnvironment.getApplication();
        host = CompanionUtilSigninTest.bind(app, manager);
    }

    @After
    public void tearDown() {
        CompanionUtilSigninTest.stop(service);
    }

    /** Starts the request as the app would, runs the screens and the form; the finished screen. */
    private Activity authorize(int requestCode) throws Exception {
        host.startActivityForResult(new Intent(host, CompanionUtilDummyActivity.class)
                .putExtra("request_code", requestCode), BASE + requestCode);
        next(app);                       // CompanionUtilDummyActivity
        Activity screen = next(app);
        browse(app);
        return screen;
    }

    /** The code the AuthorizationCodeData holds (it has no getter). */
    private static String authCode(Object data) throws Exception {
        Field field = CompanionUtilAuthorizationCodeData.class.getDeclaredField("authCode");
        field.setAccessible(true);
        return (String) field.get(data);
    }

    @Test
    public void authorizeGivesTheCode() throws Exception {
        Activity screen = authorize(265);
        assertTrue(screen instanceof CompanionUtilAuthorizeActivity);
        assertTrue(authCode(result(manager, 265, screen)).startsWith("code-"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void authorizeAsAnotherUserDropsTheSigninFirst() throws Exception {
        CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
        token.accessToken = "old";
        CompanionUtilStoreToken.getInstance().setToken(token);
        Activity screen = authorize(266);
        assertTrue(authCode(result(manager, 266, screen)).startsWith("code-"));
        assertEquals("login", service.lastRequest.get("prompt"));
        assertFalse(CompanionUtilStoreToken.getInstance().hasToken());
    }

    @Test
    public void authorizeTransparentGivesTheCode() throws Exception {
        Activity screen = authorize(267);
        assertTrue(screen instanceof CompanionUtilAuthorizeTransparentActivity);
        assertTrue(authCode(result(manager, 267, screen)).startsWith("code-"));
    }
}
