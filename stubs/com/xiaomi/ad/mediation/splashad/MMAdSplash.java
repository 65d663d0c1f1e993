/*
 * Stand-in for the Xiaomi ad mediation SDK's splash: after the SDK's start, a placement id shows a
 * placeholder (with a skip word) in the splash container, then dismisses it DISMISS_MS later;
 * otherwise onError. Skip or dismiss ends it once.
 */
package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.StandIn;

public class MMAdSplash {
    public static final long DISMISS_MS = 3000;
    private final String placementId;
    private boolean ended;

    public MMAdSplash(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void onCreate() {
        Log.i(StandIn.TAG, "MMAdSplash.onCreate " + placementId);
    }

    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        final MMAdError error = StandIn.check(placementId);
        StandIn.post(0, () -> {
            if (error != null) {
                listener.onError(error);
                return;
            }
            ViewGroup container = config.getContainer();
            FrameLayout ad = new FrameLayout(container.getContext());
            ad.addView(StandIn.placeholder(container.getContext(), placementId, v -> listener.onAdClicked()));
            TextView skip = new TextView(container.getContext());
            skip.setText("跳过");
            skip.setTextColor(Color.WHITE);
            skip.setBackgroundColor(Color.DKGRAY);
            skip.setPadding(24, 12, 24, 12);
            skip.setOnClickListener(v -> {
                if (end("skip")) {
                    listener.onAdSkip();
                }
            });
            ad.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            StandIn.fill(container, ad);
            listener.onAdShow();
            StandIn.post(DISMISS_MS, () -> {
                if (end("dismiss")) {
                    listener.onAdDismissed();
                }
            });
        });
    }

    private boolean end(String how) {
        Log.i(StandIn.TAG, "MMAdSplash " + how + (ended ? " (already ended)" : ""));
        boolean first = !ended;
        ended = true;
        return first;
    }

    public interface SplashAdInteractionListener {
        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdSkip();
    }
}
