/*
 * Shows a Xiaomi mediation banner through the base BannerAdapter. setUp stores the activity; each
 * realFetch builds a fresh FrameLayout container and MMAdBanner, and loadAd hands the container to
 * the SDK, whose onBannerAdLoaded keeps the first returned MMBannerAd and reports success.
 * realShow passes placement to the base realShow, then showBanner sets visibility and calls show
 * on the loaded ad. The SDK's banner callbacks (show, click, dismiss, render and load failures)
 * become the base onAd* reports, all carrying the one shared resultMap.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.braletor.ads.Constant;
import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.BannerAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaomiBannerAdapter extends BannerAdapter implements MMAdBanner.BannerAdListener, MMBannerAd.AdBannerActionListener {
    private final String TAG = "LogUtils_"+XiaomiBannerAdapter.class.getName();

    private MMBannerAd mBannerAd;
    private FrameLayout mContainer;
    private MMAdBanner mAdBanner;
    /**
     * Shared by fetch, show and every SDK callback: each fetch or show clears it and puts
     * adPositionId, and callbacks add ad_errcode and ad_errmsg before handing the same map to the
     * base reporting methods.
     */
    private Map<Object, Object> resultMap;
	/**
	 * Set only in setUp; realFetch, loadAd and onAdDismissed use it, so setUp must run before any
	 * fetch.
	 */
	private Activity activity;
    public XiaomiBannerAdapter(Context context, String adPositionId, JinkeAdType type) {
        super(context, adPositionId, type);
    }

    @Override
    public void setUp(Activity activity) {
		this.activity = activity;
        Log.i(TAG,"setUp");
        XiaomiInit.init(activity, Constant.CHANNEL_AD_APP_ID);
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
        // Fixed container size in pixels, as FrameLayout.LayoutParams takes pixels; the other
        // realFetch lets the container wrap its content instead.
        int width = 600;
        int height = 90;
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(mContainer);
        mContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mContainer.setLayoutParams(layoutParams);
        // Each fetch replaces the previous MMAdBanner and container with new ones; the old
        // container is taken off the screen first.
        mAdBanner = new MMAdBanner(activity, Constant.CHANNEL_AD_BANNER_ID);
        mAdBanner.onCreate();
        loadAd(width, height);
    }

    @Override
    public void realFetch(String adPositionId, int ad_width, int ad_height) {
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(mContainer);
        mContainer = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        mContainer.setLayoutParams(layoutParams);
        mAdBanner = new MMAdBanner(activity, Constant.CHANNEL_AD_BANNER_ID);
        mAdBanner.onCreate();
        loadAd(ad_width, ad_height);
    }

    private void loadAd(int width, int height) {
        // Clears the container, then asks the SDK to fill it with an expected image of 640 by 320
        // in a 450 by 90 banner view, deep links allowed and this as the load listener.
        mContainer.removeAllViews();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.setBannerContainer(mContainer);
		adConfig.supportDeeplink = true;
		adConfig.imageWidth = 640;//期望拉取的图片的宽
		adConfig.imageHeight = 320;//期望拉取的图片的高
		adConfig.viewWidth = 450;//banner容器的宽
		adConfig.viewHeight = 90;//banner容器的高
        adConfig.setBannerActivity(this.activity);
        mAdBanner.load(adConfig, this);
    }

    @Override
    public void realShow(String adPositionId) {
        Log.i(TAG,"show");
    }

    @Override
    public void realShow(Activity activity, int gravity, String adPositionId) {
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        super.realShow(activity, gravity, adPositionId);
        showBanner(true);
    }

    @Override
    public void realShow(Activity activity, int gravity, int y, String adPositionId) {
        if(resultMap == null){
            resultMap = new HashMap<>();
        }else{
            resultMap.clear();
        }
        resultMap.put("adPositionId",adPositionId);
        super.realShow(activity, gravity, y, adPositionId);
        showBanner(true);
    }

    @Override
    public void showBanner(boolean showBanner) {
        Log.i(TAG,"showBanner = "+showBanner);
        if(resultMap == null){
            resultMap = new HashMap<>();
        }
        if(mContainer == null){
            onAdLoadFail(resultMap);
            return;
        }
        mContainer.setVisibility(showBanner?View.VISIBLE:View.GONE);
        if(mBannerAd == null){
            onAdShowFail(resultMap);
            return;
        }
        // Hiding keeps the container where it was placed, so showing it again calls show on the
        // loaded ad in the same place.
        if (showBanner) {
            mBannerAd.show(this);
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
    public View getView() {
        Log.i(TAG,"getView");
        if(mBannerAd!=null ) {
			return mContainer;
        }else{
            onAdLoadFail(resultMap);
            return null;
        }
    }

    @Override
    public void recycle() {
        try{
            if(mBannerAd != null){
                mBannerAd.destroy();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAdShowSuccess(Map<Object, Object> resultMap){
        super.onAdShowSuccess(resultMap);
        Log.i(TAG,"onAdShowSuccess");
    }

    @Override
    public void onAdShowFail(Map<Object, Object> resultMap){
        super.onAdShowFail(resultMap);
        Log.i(TAG,"onAdShowFail");
    }

    @Override
    public void onAdClosed(Map<Object, Object> resultMap){
        super.onAdClosed(resultMap);
        Log.i(TAG,"onAdClosed");
    }

    @Override
    public void onAdClicked(Map<Object, Object> resultMap) {
        super.onAdClicked(resultMap);
    }

    @Override
    public void onBannerAdLoaded(List<MMBannerAd> ads) {
        Log.i(TAG,"onAdLoad");
        isShowBanner = false;
        // Only the first banner in the list is kept; a null or empty list becomes a load failure
        // with code -1.
        if (ads != null && ads.size() > 0) {
            //请求成功，该回调表示请求广告和网络等成功
            // An earlier loaded banner is destroyed before it is replaced.
            if (mBannerAd != null) {
                mBannerAd.destroy();
            }
            mBannerAd = ads.get(0);
            onAdLoadSuccess(resultMap);
        }else{
            resultMap.put("ad_errcode","-1");
            resultMap.put("ad_errmsg","no ad return");
            onAdLoadFail(resultMap);
        }
    }

    @Override
    public void onBannerAdLoadError(MMAdError err) {
        Log.i(TAG, "MMAdError msg:" + err.toString());
        // errorCode goes in as the SDK gives it, while onAdRenderFail stores a string; a null
        // message is replaced by a fixed fallback text.
        resultMap.put("ad_errcode",err.errorCode);
        if (err.errorMessage==null) {
            resultMap.put("ad_errmsg","未知错误");
        }else{
            resultMap.put("ad_errmsg",err.errorMessage);
        }
        onAdLoadFail(resultMap);
    }

    @Override
    public void onAdShow() {
        Log.d(TAG,"miui onAdShow");
        getViewConfig(this.getView(),resultMap);
    }

    @Override
    public void onAdClicked() {
        Log.i(TAG,"onAdClicked");
        onAdClicked(resultMap);
    }

    @Override
    public void onAdDismissed() {
        Log.i(TAG,"onAdDismissed");
        // Closing is reported before the container leaves the decor view; the next realFetch
        // builds a new container anyway.
        isShowBanner = false;
        onAdClosed(resultMap);
        ((FrameLayout)activity.getWindow().getDecorView()).removeView(mContainer);
    }

    @Override
    public void onAdRenderFail(int code, String message) {
        // The code is stored as a string and the message as given, with no fallback for null, then
        // a show failure is reported.
        resultMap.put("ad_errcode",""+code);
        resultMap.put("ad_errmsg",message);
        onAdShowFail(resultMap);
    }
}
