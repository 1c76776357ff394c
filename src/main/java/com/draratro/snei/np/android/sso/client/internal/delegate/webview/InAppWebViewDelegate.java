package com.draratro.snei.np.android.sso.client.internal.delegate.webview;

import android.content.Context;

import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.SsoDelegate;
import com.draratro.snei.np.android.sso.client.internal.util.ClassRegistry;

import java.util.List;

/**
 * Candidate for sign-on in a web view inside the app. The app signs in through the phone's
 * browser instead and declares no web view activity, so the route is never available.
 */
public final class InAppWebViewDelegate extends DelegateCandidate {

    public InAppWebViewDelegate(Context context, SsoSpec spec, ClassRegistry classRegistry) {
        // Neither the context nor the class registry is kept. Nothing here looks for a web view
        // activity.
        super(spec, null);
    }

    @Override
    public boolean hasSubtype() {
        // This route offers no subtypes to choose between.
        return false;
    }

    @Override
    protected boolean isAvailable(Context appContext) {
        // Always false, even if the manifest declares a web view activity.
        return false;
    }

    /** Never called: the candidate is never available. */
    @Override
    protected SsoDelegate createDelegate(Context appContext, List<DelegateCandidate> candidates, int candIndex,
            DelegateListener listener) {
        return null;
    }
}
