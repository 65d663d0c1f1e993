/*
 * Loads and shows a Xiaomi mediation full-screen interstitial through the base InterAdapter. Both
 * realFetch variants reset the shared resultMap, then fetchCommonInter loads with a config sized
 * 1080 by 1920 and an anonymous listener that keeps the returned ad and makes this class its
 * interaction listener. realShow calls showAd on that ad, and the SDK's interaction callbacks
 * (shown, clicked, closed, render failure) become the base onAd* reports. Completion and skip
 * callbacks only record is_complete, which the close report then carries. setUp must run first,
 * since the loader and showAd use its activity.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braletor.ads.Constant;
import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.InterAdapter;
import com.braletor.ads.util.ScreenUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class XiaomiInterAdapter extends InterAdapter implements
        MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener {
    private final String TAG = "LogUtils_"+XiaomiInterAdapter.class.getName();
	/**
	 * The loaded ad: set in the load callback, cleared by recycle, and shown by realShow.
	 */
	private MMFullScreenInterstitialAd mMFullScreenInterstitialAd;
	/**
	 * The loader: made once in fetchCommonInter and reused for every later fetch.
	 */
	private MMAdFullScreenInterstitial mMMAdInterstitial;
	/**
	 * One map shared by fetch, show and all callbacks; each fetch or show clears it, so keys from
	 * a fetch such as sub_type do not survive into the show reports.
	 */
	private Map<Object, Object> resultMap;
    private Activity activity;
    public XiaomiInterAdapter(Context context, String adPositionId, JinkeAdType type) {
        super(context, adPositionId,type);
    }

    @Override
    public void setUp(Activity activity) {
		this.activity = activity;
        Log.i(TAG,"setUp");
        XiaomiInit.init(context, Constant.CHANNEL_AD_APP_ID);
    }

    @Override
    public void realFetch(String adPositionId) {
        Log.i(TAG,"realFetch");
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        fetchCommonInter();
    }

    @Override
    public void realFetch(String adPositionId, String sub_type) {
        Log.i(TAG,"realFetch");
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("sub_type",sub_type);
        resultMap.put("adPositionId",adPositionId);
        fetchCommonInter();
    }
    private void fetchCommonInter(){
        try {
			// Built with the activity from setUp, so setUp must come first; the null check keeps
			// one loader across fetches.
			if(mMMAdInterstitial == null) {
				mMMAdInterstitial = new MMAdFullScreenInterstitial(this.activity, Constant.CHANNEL_AD_INTER_ID);
				mMMAdInterstitial.onCreate();
			}
            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;
            adConfig.imageHeight = 1920;//期望拉取的插屏的高
            adConfig.imageWidth = 1080;//期望拉取的插屏的宽
            adConfig.viewWidth = 1080;//插屏容器的宽
            adConfig.viewHeight = 1920;//插屏容器的高
            adConfig.setInsertActivity(activity);
			// Orientation follows the current screen: landscape gives ORIENTATION_HORIZONTAL,
			// anything else ORIENTATION_VERTICAL; the sizes above stay 1080 by 1920 either way.
			if(ScreenUtils.isScreenLandscape(activity)){ //横屏广告
            	adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
			}else{
                adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
			}
            mMMAdInterstitial.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener(){

                @Override
                public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                    Log.i(TAG, "onFullScreenInterstitialAdLoaded");
                    // A null ad is reported as a load failure.
                    if (ad == null) {
                        // 广告为空
                        resultMap.put("ad_errcode","-1");
                        resultMap.put("ad_errmsg","no ad return");
                        XiaomiInterAdapter.this.onAdLoadFail(resultMap);
                        return;
                    }
                    // 广告填充成功
                    // The ad field is assigned before success is reported, so it can be shown from
                    // that callback. Success goes through super, skipping this class's logging
                    // override.
                    mMFullScreenInterstitialAd = ad;
                    mMFullScreenInterstitialAd.setInteractionListener(XiaomiInterAdapter.this);
                    XiaomiInterAdapter.super.onAdLoadSuccess(resultMap);
                }

                @Override
                public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                    Log.i(TAG, "onFullScreenInterstitialAdLoadError:" + error.toString());
                    //请求失败
                    resultMap.put("ad_errcode",error.errorCode);
                    if (error.errorMessage==null) {
                        resultMap.put("ad_errmsg","未知错误");
                    }else{
                        resultMap.put("ad_errmsg",error.errorMessage);
                    }
                    XiaomiInterAdapter.this.onAdLoadFail(resultMap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void realShow(String adPositionId) {
        Log.i(TAG,"show--activity:"+this.activity);
        // Clearing here also drops is_complete from any earlier show, so each show starts without
        // it.
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        try{
			// Shown on the activity from setUp; with no loaded ad, for example before any load or
			// after recycle, a show failure with code -1 is reported.
			if(mMFullScreenInterstitialAd!=null){
			    mMFullScreenInterstitialAd.showAd(activity);
			}else{
                resultMap.put("ad_errcode","-1");
                resultMap.put("ad_errmsg","Interstitial AD null");
                onAdShowFail(resultMap);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void realShow(String adPositionId, String sub_type) {
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        resultMap.put("sub_type",sub_type);
        try{
            if(mMFullScreenInterstitialAd!=null){
                mMFullScreenInterstitialAd.showAd(activity);
            }else{
                resultMap.put("ad_errcode","-1");
                resultMap.put("ad_errmsg","Interstitial AD null");
                onAdShowFail(resultMap);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        Log.i(TAG,"hide");
    }

    @Override
    public void close() {

    }

    @Override
    public void recycle() {
        try{
            // Only the loaded ad is destroyed, and forgotten; the loader is left as it is.
            if(mMFullScreenInterstitialAd!=null)
                mMFullScreenInterstitialAd.onDestroy();
            // Once cleared, realShow reports Interstitial AD null until the next fetch loads an
            // ad.
            mMFullScreenInterstitialAd = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdLoadSuccess(Map<Object, Object> resultMap) {
        Log.i(TAG, "onAdLoadSuccess");
        super.onAdLoadSuccess(resultMap);
    }

    @Override
    public void onAdLoadFail(Map<Object, Object> resultMap) {
        super.onAdLoadFail(resultMap);
        Log.i(TAG, "onAdLoadFail");
    }

    @Override
    public void onAdShowSuccess(Map<Object, Object> resultMap) {
        super.onAdShowSuccess(resultMap);
        Log.i(TAG, "onAdShowSuccess");
    }

    @Override
    public void onAdShowFail(Map<Object, Object> resultMap) {
        super.onAdShowFail(resultMap);
        Log.i(TAG, "onAdShowFail");
    }

    @Override
    public void onAdClosed(Map<Object, Object> resultMap) {
        super.onAdClosed(resultMap);
        Log.i(TAG, "onAdClosed");
    }

    @Override
    public void onAdClicked(Map<Object, Object> resultMap) {
        super.onAdClicked(resultMap);
        Log.i(TAG, "onAdClicked");
    }

    @Override
    public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Log.i(TAG, "onAdShown");
        this.onAdShowSuccess(resultMap);
    }

    @Override
    public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Log.i(TAG, "onAdClicked");
        this.onAdClicked(resultMap);
    }

    @Override
    public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Log.i(TAG, "onAdVideoComplete");
        // Completion is only noted; the close that follows reports it with is_complete true.
        resultMap.put("is_complete",true);
    }

    @Override
    public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Log.i(TAG, "onAdClosed");
        // is_complete is true unless the video was skipped.
        resultMap.putIfAbsent("is_complete",true);
        this.onAdClosed(resultMap);
    }

    @Override
    public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Log.i(TAG, "onAdVideoSkipped");
        // A skip is only noted; the close that follows reports is_complete false.
        resultMap.put("is_complete",false);
    }

    @Override
    public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String message) {
        Log.i(TAG, "onAdRenderFail i:" + code + " -->msg:" + message);
        // Here the code is stored as an int, and a null message gets the same fallback text as a
        // load error.
        resultMap.put("ad_errcode",code);
        if (message==null) {
            resultMap.put("ad_errmsg","未知错误");
        }else{
            resultMap.put("ad_errmsg",message);
        }
        this.onAdShowFail(resultMap);
    }

    @Override
    public void realFetch(String adPositionId, int ad_width, int ad_height) {

    }
}
