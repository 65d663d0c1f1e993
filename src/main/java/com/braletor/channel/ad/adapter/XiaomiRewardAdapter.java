/*
 * Loads and shows a rewarded video ad, turning the video SDK's callbacks into the base class's
 * load, show, complete, click and close reports. setUp stores the activity, which realFetch uses
 * to build the loader once and to load an ad. Each loaded ad gets this adapter as its interaction
 * listener. realShow plays the loaded ad, or starts a fetch instead when no loader exists yet. One
 * result map, reset at each fetch and show, carries the position id and error details, and the
 * close report adds whether a reward or a completion was reached.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.braletor.ads.Constant;
import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.RewardAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频广告
 */
public class XiaomiRewardAdapter extends RewardAdapter implements MMRewardVideoAd.RewardVideoAdInteractionListener {
    private final String TAG = "LogUtils_"+ XiaomiRewardAdapter.class.getName();
    private Activity activity;
    private Map<Object, Object> resultMap;
    /**
     * Set by a reward or a completed video, and cleared when a video starts showing. It is
     * reported as is_complete when the ad closes.
     */
    private boolean isComplete = false;
    /**
     * Keeps show success from being reported more than once per realShow.
     */
    private boolean isShowSuccess = false;
    private MMRewardVideoAd mmRewardVideoAd;
    private MMAdRewardVideo mMMAdRewardVideo;

    public XiaomiRewardAdapter(Context context, String adPositionId, JinkeAdType type){
        super(context, adPositionId, type);
    }

    @Override
    public void setUp(Activity activity) {
        this.activity = activity;
        Log.i(TAG, "setUp");
        // Initialises with the base class's context rather than the activity.
        XiaomiInit.init(context, Constant.CHANNEL_AD_APP_ID);
    }

