package com.ralverio.gtsport.core;

/**
 * Preferences provider allows to send preference storage related control
 * commands to the application's code
 */
public abstract class PreferencesProvider {
    /**
     * No native proxy is declared for this class, so every instance is an application-side Java
     * subclass.
     */
    public abstract String getString(String key);

    /**
     * Update/set string preferences value for the given key
     */
    public abstract void putString(String key, String value);

    public abstract void remove(String key);
}
