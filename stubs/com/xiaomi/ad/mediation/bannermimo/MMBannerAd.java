/*
 * Stand-in for a loaded Xiaomi banner: showing puts a placeholder in its container; a click on it
 * is reported.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.util.Log;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.internal.StandIn;

public class MMBannerAd {
    private final String placementId;
    private final ViewGroup container;

    public MMBannerAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    public void show(final AdBannerActionListener listener) {
        Log.i(StandIn.TAG, "MMBannerAd.show " + placementId);
        StandIn.post(0, () -> {
            StandIn.fill(container, StandIn.placeholder(container.getContext(), placementId, v -> listener.onAdClicked()));
            listener.onAdShow();
        });
    }

    public void destroy() {
        Log.i(StandIn.TAG, "MMBannerAd.destroy " + placementId);
        container.removeAllViews();
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }
}
