/*
 * Offers web-browser SSO as a delegate candidate: construction accepts only a spec whose SSO type
 * is WEB_BROWSER, the candidate reports itself available on every context with no subtype, and
 * when chosen it hands the full candidate list and its own index to a new BrowserDelegate.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import android.content.Context;

import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.SsoDelegate;
import com.draratro.snei.np.android.sso.client.internal.util.ClassRegistry;

import java.util.List;

/**
 * Web Browser SSO Delegate.
 */
public final class WebBrowserDelegate extends DelegateCandidate {
    public WebBrowserDelegate(final Context context, final SsoSpec spec, final ClassRegistry classRegistry) {
        // The super call must come first, so the browser activity list is built from the registry
        // before the spec's type is checked.
        super(spec, new BrowserActivityList(classRegistry));
        if (spec.getSsoType() != SsoType.WEB_BROWSER) {
            throw new IllegalArgumentException("SSO Type is invalid in SSO Spec.");
        }
    }

    @Override
    public boolean hasSubtype() {
        return false;
    }

    @Override
    protected boolean isAvailable(Context context) {
        // The context is not inspected, so this candidate is never filtered out.
        return true;
    }

    /**
     * Candidates and candidate index are passed on unchanged to the BrowserDelegate.
     */
    @Override
    protected SsoDelegate createDelegate(Context context, List<DelegateCandidate> candidates, int candIndex, DelegateListener listener) {
        return new BrowserDelegate(context, candidates, candIndex, listener);
    }
}
