package com.braletor.ads.provider;

import android.content.Context;
import android.text.TextUtils;

import com.braletor.ads.Constant;
import com.braletor.ads.adapter.BaseAdapter;

import java.util.Set;

/**
 * An ad platform: it gives an adapter for each ad type whose placement id is set.
 */
public abstract class BaseProvider {
    protected boolean hasBanner = !TextUtils.isEmpty(Constant.CHANNEL_AD_BANNER_ID);
    protected boolean hasInter = !TextUtils.isEmpty(Constant.CHANNEL_AD_INTER_ID);
    protected boolean hasReward = !TextUtils.isEmpty(Constant.CHANNEL_AD_REWARD_ID);
    protected boolean hasNative = !TextUtils.isEmpty(Constant.CHANNEL_AD_NATIVE_ID);

    public abstract Set<BaseAdapter> register(Context context);
}
