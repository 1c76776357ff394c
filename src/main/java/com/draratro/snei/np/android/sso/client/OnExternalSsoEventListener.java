package com.draratro.snei.np.android.sso.client;

import android.os.Bundle;

/** Receives the client's events (an invalidated instance, a signed-out account). */
public interface OnExternalSsoEventListener {
    /**
     * Runs on the manager's handler; data is an empty bundle for both event types.
     */
    void onSsoEvent(SsoClientManager.SsoEventType type, Bundle data);
}