    @Override
    public void realFetch(String adPositionId) {
        Log.i(TAG, "realFetch");
        try {
            if (resultMap == null) {
                resultMap = new HashMap<>();
            } else {
                resultMap.clear();
            }
            resultMap.put("adPositionId", adPositionId);
            // The loader is built on the first fetch and reused for later fetches.
            if (mMMAdRewardVideo == null) {
                initVideo();
            }

            MMAdConfig adConfig = new MMAdConfig();
            adConfig.supportDeeplink = true;//是否需要支持深度链接方式唤起
            adConfig.imageWidth = 1080;
            adConfig.imageHeight = 1920;
            adConfig.viewWidth = 1080;
            adConfig.viewHeight = 1920;
            // The reward video needs the activity stored by setUp, so setUp must run first.
            adConfig.setRewardVideoActivity(activity);

            mMMAdRewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {//加载广告
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                    Log.d(TAG, "onRewardVideoAdLoaded");
                    // A null ad is reported as a load failure. The ad is stored and its listener
                    // attached before success is reported, so it can be shown from that callback.
                    if (mmRewardVideoAd != null) {
                        XiaomiRewardAdapter.this.mmRewardVideoAd = mmRewardVideoAd;
                        XiaomiRewardAdapter.this.mmRewardVideoAd.setInteractionListener(XiaomiRewardAdapter.this);
                        onAdLoadSuccess(resultMap);
                    } else {
                        resultMap.put("ad_errcode", "-1");
                        resultMap.put("ad_errmsg", "no ad return");
                        onAdLoadFail(resultMap);
                    }
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                    Log.d(TAG, "onRewardVideoAdLoadError:" + mmAdError.toString());
                    // Error codes are stored as strings here, and a null message is replaced by a
                    // fixed fallback text.
                    resultMap.put("ad_errcode", "" + mmAdError.errorCode);
                    if (mmAdError.errorMessage == null){
                        resultMap.put("ad_errmsg", "未知错误");
                    } else {
                        resultMap.put("ad_errmsg", mmAdError.errorMessage);
                    }
                    onAdLoadFail(resultMap);
                }
            });
        } catch (Exception e) {
            // Any exception while building or starting the request is reported as a load failure
            // instead of propagating.
            Log.d(TAG, "Xiaomi Ad video realFetch Exception:"+e.getMessage());
            resultMap.put("ad_errcode", "-1");
            resultMap.put("ad_errmsg", "realFetch is exception");
            onAdLoadFail(resultMap);
            e.printStackTrace();
        }
    }

    private void initVideo() {
        mMMAdRewardVideo = new MMAdRewardVideo(activity, Constant.CHANNEL_AD_REWARD_ID);
        mMMAdRewardVideo.onCreate();
    }

    @Override
    public void realFetch(String adPositionId, int videoW, int videoH) {
    }

    @Override
    public void realShow(String adPositionId) {
        Log.i(TAG, "show");
        try {
            if (resultMap == null) {
                resultMap = new HashMap<>();
            } else {
                resultMap.clear();
            }
            resultMap.put("adPositionId", adPositionId);

            // With no loader, this only starts a fetch, so the caller gets a load report instead
            // of a show report.
            if (mMMAdRewardVideo == null) {
                realFetch(adPositionId);
            } else {
                // Cleared before each show so that the first onAdShown of this show reports
                // success.
                isShowSuccess = false;
                mmRewardVideoAd.showAd(activity);
            }
        } catch (Exception e) {
            // Any exception from the show path is reported as a show failure instead of
            // propagating.
            Log.d(TAG, "Xiaomi Ad video show Exception");
            resultMap.put("ad_errcode", "-1");
            resultMap.put("ad_errmsg", "realShow is exception");
            onAdShowFail(resultMap);
            e.printStackTrace();
        }
    }

    @Override
    public void close() {

    }

    @Override
    public void hide() {
        Log.i(TAG, "hide");
    }

    @Override
    public void recycle() {

    }

    /**
     * 加载成功
     */
    @Override
    public void onAdLoadSuccess(Map<Object, Object> resultMap){
        // These overrides pass each report to the base class first and add only a log line.
        super.onAdLoadSuccess(resultMap);
        Log.i(TAG, "onAdLoadSuccess");
    }

    /**
     * 加载失败
     */
    @Override
    public void onAdLoadFail(Map<Object, Object> resultMap){
        super.onAdLoadFail(resultMap);
        Log.i(TAG, "onAdLoadFail");
    }

    /**
     * 视频展示成功
     */
    @Override
    public void onAdShowSuccess(Map<Object, Object> result){
        super.onAdShowSuccess(result);
        Log.i(TAG, "onAdShowSuccess");
    }

    /**
     * 视频展示失败
     */
    @Override
    public void onAdShowFail(Map<Object, Object> result){
        super.onAdShowFail(result);
        Log.i(TAG, "onAdShowFail");
    }

    /**
     * 视频播放完成
     */
    @Override
    public void onAdShowComplete(Map<Object, Object> result){
        super.onAdShowComplete(result);
        Log.i(TAG, "onAdShowComplete");
    }

    /**
     * 视频关闭
     */
    @Override
    public void onAdClosed(Map<Object, Object> result){
        super.onAdClosed(result);
        Log.i(TAG, "onAdClosed");
    }

    /**
     * 视频点击
     */
    @Override
    public void onAdClicked(Map<Object, Object> result){
        super.onAdClicked(result);
        Log.i(TAG, "onAdClicked");
    }

    @Override
    public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
        Log.i(TAG, "MMRewardVideoAd---onAdShown");
        // A new playback starts as incomplete. If the SDK reports the ad as shown more than once,
        // only the first report sends success.
        isComplete = false;
        if (!isShowSuccess) {
            isShowSuccess = true;
            onAdShowSuccess(resultMap);
        }
    }

    @Override
    public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
        Log.i(TAG, "onAdClicked");
        // This call resolves to the Map overload above, not to this method, so it does not
        // recurse.
        onAdClicked(resultMap);
    }

    @Override
    public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
        Log.i(TAG, "onAdError:" + mmAdError.toString());
        resultMap.put("ad_errcode", "" + mmAdError.errorCode);
        if (mmAdError.errorMessage == null){
            resultMap.put("ad_errmsg", "未知错误");
        } else {
            resultMap.put("ad_errmsg", mmAdError.errorMessage);
        }
        // Playback errors are reported as a show failure.
        onAdShowFail(resultMap);
    }

    @Override
    public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
        Log.i(TAG, "onAdVideoComplete");
        // A completed video sets the same flag as a reward, so either one makes the close report
        // complete.
        isComplete = true;
        onAdShowComplete(resultMap);
    }

    @Override
    public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
        Log.i(TAG, "onAdClosed");
        // For example, a video watched to the end closes with is_complete true, while one closed
        // early without a reward closes with false.
        resultMap.put("is_complete", isComplete);
        onAdClosed(resultMap);
    }

    @Override
    public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
        Log.i(TAG, "onAdReward");
        // This only sets the flag; the reward reaches the caller through is_complete in the close
        // report.
        isComplete = true;
    }

    @Override
    public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
        Log.i(TAG, "onAdVideoSkipped");
        // A skip is not reported: the close that follows it is, with is_complete false unless a
        // reward or completion came first.
    }
}
