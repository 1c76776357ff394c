package com.ralverio.gtsport.core_spi;

import android.content.SharedPreferences;

import com.ralverio.gtsport.core.PreferencesProvider;

// Subclass of PreferencesProvider
public class PreferencesProviderImpl extends PreferencesProvider{

    private SharedPreferences mPreferenceStorage;

    public PreferencesProviderImpl(SharedPreferences mPreferenceStorage) {
        this.mPreferenceStorage = mPreferenceStorage;
    }

    @Override
    public String getString(String key) {
        return mPreferenceStorage.getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editUserName = mPreferenceStorage.edit();
        editUserName.putString(key, value);
        // commit() writes synchronously and blocks the caller until storage is updated.
        editUserName.commit();
    }
    @Override
    public void remove(String key)
    {
        SharedPreferences.Editor editUserName = mPreferenceStorage.edit();
        // Putting null removes the key, so getString then returns null.
        editUserName.putString(key, null);
        editUserName.commit();
    }
}
