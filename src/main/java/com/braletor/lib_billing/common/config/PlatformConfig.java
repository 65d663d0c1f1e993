package com.braletor.lib_billing.common.config;

import com.braletor.engine_common.utils.SdkConfig;

/**
 * Reads the billing channel's settings from SdkConfig's one settings file.
 */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();

    public static PlatformConfig getInstance() {
        return instance;
    }

    public String get(String key) {
        return SdkConfig.getInstance().getKey(key);
    }
}
