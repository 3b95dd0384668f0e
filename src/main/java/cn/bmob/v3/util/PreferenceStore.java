/*
 * Wraps the private SharedPreferences file "cloud_sdk": strings are stored, read (null when
 * absent) and removed.
 */
package cn.bmob.v3.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own key-value store.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("cloud_sdk", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    /**
     * All removals go out in one apply; with no keys, it applies an empty edit.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
