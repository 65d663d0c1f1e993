/*
 * Stand-in for the Xiaomi ad mediation SDK's template (native) loader: after the SDK's start, a
 * placement id loads one ad for the container of the load settings; otherwise the load fails.
 */
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.util.Log;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {
    private final String placementId;

    public MMAdTemplate(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.i(StandIn.TAG, "MMAdTemplate.onCreate " + placementId);
    }

    public void load(final MMAdConfig config, final TemplateAdListener listener) {
        final MMAdError error = StandIn.check(placementId);
        StandIn.post(0, () -> {
            if (error != null) {
                listener.onTemplateAdLoadError(error);
            } else {
                listener.onTemplateAdLoaded(Collections.singletonList(new MMTemplateAd(placementId, config.getContainer())));
            }
        });
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> ads);

        void onTemplateAdLoadError(MMAdError error);
    }
}
