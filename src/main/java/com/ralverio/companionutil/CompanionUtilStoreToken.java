package com.ralverio.companionutil;

import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

/**
 * Manage tokens.
 */
public class CompanionUtilStoreToken {

    private static CompanionUtilStoreToken instance = null;

    /**
     * Never null; starts as an empty token.
     */
    private CompanionUtilOAuthToken oauthToken = new CompanionUtilOAuthToken();

    private CompanionUtilStoreToken() {
    }

    /**
     * Get instance.
     * 
     * @return instance
     */
    public static CompanionUtilStoreToken getInstance() {
        if (instance == null) {
            instance = new CompanionUtilStoreToken();
        }
        return instance;
    }

    /**
     * Set a token.
     * 
     * @param oauthToken
     *            oauthToken
     */
    /* package */protected void setToken(CompanionUtilOAuthToken oauthToken) {
        // Passing null clears the stored token. Otherwise the store keeps copy() of the argument.
        this.oauthToken = (oauthToken != null) ? oauthToken.copy()
                : new CompanionUtilOAuthToken();
    }

    /**
     * Clear a token.
     */
    /* package */protected void clearToken() {
        // Clearing leaves an empty token object, so hasToken() then returns false.
        oauthToken = new CompanionUtilOAuthToken();
    }

    /**
     * Get a token
     * 
     * @return oauthToken.
     */
    public CompanionUtilOAuthToken getToken() {
        // Returns copy() of the stored token, not the stored reference.
        return oauthToken.copy();
    }

    /**
     * Determines if the token exists.
     * 
     * @return Existence of token.
     */
    public boolean hasToken() {
        // Presence depends only on accessToken being non-null; an empty string still counts.
        return (oauthToken.accessToken != null);
    }

    /* package */protected String getAccessToken() {
        return oauthToken.accessToken;
    }
}
