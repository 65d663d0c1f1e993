/*
 * Tells whether the context's current resource configuration has the screen in landscape
 * orientation.
 */
package com.braletor.ads.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
