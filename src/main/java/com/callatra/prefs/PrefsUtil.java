package com.callatra.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads values from the app's default SharedPreferences.
 */
public class PrefsUtil {

    public static int getInt(String key, Context context, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }
}
