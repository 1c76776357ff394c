package com.draratro.snei.np.android.sso.client;

/**
 * One way the client may sign in, in the order the caller prefers: its type, an optional
 * subtype and the capability version the route needs from the provider app.
 */
public class SsoSpec {
    private final SsoType type;
    private final String subtype;
    private final int capabilityVersion;

    /**
     * Values are kept as given, without checks; none can change afterwards.
     */
    public SsoSpec(SsoType type, String subtype, int capabilityVersion) {
        this.type = type;
        this.subtype = subtype;
        this.capabilityVersion = capabilityVersion;
    }

    public SsoType getType() {
        return type;
    }

    /** The same value as {@link #getType()}. */
    public SsoType getSsoType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public int getCapabilityVersion() {
        return capabilityVersion;
    }
}
