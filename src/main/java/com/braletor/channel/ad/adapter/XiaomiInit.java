/*
 * Keeps a static isInited flag; init only logs when that flag is already true, and ignores its
 * context and app id.
 */
package com.braletor.channel.ad.adapter;

import android.content.Context;
import android.util.Log;

public class XiaomiInit {

    private static String TAG = "LogUtils_"+XiaomiInit.class.getName();
    public static boolean isInited = false;

    public static void init(Context context, String appId){
        if(isInited){
            Log.i(TAG,"Xiaomi SDK is inited");
        }
    }

}
