/*
 * Looks up a drawable in the app's own package by its resource name, and returns null when the
 * lookup throws.
 */
package com.braletor.bill.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class ResourceUtils {

    public static Drawable getDrawable(Context context, String name) {
        Drawable d = null;
        String package_name = context.getPackageName();
        try {
            Resources resources = context.getResources();
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws
            // Resources.NotFoundException, which the catch turns into a null result.
            d = resources.getDrawable(resources.getIdentifier(name, "drawable", package_name));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LogUtils", "drawable:" + name+"not found");
        }
        return d;
    }
}
