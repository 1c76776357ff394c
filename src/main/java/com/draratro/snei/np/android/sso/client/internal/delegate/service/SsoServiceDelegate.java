package com.draratro.snei.np.android.sso.client.internal.delegate.service;

import android.content.Context;

import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.SsoDelegate;

import java.util.List;

/**
 * Candidate for sign-on through the sign-on service app. This client carries no binding to that
 * service, so the route is never available, as on a phone without the app.
 */
public final class SsoServiceDelegate extends DelegateCandidate {

    public SsoServiceDelegate(Context context, SsoSpec spec) {
        // The context is not kept, since this candidate never builds a delegate.
        super(spec, null);
    }

    @Override
    public boolean hasSubtype() {
        // This route offers no subtypes to choose between.
        return false;
    }

    @Override
    protected boolean isAvailable(Context appContext) {
        // Always false, whatever is installed on the phone, so this candidate is passed over.
        return false;
    }

    /** Never called: the candidate is never available. */
    @Override
    protected SsoDelegate createDelegate(Context appContext, List<DelegateCandidate> candidates, int candIndex,
            DelegateListener listener) {
        return null;
    }
}
