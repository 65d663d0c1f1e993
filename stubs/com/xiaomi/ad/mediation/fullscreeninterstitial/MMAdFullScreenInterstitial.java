/*
 * Stand-in for the Xiaomi ad mediation SDK's full-screen interstitial loader: after the SDK's
 * start, a placement id loads one ad; otherwise the load fails.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

public class MMAdFullScreenInterstitial {
    private final String placementId;

    public MMAdFullScreenInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.i(StandIn.TAG, "MMAdFullScreenInterstitial.onCreate " + placementId);
    }

    public void load(MMAdConfig config, final FullScreenInterstitialAdListener listener) {
        // This stub only logs the orientation and ignores it, while the real SDK lays out the
        // interstitial in it.
        Log.i(StandIn.TAG, "MMAdFullScreenInterstitial.load orientation=" + config.interstitialOrientation);
        final MMAdError error = StandIn.check(placementId);
        StandIn.post(0, () -> {
            if (error != null) {
                listener.onFullScreenInterstitialAdLoadError(error);
            } else {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(placementId));
            }
        });
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
