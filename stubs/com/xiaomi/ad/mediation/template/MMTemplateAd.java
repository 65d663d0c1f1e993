/*
 * Stand-in for a loaded Xiaomi template (native) ad: showing puts a placeholder in its container;
 * a click on it is reported.
 */
package com.xiaomi.ad.mediation.template;

import android.util.Log;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

public class MMTemplateAd {
    private final String placementId;
    private final ViewGroup container;

    public MMTemplateAd(String placementId, ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    public void showAd(final TemplateAdInteractionListener listener) {
        Log.i(StandIn.TAG, "MMTemplateAd.showAd " + placementId);
        StandIn.post(0, () -> {
            StandIn.fill(container, StandIn.placeholder(container.getContext(), placementId, v -> listener.onAdClicked()));
            listener.onAdShow();
        });
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onError(MMAdError error);

        void onAdRenderFailed();
    }
}
