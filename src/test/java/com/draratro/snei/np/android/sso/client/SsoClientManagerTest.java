/*
 * Checks under Robolectric how SsoClientManager picks its route from two specs, account manager
 * first and web browser second. A first manager, with only BrowserActivity registered, takes the
 * browser route. installAccountApp then installs a signed package and broadcasts its addition,
 * after which that first manager's listener hears exactly one INSTANCE_INVALIDATED. A new manager,
 * given GET_ACCOUNTS, takes the account-manager route, and its sign-in must end in an
 * AuthenticatorException whose message contains "not available".
 */
package com.draratro.snei.np.android.sso.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Route choice: the account-manager app, once installed, takes over from the browser. */
@RunWith(RobolectricTestRunner.class)
public class SsoClientManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event types received, in order, by the listener of every manager built by prepared(). Both
     * managers of a test share this list.
     */
    private final List<Object> heard = new ArrayList<Object>();
    /**
     * The account-manager spec carries 3, the same number the installed package puts in both of
     * its metadata versions. The browser spec has no name and 0.
     */
    private final List<SsoSpec> specs = Arrays.asList(new SsoSpec(SsoType.ACCOUNT_MANAGER, "npam", 3),
            new SsoSpec(SsoType.WEB_BROWSER, null, 0));

    @After
    public void tearDown() {
        // installAccountApp sets the attribute through a static call, and it would outlive the
        // test, so it is reset after each one.
        SsoClientConfiguration.setAttribute(null);
    }

    private SsoClientManager prepared() throws Exception {
        SsoClientManager manager = new SsoClientManager(app, specs, new OnExternalSsoEventListener() {
            @Override
            public void onSsoEvent(SsoClientManager.SsoEventType type, Bundle data) {
                heard.add(type);
            }
        }, null);
        // Each call builds and prepares a new manager, so the second call in a test sees the
        // package installed after the first call.
        manager.prepare();
        return manager;
    }

    /** Installs "provider.app" as the trusted account app (the attribute names it) and broadcasts it. */
    public static void installAccountApp(Application app) throws Exception {
        final byte[] certificate = {1, 2, 3};
        final StringBuilder sha1 = new StringBuilder();
        // The trusted signature is the SHA-1 of the same bytes given to the installed Signature,
        // written as uppercase hex with two digits per byte. The 20 digest bytes therefore give a
        // 40-character string.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            sha1.append(String.format("%02X", b));
        }
        SsoClientConfiguration.setAttribute(new SsoClientAttribute() {
            @Override
            public String getPackageName() {
                return "provider.app";
            }

            @Override
            public Set<String> getTrustedSignatures() {
                return Collections.singleton(sha1.toString());
            }
        });
        PackageInfo provider = new PackageInfo();
        provider.packageName = "provider.app";
        provider.versionName = "3.0";
        provider.signatures = new Signature[] {new Signature(certificate)};
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = "provider.app";
        provider.applicationInfo.metaData = new Bundle();
        provider.applicationInfo.metaData.putInt("protocolVersion", 3);
        provider.applicationInfo.metaData.putInt("capabilityVersion", 3);
        shadowOf(app.getPackageManager()).installPackage(provider);
        // The broadcast is only queued here; the test idles the main looper afterwards to deliver
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:provider.app")));
    }

    @Test
    public void installingTheAccountAppInvalidatesTheBrowserRouteAndItsRouteAnswersNotAvailable() throws Exception {
        ActivityInfo browser = new ActivityInfo();
        browser.name = BrowserActivity.class.getName();
        browser.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateActivity(browser);
        assertEquals(SsoType.WEB_BROWSER, prepared().getSsoType());

        installAccountApp(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(SsoClientManager.SsoEventType.INSTANCE_INVALIDATED), heard);

        shadowOf(app).grantPermissions("android.permission.GET_ACCOUNTS");
        SsoClientManager manager = prepared();
        assertEquals(SsoType.ACCOUNT_MANAGER, manager.getSsoType());
        final List<AccountManagerFuture<Bundle>> futures = new ArrayList<AccountManagerFuture<Bundle>>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.signIn(activity, "client", "scope", new Bundle(), new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                futures.add(future);
            }
        });
        // Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so a
        // callback posted to it can run.
        for (int i = 0; i < 500 && futures.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Any normal result fails the test through the AssertionError. Only an
        // AuthenticatorException whose message contains "not available" lets it pass.
        try {
            futures.get(0).getResult();
            throw new AssertionError("answered");
        } catch (AuthenticatorException e) {
            assertTrue(e.getMessage().contains("not available"));
        }
    }
}
