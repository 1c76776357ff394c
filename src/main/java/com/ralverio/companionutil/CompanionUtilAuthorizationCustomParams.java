package com.ralverio.companionutil;

import android.os.Bundle;

/**
 * Optional overrides of the authorization parameters; a key that is not set reads as null.
 */
public class CompanionUtilAuthorizationCustomParams {

    public enum PARAM_KEY {
        ADDITIONAL_REDIRECT_URI_PARAMS, SERVICE_ENTITY, SCOPE, EXTRA_QUERIES
    }

    private Bundle params = new Bundle();

    /* package */void initialize() {
        // Drops every override, so each key reads null again.
        params = new Bundle();
    }

    /* package */String getString(PARAM_KEY key) {
        // The bundle key is the enum constant's name, such as "SCOPE".
        return params.getString(key.name());
    }

    /* package */Bundle getBundle(PARAM_KEY key) {
        return params.getBundle(key.name());
    }
}
