/*
 * Stand-in for a loaded Xiaomi rewarded video: showing covers the activity with a placeholder (a
 * click on it is reported), then shown, video complete, reward and closed, one step apart.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

/**
 * Each showAd step runs on a fixed STEP_MS timer, so the placeholder closes by itself, unlike a
 * real rewarded video, which closes when the player closes it.
 */
public class MMRewardVideoAd {
    private final String placementId;
    private RewardVideoAdInteractionListener listener;

    public MMRewardVideoAd(String placementId) {
        this.placementId = placementId;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Log.i(StandIn.TAG, "MMRewardVideoAd.showAd " + placementId);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View view = StandIn.placeholder(activity, placementId, v -> listener.onAdClicked(this));
        StandIn.steps(() -> {
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShown(this);
        }, () -> listener.onAdVideoComplete(this),
                () -> listener.onAdReward(this, new MMAdReward()),
                () -> {
                    decor.removeView(view);
                    listener.onAdClosed(this);
                });
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
