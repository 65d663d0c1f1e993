/*
 * Loads key/value settings from the SdkConfig.properties asset into a static map and serves them
 * by key through a lazily created shared instance. init must run before getKey or getKeys return
 * anything. Until then they give null and an empty set. The map is static, so every SdkConfig
 * instance sees the same settings.
 */
package com.braletor.engine_common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class SdkConfig {
    public static final String USER_CENTER_SDK = "UserCenterSdk";

    public static final String OPEN_AD = "open_ad";
    public static final String OPEN_CSS = "open_css";
    public static final String OPEN_SHARE = "open_share";
    public static final String OPEN_TOUTIAO = "open_toutiao";
    public static final String OPEN_GDT = "open_gdt";
    public static final String OPEN_BAIDU = "open_baidu";
    public static final String OPEN_O7 = "open_o7";
    public static final String OPEN_MAP = "open_map";
    public static final String PUSH_XINGE = "push_xinge";
    public static final String OPEN_FIREBASE_MESSAGING = "open_firebase_messaging";
    public static final String OPEN_HUAWEI = "open_huawei_ana";

    private static SdkConfig instance;
    /**
     * Lazy creation without locking; the instance holds no state of its own, since every lookup
     * goes through the static map.
     */
    public static SdkConfig getInstance(){
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private static Map configMap;

    public static void init(Context context){
        // Once the map exists, later calls return at once, even if the first read failed and left
        // it empty or partial, so a failed load is never retried.
        if (configMap != null) {
            return;
        }
        configMap = new HashMap();
        //实例化Properties
        Properties props = new Properties();
        //加载SdkConfig.properties文件到props对象中
        try (InputStream in = context.getAssets().open("SdkConfig.properties")) {
            props.load(in);
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                configMap.put(entry.getKey(), entry.getValue());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getKey(String key){
        if (configMap != null) {
            // Properties values loaded from a file are Strings, so the cast holds; a key absent
            // from the file gives null.
            return (String) configMap.get(key);
        } else
            return null;
    }

    /**
     * The keys of every setting; empty before init has run.
     */
    public Set<String> getKeys() {
        // TreeSet returns the keys sorted, in a new set the caller may change without touching the
        // map.
        Set<String> keys = new TreeSet<String>();
        if (configMap != null) {
            keys.addAll(configMap.keySet());
        }
        return keys;
    }
}
