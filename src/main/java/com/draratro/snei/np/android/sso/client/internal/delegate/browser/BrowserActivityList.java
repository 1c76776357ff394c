/*
 * Gives ActivityMap its only entry, BrowserActivity.class, together with the class registry;
 * BrowserDelegate looks the activity up through getDependentActivity(BrowserActivity.class).
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import android.app.Activity;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.internal.delegate.ActivityMap;
import com.draratro.snei.np.android.sso.client.internal.util.ClassRegistry;

import java.util.Collections;

/**
 * The browser route's one activity: the app's BrowserActivity.
 */
final class BrowserActivityList extends ActivityMap {
    BrowserActivityList(final ClassRegistry classRegistry) {
        // A singleton list, so the map starts from exactly this one class.
        super(classRegistry, Collections.<Class<? extends Activity>>singletonList(BrowserActivity.class));
    }
}
