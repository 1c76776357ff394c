/*
 * Bundles the five host-side services the core needs: crypto, HTTP, preferences, PSN and
 * resources. It is passed to Core.newCore together with a CoreConfig. The fields are final, so a
 * bundle never changes after construction.
 */
package com.ralverio.gtsport.core;

public final class CoreProviders {

    final CryptoProvider mCryptoProvider;

    final HttpProvider mHttpProvider;

    final PreferencesProvider mPreferencesProvider;

    final PsnProvider mPsnProvider;

    final ResourceProvider mResourceProvider;

    /**
     * Stores each reference without null checks or copies, so the caller's provider objects are
     * shared directly.
     */
    public CoreProviders(
            CryptoProvider cryptoProvider,
            HttpProvider httpProvider,
            PreferencesProvider preferencesProvider,
            PsnProvider psnProvider,
            ResourceProvider resourceProvider) {
        this.mCryptoProvider = cryptoProvider;
        this.mHttpProvider = httpProvider;
        this.mPreferencesProvider = preferencesProvider;
        this.mPsnProvider = psnProvider;
        this.mResourceProvider = resourceProvider;
    }

    public CryptoProvider getCryptoProvider() {
        return mCryptoProvider;
    }

    public HttpProvider getHttpProvider() {
        return mHttpProvider;
    }

    public PreferencesProvider getPreferencesProvider() {
        return mPreferencesProvider;
    }

    public PsnProvider getPsnProvider() {
        return mPsnProvider;
    }

    public ResourceProvider getResourceProvider() {
        return mResourceProvider;
    }

    @Override
    public String toString() {
        // Each provider appears through its own toString, so the output depends on how each
        // implementation prints itself.
        return "CoreProviders{" +
                "mCryptoProvider=" +
                mCryptoProvider +
                "," +
                "mHttpProvider=" +
                mHttpProvider +
                "," +
                "mPreferencesProvider=" +
                mPreferencesProvider +
                "," +
                "mPsnProvider=" +
                mPsnProvider +
                "," +
                "mResourceProvider=" +
                mResourceProvider +
                "}";
    }
}
