package com.draratro.snei.np.android.sso.client;

import java.util.Set;

/** The chosen route needs run-time permissions that are not granted. */
public class InsufficientRuntimePermissionException extends Exception {
    public InsufficientRuntimePermissionException(Set<String> permissions) {
        // The message lists the permission names passed in.
        super("Insufficient runtime permissions: " + permissions);
    }
}
