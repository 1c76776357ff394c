/*
 * Adapts a SharedPreferences instance to PreferencesProvider and stores string values under keys.
 * getString returns null for an absent key, and each write is committed synchronously.
 */
package com.ralverio.gtsport.core_spi;

import android.content.SharedPreferences;

import com.ralverio.gtsport.core.PreferencesProvider;

// Subclass of PreferencesProvider
public class PreferencesProviderImpl extends PreferencesProvider{

    private SharedPreferences mPreferenceStorage;

    public PreferencesProviderImpl(SharedPreferences preferenceStorage) {
        this.mPreferenceStorage = preferenceStorage;
    }

    @Override
    public String getString(String key) {
        return mPreferenceStorage.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mPreferenceStorage.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a later getString sees the new value.
        editor.commit();
    }
    @Override
    public void remove(String key)
    {
        SharedPreferences.Editor editor = mPreferenceStorage.edit();
        // Putting null for a key in a SharedPreferences editor removes that key.
        editor.putString(key, null);
        editor.commit();
    }
}
