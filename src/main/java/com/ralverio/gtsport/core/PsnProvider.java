package com.ralverio.gtsport.core;

public abstract class PsnProvider {
    /**
     * Configures PSN connection using a given PSN client ID and secret
     */
    public abstract void configure(String id, String secret, byte skuId);

    /**
     * Returns nothing; the sign-in outcome reaches the caller only through handler.onComplete.
     */
    public abstract void signIn(PsnSignInType type, PsnSignInHandler handler);
}
