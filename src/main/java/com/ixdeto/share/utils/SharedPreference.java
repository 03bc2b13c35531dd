/*
 * Thin wrapper over one private preferences file. Writes use apply(), so a later read in the same
 * process already sees the value, and the disk write happens in the background.
 */
package com.ixdeto.share.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, all kept as text. A key never set reads as "".
 */
public class SharedPreference {

    private static final String PREF_NAME = "share_app_pref";
    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getPrefValue(String key) {
        return preferences.getString(key, "");
    }

    public void setPrefValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void removePrefValue(String key) {
        preferences.edit().remove(key).apply();
    }
}
