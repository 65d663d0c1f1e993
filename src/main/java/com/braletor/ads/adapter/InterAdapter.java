package com.braletor.ads.adapter;

import android.content.Context;

import com.braletor.ads.JinkeAdType;

/**
 * An interstitial, fetched and shown for a sub type too.
 */
public abstract class InterAdapter extends BaseAdapter {

    public InterAdapter(Context context, String name, JinkeAdType type) {
        super(context, name, type);
    }

    public abstract void realFetch(String adPositionId, String subType);

    public abstract void realShow(String adPositionId, String subType);
}
