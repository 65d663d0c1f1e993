package com.braletor.activity;

import android.app.Application;

import com.braletor.channel.ad.provider.XiaomiAdProviderInit;
import com.braletor.engine_common.SdkImpl.HuaweianaImpl;
import com.braletor.engine_common.utils.SdkConfig;

/**
 * Sets up what must exist before any activity: the settings, the ad SDK the splash needs, and the
 * Huawei analytics.
 */
public class SdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SdkConfig.init(this);
        new XiaomiAdProviderInit().init(this);
        HuaweianaImpl.getInstance().init(this);
    }
}
