/*
 * Stand-in for a loaded Xiaomi full-screen interstitial: showing covers the activity with a
 * placeholder (a click on it is reported), then shown and closed, one step apart.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.internal.StandIn;

public class MMFullScreenInterstitialAd {
    private final String placementId;
    private FullScreenInterstitialAdInteractionListener listener;

    public MMFullScreenInterstitialAd(String placementId) {
        this.placementId = placementId;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        Log.i(StandIn.TAG, "MMFullScreenInterstitialAd.showAd " + placementId);
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View view = StandIn.placeholder(activity, placementId, v -> listener.onAdClicked(this));
        // The placeholder closes by itself one STEP_MS after it is shown, while a real
        // interstitial stays on screen until the player closes it.
        StandIn.steps(() -> {
            decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShown(this);
        }, () -> {
            decor.removeView(view);
            listener.onAdClosed(this);
        });
    }

    public void onDestroy() {
        Log.i(StandIn.TAG, "MMFullScreenInterstitialAd.onDestroy " + placementId);
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
    }
}
