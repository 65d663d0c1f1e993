/*
 * Stand-in for the Xiaomi ad mediation SDK's start: a non-empty app id starts it (loads may
 * succeed from then on); an empty one fails. The listener hears it on the main looper.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.StandIn;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        Log.i(StandIn.TAG, "MiMoNewSdk.init appId=" + appId + " appName=" + appName + " debug=" + config.debug);
        final boolean started = !TextUtils.isEmpty(appId);
        StandIn.appId = started ? appId : null;
        StandIn.post(0, () -> {
            if (started) {
                listener.onSuccess();
            } else {
                listener.onFailed(StandIn.ERROR_NO_APP_ID);
            }
        });
    }
}
