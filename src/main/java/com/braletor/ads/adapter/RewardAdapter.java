package com.braletor.ads.adapter;

import android.content.Context;

import com.braletor.ads.JinkeAdType;

import java.util.Map;

/**
 * A rewarded video: it also reports when the video was watched to the end.
 */
public abstract class RewardAdapter extends BaseAdapter {

    public RewardAdapter(Context context, String name, JinkeAdType type) {
        super(context, name, type);
    }

    public void onAdShowComplete(Map<Object, Object> resultMap) {
        report("onAdShowComplete", resultMap);
    }
}
