/*
 * Builds this channel's ad adapters: register uses the flags inherited from BaseProvider to create
 * one adapter for each enabled ad kind (banner, interstitial, reward, native). It tags each
 * adapter with the channel string "xiaomi" and its JinkeAdType, then returns them together in one
 * set.
 */
package com.braletor.channel.ad.provider;

import android.content.Context;

import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.BaseAdapter;
import com.braletor.ads.provider.BaseProvider;
import com.braletor.channel.ad.adapter.XiaomiBannerAdapter;
import com.braletor.channel.ad.adapter.XiaomiInterAdapter;
import com.braletor.channel.ad.adapter.XiaomiNativeAdapter;
import com.braletor.channel.ad.adapter.XiaomiRewardAdapter;

import java.util.HashSet;
import java.util.Set;

public class XiaomiAdProvider extends BaseProvider {

    /**
     * Held for the provider's lifetime and returned itself, so repeated register calls add to this
     * same set rather than building a new one.
     */
    Set<BaseAdapter> registeredAdapters = new HashSet<>();

    @Override
    public Set<BaseAdapter> register(Context context) {
        if (hasBanner) {
            registeredAdapters.add(new XiaomiBannerAdapter(context, "xiaomi", JinkeAdType.BANNER));
        }
        if (hasInter) {
            registeredAdapters.add(new XiaomiInterAdapter(context, "xiaomi", JinkeAdType.INTER));
        }
        if (hasReward) {
            registeredAdapters.add(new XiaomiRewardAdapter(context, "xiaomi", JinkeAdType.REWARD));
        }
        if (hasNative) {
            registeredAdapters.add(new XiaomiNativeAdapter(context, "xiaomi", JinkeAdType.NATIVE));
        }
        return registeredAdapters;
    }
}
