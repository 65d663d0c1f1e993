/*
 * Part of the stand-in for the Xiaomi ad mediation SDK (com.xiaomi.ad.mediation): what every
 * stand-in ad shares - the check before a load, the main-looper posts, the placeholder view.
 */
package com.xiaomi.ad.mediation.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdError;

public final class StandIn {
    public static final String TAG = "MiMoStandIn";
    public static final int ERROR_NOT_INITED = 1001;
    public static final int ERROR_NO_PLACEMENT = 1002;
    public static final int ERROR_NO_APP_ID = 1003;
    /** Time between two steps of a shown ad. */
    public static final long STEP_MS = 1000;

    /** The app id MiMoNewSdk.init started with, or null. */
    public static String appId;

    private StandIn() {
    }

    /**
     * Why a load of this placement fails, or null when it can load.
     */
    public static MMAdError check(String placementId) {
        MMAdError error = null;
        if (TextUtils.isEmpty(appId)) {
            error = new MMAdError(ERROR_NOT_INITED, "MiMoNewSdk is not initialised");
        } else if (TextUtils.isEmpty(placementId)) {
            error = new MMAdError(ERROR_NO_PLACEMENT, "no placement id");
        }
        Log.i(TAG, "load " + placementId + " -> " + (error == null ? "ok" : error));
        return error;
    }

    public static void post(long delayMs, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /**
     * Runs the steps one main-looper post each, STEP_MS apart.
     */
    public static void steps(Runnable... steps) {
        for (int i = 0; i < steps.length; i++) {
            post(i * STEP_MS, steps[i]);
        }
    }

    /**
     * A plain solid view reading "AD" and the placement id; a click calls onClick.
     */
    public static TextView placeholder(Context context, String placementId, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText("AD  " + placementId);
        view.setTextColor(Color.BLACK);
        view.setTextSize(18);
        view.setBackgroundColor(Color.rgb(255, 213, 79));
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 16, 16, 16);
        view.setOnClickListener(onClick);
        return view;
    }

    /**
     * Puts the view alone in the container, filling it.
     */
    public static void fill(ViewGroup container, View view) {
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Log.i(TAG, "shown in container: " + view);
    }
}
