package com.braletor.ads.config;

import android.content.Context;

import com.braletor.engine_common.utils.SdkConfig;

/**
 * Reads the ad settings from SdkConfig's one settings file.
 */
public class AdSdkConfig {

    public static void init(Context context) {
        SdkConfig.init(context);
    }

    public static String get(String key) {
        return SdkConfig.getInstance().getKey(key);
    }
}
