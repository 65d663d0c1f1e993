package com.braletor.ads.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads' stored values (the splash flag, the splash outcome), in one preferences file.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "braletor_ads";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putSpString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is stored under the key.
     */
    public static String getSpString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void putSplashSpBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * false when nothing is stored under the key.
     */
    public static boolean getSplashSpBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }
}
