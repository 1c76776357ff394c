/*
 * Runs CompanionUtilOAuthClient's browser sign-in against a SigninService whose authorize URL is
 * placed in the sso.authorize.url system property. BrowserActivity is registered for the app's
 * package so that the client can start it. callback collects each AccountManagerFuture, and
 * awaitResult reads the earliest one into a CompanionUtilNpAccountManagerResult. The tests open
 * the form the client started and go through it with Browser, then check the tokens, digest,
 * expiry and query the service saw, along with the cancel, error-redirect and no-browser outcomes.
 * Both exception callbacks rethrow as AssertionError, so any exception reported through them fails
 * the test.
 */
package com.ralverio.companionutil.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.ralverio.companionutil.CompanionUtilAuthorizeExceptionCallback;
import com.ralverio.companionutil.CompanionUtilSigninExceptionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.Browser;
import standin.SigninService;

/** Sign-in through the browser route as the sign-in screens drive CompanionUtilOAuthClient. */
@RunWith(RobolectricTestRunner.class)
public class CompanionUtilOAuthClientTest {
    /**
     * The client is one shared instance, so tearDown releases it after each test before the next
     * one calls initialize.
     */
    private final CompanionUtilOAuthClient client = CompanionUtilOAuthClient.INSTANCE;
    /**
     * Filled in arrival order by callback, and emptied from the front by awaitResult.
     */
    private final List<AccountManagerFuture<Bundle>> futures = new ArrayList<AccountManagerFuture<Bundle>>();
    private final AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            futures.add(future);
        }
    };
    private final CompanionUtilSigninExceptionCallback exceptionCallback = new CompanionUtilSigninExceptionCallback() {
        @Override
        public void onException(Exception e) {
            throw new AssertionError(e);
        }
    };
    private SigninService service;
    private Application app;

    @Before
    public void setUp() throws Exception {
        service = new SigninService();
        System.setProperty("sso.authorize.url", service.authorizeUrl());
        app = RuntimeEnvironment.getApplication();
        // The app's declared BrowserActivity, whichever subclass the build holds.
        ActivityInfo info = new ActivityInfo();
        info.name = BrowserActivity.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        client.initialize(app, null, null, 1);
        // prepare is given a fully set-up activity, and the first test then finds the SSO type is
        // WEB_BROWSER.
        client.prepare(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        client.release();
        service.stop();
        System.clearProperty("sso.authorize.url");
    }

    private CompanionUtilNpAccountManagerResult awaitResult() throws Exception {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds. If no
        // future came, futures.remove(0) throws IndexOutOfBoundsException and the test fails.
        for (int i = 0; i < 1000 && futures.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();
        result.readResult(futures.remove(0));
        return result;
    }

    private ActivityController<Activity> openForm() throws Exception {
        return Browser.start(Browser.nextStarted(app));
    }

    @Test
    public void signinShowsTheFormOnceThenAnswersFromTheTokenStore() throws Exception {
        assertEquals(SsoType.WEB_BROWSER, client.getSsoType());
        client.signin("client-1", "scope-1", callback, exceptionCallback);
        // The first sign-in gives a result that carries an intent, and the second is the one whose
        // form is opened and browsed.
        assertTrue(awaitResult().hasIntent());

        client.signin("client-1", "scope-1", callback, exceptionCallback);
        ActivityController<Activity> form = openForm();
        Browser.browse(app, form);
        CompanionUtilNpAccountManagerResult result = awaitResult();
        assertFalse(result.isFailure());
        assertTrue(result.getAccessToken().startsWith("token-"));
        // The id token is "id-" followed by the access token, and the expiration date parses as an
        // integer above 3500.
        assertEquals("id-" + result.getAccessToken(), result.getIdToken());
        assertEquals("digest-1", result.getDigest());
        assertTrue(Integer.parseInt(result.getExpirationDate()) > 3500);
        assertEquals(app.getPackageName() + ".scecompcall://redirect", service.lastRequest.get("redirect_uri"));
        assertEquals("client-1", service.lastRequest.get("client_id"));
        assertTrue(form.get().isFinishing());

        client.signin("client-1", "scope-1", callback, exceptionCallback);
        // The third sign-in returns the same access token without starting any activity.
        assertEquals(result.getAccessToken(), awaitResult().getAccessToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backInTheFormCancels() throws Exception {
        client.signinAsAnotherUser("client-1", "scope-1", callback, exceptionCallback);
        // Pressing back in the form gives a canceled result, not a failure.
        openForm().get().onBackPressed();
        assertTrue(awaitResult().isCanceled());
    }

    @Test
    public void errorRedirectIsAFailureWithItsStatus() throws Exception {
        // The service redirects with this error, which the result reports as a failure with
        // isServiceUnavailable. signinAsAnotherUser sends prompt=login.
        service.error = "temporarily_unavailable";
        client.signinAsAnotherUser("client-1", "scope-1", callback, exceptionCallback);
        Browser.browse(app, openForm());
        CompanionUtilNpAccountManagerResult result = awaitResult();
        assertTrue(result.isFailure());
        assertTrue(result.isServiceUnavailable());
        assertEquals("login", service.lastRequest.get("prompt"));
    }

    @Test
    public void aPhoneWithoutBrowserFailsWithItsReason() throws Exception {
        // checkActivities(true) makes startActivity fail for intents that nothing resolves.
        // BrowserActivity is registered, so the form still opens, and it then fails with
        // REASON_NO_BROWSER.
        shadowOf(app).checkActivities(true);
        client.signinAsAnotherUser("client-1", "scope-1", callback, exceptionCallback);
        openForm();
        CompanionUtilNpAccountManagerResult result = awaitResult();
        assertTrue(result.isFailure());
        assertEquals(BrowserActivity.REASON_NO_BROWSER, result.getReasonCode());
    }

    @Test
    public void authorizeAnswersTheCodeForTheAuthInfo() throws Exception {
        // The client_id, scope, redirect_uri and service_entity entries go to the service. Each
        // entry of the extra_queries bundle is sent as its own query parameter, as the "extra"
        // check shows.
        Bundle authInfo = new Bundle();
        authInfo.putString("client_id", "client-2");
        authInfo.putString("scope", "scope-2");
        authInfo.putString("redirect_uri", "app.scecompcall://redirect");
        authInfo.putString("service_entity", "entity");
        Bundle extraQueries = new Bundle();
        extraQueries.putString("extra", "value");
        authInfo.putBundle("extra_queries", extraQueries);
        client.authorize(authInfo, callback, new CompanionUtilAuthorizeExceptionCallback() {
            @Override
            public void onException(Exception e) {
                throw new AssertionError(e);
            }
        });
        Browser.browse(app, openForm());
        CompanionUtilNpAccountManagerResult result = awaitResult();
        // authorize asks with response_type "code", and its auth token starts with "code-".
        assertTrue(result.getAuthToken().startsWith("code-"));
        assertEquals("digest-1", result.getDigest());
        assertEquals("code", service.lastRequest.get("response_type"));
        assertEquals("entity", service.lastRequest.get("service_entity"));
        assertEquals("value", service.lastRequest.get("extra"));
    }
}
