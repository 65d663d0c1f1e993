/*
 * Stand-in for the maker's Huawei analytics ad-event SDK (com.jinke.huaweievent.AdEvent): init
 * only logs.
 */
package com.jinke.huaweievent;

import android.app.Application;
import android.util.Log;

public class AdEvent {
    public static void init(Application application) {
        Log.i("AdEvent", "init " + application.getPackageName());
    }
}
