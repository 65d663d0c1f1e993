/*
 * Starts the mediation SDK once at application start: it loads the ad config, reads the app id
 * from it, and calls MiMoNewSdk.init with the app's name and a non-debug config. The outcome
 * arrives asynchronously through the listener and is only logged.
 */
package com.braletor.channel.ad.provider;

import android.app.Application;
import android.util.Log;

import com.braletor.ads.R;
import com.braletor.ads.config.AdSdkConfig;
import com.braletor.ads.provider.BaseProviderInit;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class XiaomiAdProviderInit extends BaseProviderInit {
    @Override
    public void init(Application application) {
        // Must run before the get below, which reads the app id from this config.
        AdSdkConfig.init(application);
        String adAPPID = AdSdkConfig.get("platform_ad_app_id");
        boolean isDebug = false;
        Log.d("LogUtils", "MiMoNewSdk init:" + isDebug);

        // Success and failure codes only reach the log; nothing here retries or waits for the
        // result.
        MiMoNewSdk.init(application, adAPPID, application.getString(com.braletor.ads.R.string.app_name), new MIMOAdSdkConfig.Builder()
                .setDebug(isDebug)
                .build(), new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                Log.d("LogUtils", "MiMoNewSdk init onSuccess");
            }

            @Override
            public void onFailed(int errorCode) {
                Log.d("LogUtils", "MiMoNewSdk init onFailed:" + errorCode);
            }
        });
    }
}
