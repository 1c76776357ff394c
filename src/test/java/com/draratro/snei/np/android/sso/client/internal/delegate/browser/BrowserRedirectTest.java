/*
 * Feeds redirect URIs through BrowserActivity.parseRedirect into a Bundle of their parameters. It
 * then checks how BrowserDelegate.toResult turns that Bundle into a success result for the token
 * and code flows, and how ErrorBundles.toBundle turns error parameters into a failure bundle.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.internal.util.ErrorBundles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a redirect becomes the result bundle the companion reads. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRedirectTest {

    private static Bundle redirect(String uri) {
        return BrowserActivity.parseRedirect(Uri.parse(uri));
    }

    @Test
    public void tokenComesFromTheFragmentWithItsExpiry() {
        long before = System.currentTimeMillis();
        // Parameters come from both the query and the fragment, and %2B in the fragment decodes to
        // "+". With expires_in=60 the SRQ value is at least the start time plus 60 × 1000 = 60000
        // ms; without expires_in no SRQ key is written.
        Bundle result = BrowserDelegate.toResult(
                redirect("app.scecompcall://redirect?x=1#access_token=a%2Bb&expires_in=60&id_token=i&digest=d"), "token");
        assertTrue(result.getBoolean("booleanResult"));
        assertEquals("a+b", result.getString("authtoken"));
        assertEquals("i", result.getString("V4e"));
        assertEquals("d", result.getString("pl1"));
        assertTrue(result.getLong("SRQ") >= before + 60000);
        assertFalse(BrowserDelegate.toResult(redirect("app.scecompcall://redirect#access_token=a"), "token")
                .containsKey("SRQ"));
    }

    @Test
    public void codeFlowReadsTheCodeAndATokenFlowWithoutTokenIsNoSuccess() {
        assertEquals("c", BrowserDelegate.toResult(redirect("app.scecompcall://redirect?code=c"), "code")
                .getString("authtoken"));
        Bundle params = redirect("app.scecompcall://redirect?code=c");
        // In the token flow, a redirect carrying only a code is no success: toResult returns the
        // very Bundle it was given, not a new one.
        assertSame(params, BrowserDelegate.toResult(params, "token"));
    }

    @Test
    public void errorsBecomeErrorBundlesWithTheirStatus() {
        Bundle unavailable = ErrorBundles.toBundle(redirect(
                "app.scecompcall://redirect?error=temporarily_unavailable&error_description=later&error_code=4167"));
        assertFalse(unavailable.getBoolean("booleanResult"));
        // Each error name maps to its own status: temporarily_unavailable gives 503, invalid_scope
        // gives 400 and server_error gives 500. Lqz is set only when error_code is present.
        assertEquals(503, unavailable.getInt("ndb"));
        assertEquals(4167, unavailable.getInt("Lqz"));
        assertEquals("temporarily_unavailable", unavailable.getString("RhP"));
        assertEquals("later", unavailable.getString("pob"));
        Bundle invalid = ErrorBundles.toBundle(redirect("app.scecompcall://redirect?error=invalid_scope"));
        assertEquals(400, invalid.getInt("ndb"));
        assertFalse(invalid.containsKey("Lqz"));
        assertEquals(500, ErrorBundles.toBundle(redirect("app.scecompcall://redirect?error=server_error")).getInt("ndb"));
    }
}
