/*
 * Stand-in for the Xiaomi ad mediation SDK's rewarded video loader: after the SDK's start, a
 * placement id loads one video; otherwise the load fails.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

public class MMAdRewardVideo {
    private final String placementId;

    public MMAdRewardVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.i(StandIn.TAG, "MMAdRewardVideo.onCreate " + placementId);
    }

    public void load(MMAdConfig config, final RewardVideoAdListener listener) {
        final MMAdError error = StandIn.check(placementId);
        StandIn.post(0, () -> {
            if (error != null) {
                listener.onRewardVideoAdLoadError(error);
            } else {
                listener.onRewardVideoAdLoaded(new MMRewardVideoAd(placementId));
            }
        });
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
