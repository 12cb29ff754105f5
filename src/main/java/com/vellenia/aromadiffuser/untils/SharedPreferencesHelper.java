/*
 * Reads and writes a few app settings in one private SharedPreferences file. Most accessors are
 * static and open the file through the application context on each call; the user-agreement flag
 * goes through an instance, and getInstance builds a new one on every call. Writes use apply, so
 * later reads see them at once while the disk write is queued. A missing string key reads as an
 * empty string and a missing int as 0.
 */
package com.vellenia.aromadiffuser.untils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: the last device, the music play mode and the user agreement.
 */
public class SharedPreferencesHelper {
    private static final String NAME = "aroma_diffuser";
    private final SharedPreferences preferences;

    private SharedPreferencesHelper(Context context) {
        preferences = prefs(context);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller opens the same file by NAME,
        // whatever Context it passes in.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 1 once the user has agreed. */
    public int getUserAgarmentStatus() {
        return preferences.getInt("user_agreement", 0);
    }

    public void saveUserAgarmentStatus(int status) {
        preferences.edit().putInt("user_agreement", status).apply();
    }

    public static String getDeviceMac(Context context) {
        return prefs(context).getString("device_mac", "");
    }

    public static void saveDeviceMac(Context context, String mac) {
        prefs(context).edit().putString("device_mac", mac).apply();
    }

    public static String getDeviceName(Context context) {
        return prefs(context).getString("device_name", "");
    }

    public static void saveDeviceName(Context context, String name) {
        prefs(context).edit().putString("device_name", name).apply();
    }

    public static void saveDeviceLightStatus(Context context, int status) {
        prefs(context).edit().putInt("device_light_status", status).apply();
    }

    public static int getCurrMusicMode(Context context) {
        return prefs(context).getInt("music_mode", 0);
    }

    public static void saveCurrMusicMode(Context context, int mode) {
        prefs(context).edit().putInt("music_mode", mode).apply();
    }
}
