package com.braletor.ads.config;

import android.content.Context;

import com.braletor.engine_common.utils.SdkConfig;

import org.json.JSONObject;

/**
 * Reads the tracking settings from SdkConfig's one settings file.
 */
public class TrackSdkConfig {
    private static final TrackSdkConfig instance = new TrackSdkConfig();

    public static TrackSdkConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        SdkConfig.init(context);
    }

    public String get(String key) {
        return SdkConfig.getInstance().getKey(key);
    }

    /**
     * Every setting as one JSON object of key to value.
     */
    public String getConfigKeys() {
        JSONObject json = new JSONObject();
        try {
            for (String key : SdkConfig.getInstance().getKeys()) {
                json.put(key, get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
