/*
 * Stand-in for the Xiaomi ad mediation SDK's banner loader: after the SDK's start, a placement id
 * loads one banner for the container of the load settings; otherwise the load fails.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

import java.util.Collections;
import java.util.List;

public class MMAdBanner {
    private final String placementId;

    public MMAdBanner(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.i(StandIn.TAG, "MMAdBanner.onCreate " + placementId);
    }

    public void load(final MMAdConfig config, final BannerAdListener listener) {
        final MMAdError error = StandIn.check(placementId);
        StandIn.post(0, () -> {
            if (error != null) {
                listener.onBannerAdLoadError(error);
            } else {
                listener.onBannerAdLoaded(Collections.singletonList(new MMBannerAd(placementId, config.getContainer())));
            }
        });
    }

    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> ads);

        void onBannerAdLoadError(MMAdError error);
    }
}
