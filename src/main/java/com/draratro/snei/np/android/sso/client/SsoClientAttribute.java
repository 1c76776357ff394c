package com.draratro.snei.np.android.sso.client;

import java.util.Collections;
import java.util.Set;

/**
 * Which app provides the sign-on service on the phone and which signing certificates
 * (SHA-1 fingerprints) it is trusted with. An app overrides it and installs it through
 * {@link SsoClientConfiguration#setAttribute}.
 */
public class SsoClientAttribute {

    /** The provider's package; none (empty) by default, so attributes compare by it. */
    public String getPackageName() {
        // An app names its provider by overriding this; the base class always answers empty.
        return "";
    }

    /** Trusted certificate fingerprints; none by default. */
    public Set<String> getTrustedSignatures() {
        // The default set is immutable, so callers must not add to it.
        return Collections.emptySet();
    }
}
