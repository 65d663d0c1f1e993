/*
 * One ad type of one ad platform, keeping its context, name and type; subclasses supply set-up,
 * fetch, hide, close and recycle. Every on… result method goes through report, which adds
 * "ad_type" and "ad_name" to the result map and hands it to a single static listener shared by all
 * adapters. Setting that listener again replaces it for every adapter, and while none is set,
 * results are only logged. The sized fetch and the position-based show have defaults that only
 * log, for subclasses that lack them.
 */
package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;

import com.braletor.ads.JinkeAdType;
import com.braletor.engine_common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad type of one ad platform. Every result goes, with "ad_type" and "ad_name" added, to the
 * one listener set through setOnAdResultListener.
 */
public abstract class BaseAdapter {
    /**
     * Static, so the one listener serves every adapter instance.
     */
    private static OnAdResultListener onAdResultListener;

    protected Context context;
    private final String name;
    private final JinkeAdType type;

    public BaseAdapter(Context context, String name, JinkeAdType type) {
        this.context = context;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public JinkeAdType getType() {
        return type;
    }

    public static void setOnAdResultListener(OnAdResultListener listener) {
        onAdResultListener = listener;
    }

    public abstract void setUp(Activity activity);

    public abstract void realFetch(String adPositionId);

    /**
     * Default for adapters without a sized load: it only logs, and no result is reported.
     */
    public void realFetch(String adPositionId, int width, int height) {
        LogUtils.d(name + " " + type + " has no sized fetch");
    }

    /**
     * Default for adapters that show only with an activity, such as banners: it only logs.
     */
    public void realShow(String adPositionId) {
        LogUtils.d(name + " " + type + " has no show by position");
    }

    public abstract void hide();

    public abstract void close();

    public abstract void recycle();

    public void onAdLoadSuccess(Map<Object, Object> resultMap) {
        report("onAdLoadSuccess", resultMap);
    }

    public void onAdLoadFail(Map<Object, Object> resultMap) {
        report("onAdLoadFail", resultMap);
    }

    public void onAdShowSuccess(Map<Object, Object> resultMap) {
        report("onAdShowSuccess", resultMap);
    }

    public void onAdShowFail(Map<Object, Object> resultMap) {
        report("onAdShowFail", resultMap);
    }

    public void onAdClosed(Map<Object, Object> resultMap) {
        report("onAdClosed", resultMap);
    }

    public void onAdClicked(Map<Object, Object> resultMap) {
        report("onAdClicked", resultMap);
    }

    protected void report(String event, Map<Object, Object> resultMap) {
        // A null map becomes a new one, so the listener always gets the two keys.
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }
        // Written into the caller's map, replacing any "ad_type" or "ad_name" it held: a BANNER
        // adapter named "x" reports {"ad_type":"BANNER","ad_name":"x", …}.
        resultMap.put("ad_type", type.name());
        resultMap.put("ad_name", name);
        LogUtils.d("BaseAdapter--" + event + " " + resultMap);
        if (onAdResultListener != null) {
            onAdResultListener.onAdResult(event, resultMap);
        }
    }

    public interface OnAdResultListener {
        void onAdResult(String event, Map<Object, Object> resultMap);
    }
}
