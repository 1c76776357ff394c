/*
 * Checks two shared stores used by the connect flow. The initial-info store reports credentials
 * only after initial info is set, builds the auth bundle from that info, and is emptied again by
 * initialize(). The token store keeps its own copy of a token until clearToken().
 */
package com.ralverio.companionutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanionUtilStoreTest {

    @Test
    public void initialInfoNeedsANameAndGivesTheAuthInfo() {
        // getInstance returns state shared by every test in the run (ConsoleFlow uses it too), so
        // initialize() comes first to start from an empty store.
        CompanionUtilStoreInitialInfo store = CompanionUtilStoreInitialInfo.getInstance();
        store.initialize();
        assertFalse(store.hasCredentials());
        CompanionUtilInitialInfo info = new CompanionUtilInitialInfo();
        info.setClientName("client");
        info.setAppId("app");
        store.setInitialInfo(info);
        // Edits made after setInitialInfo must not reach the store: client_id below still reads
        // "client".
        info.setClientName("changed later");
        assertTrue(store.hasCredentials());

        Bundle auth = store.getAuthInfo();
        assertEquals("client", auth.getString("client_id"));
        assertEquals("psn:clientapp", auth.getString("scope"));
        assertEquals("urn:service-entity:psn", auth.getString("service_entity"));
        // The extra_queries bundle must exist and be empty; a null bundle would throw here instead
        // of failing the assertion.
        assertTrue(auth.getBundle("extra_queries").isEmpty());
        store.initialize();
        assertFalse(store.hasCredentials());
    }

    @Test
    public void tokenStoreKeepsACopyUntilCleared() {
        CompanionUtilStoreToken store = CompanionUtilStoreToken.getInstance();
        CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
        token.accessToken = "access";
        store.setToken(token);
        // Changing the caller's token after setToken leaves the stored access token at "access".
        token.accessToken = "changed";
        assertTrue(store.hasToken());
        assertEquals("access", store.getAccessToken());
        store.clearToken();
        assertFalse(store.hasToken());
        // After clearToken, getToken still returns an object, but its accessToken is null.
        assertNull(store.getToken().accessToken);
    }
}
