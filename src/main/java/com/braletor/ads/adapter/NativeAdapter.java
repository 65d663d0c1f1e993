package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;

import com.braletor.ads.JinkeAdType;

/**
 * A native ad: fetched for a scene, shown as one of Constant.AdSubType, then shown or hidden.
 */
public abstract class NativeAdapter extends BaseAdapter {

    public NativeAdapter(Context context, String name, JinkeAdType type) {
        super(context, name, type);
    }

    /**
     * A fetch by type alone is a fetch with no scene.
     */
    @Override
    public void realFetch(String adPositionId) {
        realFetch(adPositionId, "");
    }

    public abstract void realFetch(String adPositionId, String sceneId);

    public abstract void show(Activity activity, String adPositionId, String sceneId, String addContentStr);

    public abstract void showNativeView(boolean show);
}
