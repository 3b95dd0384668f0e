/*
 * Static helpers over SharedPreferences. Every key except push_switch lives in a private file
 * named "sharedpreference"; push_switch is read from the app's default preferences. The password
 * is kept in a static field for the process lifetime, and otherwise read from the stored value
 * keyed by the username.
 */
package com.jaltafen.ble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltafen.ble.R;

public class AppPreferences {
    /**
     * Null until setPassword is called; lost when the process ends.
     */
    private static String password;

    public static void setUserMode(Context context, String mode) {
        setString(context, "key_user_mode", mode);
    }

    public static void setFirstLaunch(Context context, boolean markAsFirstLaunch) {
        setBoolean(context, "key_first_launch_v3", markAsFirstLaunch);
    }

    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install or cleared data counts as a first launch until
        // false is stored.
        return getBoolean(context, "key_first_launch_v3", true);
    }

    public static String getUserMode(Context context) {
        return getString(context, "key_user_mode", "");
    }

    public static void setUsername(Context context, String username) {
        setString(context, "key_username", username);
    }

    public static String getUsername(Context context) {
        return getString(context, "key_username", "");
    }

    /**
     * 设置密码: kept in memory only; LoginActivity stores it under the username when the user asks
     * to remember it.
     */
    public static void setPassword(Context context, String pwd) {
        password = pwd;
        // Deletes any value stored under "key_password", so only the in-memory copy is current.
        removeKey(context, "key_password");
    }

    /**
     * 获取密码: the one set in this run, else the remembered one.
     */
    public static String getPassword(Context context) {
        // Example: with username u1 and no password set in this process, the value stored under
        // key "u1" is returned, or "" if there is none.
        return password != null ? password : getStringValue(context, getUsername(context));
    }

    /**
     * 通过key值获取对应String类型的值
     */
    public static String getStringValue(Context context, String key) {
        return getString(context, key, "");
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value);
    }

    private static void setBoolean(Context context, String key, boolean isUsed) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after sees the new value.
        getPreferences(context).edit().putBoolean(key, isUsed).apply();
    }

    private static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    private static boolean getBooleanFromDefault(Context context, String key, boolean defaultValue) {
        return getDefaultPreferences(context).getBoolean(key, defaultValue);
    }

    private static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean isPushEnabled(Context context) {
        // Until push_switch has been stored, the default comes from the boolean resource.
        return getBooleanFromDefault(context, "push_switch",
                context.getResources().getBoolean(R.bool.preference_receive_push_default));
    }

    public static void removeKey(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("sharedpreference", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
