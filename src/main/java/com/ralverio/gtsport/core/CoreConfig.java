/*
 * Holds the immutable startup settings for the core: environment, platform, language, distance
 * unit, app identity and session, device id, and operating-system details. Values are set once in
 * the constructor and read through getters or, within the package, directly through the
 * package-private final fields. toString lists every field in declaration order.
 */
package com.ralverio.gtsport.core;

public final class CoreConfig {

    final EnvironmentType mEnvironment;

    final PlatformType mPlatform;

    final String mLanguage;

    final DistanceUnitType mDistanceUnit;

    final String mAppBundleId;

    final String mAppName;

    final String mAppBuildVersion;

    final String mAppSessionId;

    final String mAppDeviceId;

    final String mSystemName;

    final String mSystemVersion;

    final String mSystemHardware;

    /**
     * A whole number of minutes, so offsets that are not whole hours also fit; five and a half
     * hours has a magnitude of 330.
     */
    final int mSystemTimezoneOffsetMinutes;

    /**
     * Performs no validation, so null strings or enums are stored as given and later appear as
     * "null" in toString.
     */
    public CoreConfig(
            EnvironmentType environment,
            PlatformType platform,
            String language,
            DistanceUnitType distanceUnit,
            String appBundleId,
            String appName,
            String appBuildVersion,
            String appSessionId,
            String appDeviceId,
            String systemName,
            String systemVersion,
            String systemHardware,
            int systemTimezoneOffsetMinutes) {
        // Assignments follow the parameter order, which matches the field declaration order;
        // callers must pass arguments in that same order because most are Strings and the compiler
        // cannot catch a swap.
        this.mEnvironment = environment;
        this.mPlatform = platform;
        this.mLanguage = language;
        this.mDistanceUnit = distanceUnit;
        this.mAppBundleId = appBundleId;
        this.mAppName = appName;
        this.mAppBuildVersion = appBuildVersion;
        this.mAppSessionId = appSessionId;
        this.mAppDeviceId = appDeviceId;
        this.mSystemName = systemName;
        this.mSystemVersion = systemVersion;
        this.mSystemHardware = systemHardware;
        this.mSystemTimezoneOffsetMinutes = systemTimezoneOffsetMinutes;
    }

    public String getAppBuildVersion() {
        return mAppBuildVersion;
    }

    public String getAppBundleId() {
        return mAppBundleId;
    }

    public String getAppDeviceId() {
        return mAppDeviceId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppSessionId() {
        return mAppSessionId;
    }

    public DistanceUnitType getDistanceUnit() {
        return mDistanceUnit;
    }

    public EnvironmentType getEnvironment() {
        return mEnvironment;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public PlatformType getPlatform() {
        return mPlatform;
    }

    public String getSystemHardware() {
        return mSystemHardware;
    }

    public String getSystemName() {
        return mSystemName;
    }

    public int getSystemTimezoneOffsetMinutes() {
        return mSystemTimezoneOffsetMinutes;
    }

    public String getSystemVersion() {
        return mSystemVersion;
    }

    @Override
    public String toString() {
        // Includes the app session and device identifiers verbatim, so the text carries those
        // values wherever it is logged.
        return "CoreConfig{" +
                "mEnvironment=" +
                mEnvironment +
                "," +
                "mPlatform=" +
                mPlatform +
                "," +
                "mLanguage=" +
                mLanguage +
                "," +
                "mDistanceUnit=" +
                mDistanceUnit +
                "," +
                "mAppBundleId=" +
                mAppBundleId +
                "," +
                "mAppName=" +
                mAppName +
                "," +
                "mAppBuildVersion=" +
                mAppBuildVersion +
                "," +
                "mAppSessionId=" +
                mAppSessionId +
                "," +
                "mAppDeviceId=" +
                mAppDeviceId +
                "," +
                "mSystemName=" +
                mSystemName +
                "," +
                "mSystemVersion=" +
                mSystemVersion +
                "," +
                "mSystemHardware=" +
                mSystemHardware +
                "," +
                "mSystemTimezoneOffsetMinutes=" +
                mSystemTimezoneOffsetMinutes +
                "}";
    }
}
