/*
 * Loads a template native ad into a FrameLayout owned by the adapter, then shows it by attaching
 * that container to the activity's window as a non-focusable panel. realFetch must run after
 * setUp, because it builds the loader and the container from the stored activity. A successful
 * load keeps the first returned ad for show. show resets the shared result map, starts rendering
 * through the shared interaction listener, and then attaches or repositions the container; recycle
 * detaches it. Every callback reports to the base class with the same result map, which holds the
 * ad position id and any error code and message.
 */
package com.braletor.channel.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.braletor.ads.Constant;
import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.NativeAdapter;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏广告，包含插屏大图和插屏banner
 */
public class XiaomiNativeAdapter extends NativeAdapter {
    private final String TAG = "LogUtils_" + XiaomiNativeAdapter.class.getName();
    private Activity activity;
    /**
     * Shared payload for every report. It is cleared and given the ad position id at the start of
     * each fetch and each show, so later callbacks carry the id of the latest request.
     */
    private Map<Object, Object> resultMap;
    private MMTemplateAd mTemplateAd;
    private MMAdTemplate mAdTemplate;
    private FrameLayout mContainer;
    /**
     * Whether this instance's mContainer is currently attached to the window manager.
     */
    private boolean isShowSuccess;
    /**
     * The banner placement read from the show payload, where -1 means unset. These values are not
     * reset between shows, so a big-image show keeps the values from an earlier banner show.
     */
    private int px = -1;
    private int py = -1;
    private int location = -1;
    private WindowManager windowManager;

    public XiaomiNativeAdapter(Context context, String adPositionId, JinkeAdType type) {
        super(context, adPositionId, type);
    }

    @Override
    public void setUp(Activity activity) {
        Log.i(TAG, "native setUp");
        this.activity = activity;
        XiaomiInit.init(activity, Constant.CHANNEL_AD_APP_ID);
    }

    @Override
    public void realFetch(String adPositionId, String sceneId) {
        if (resultMap == null) {
            resultMap = new HashMap<>();
        } else {
            resultMap.clear();
        }
        resultMap.put("adPositionId", adPositionId);

        // A new loader is created on every fetch. The container is created only once and reused,
        // so a view already attached to the window stays the same object.
        mAdTemplate = new MMAdTemplate(activity, Constant.CHANNEL_AD_NATIVE_ID);
        mAdTemplate.onCreate();
        if (mContainer == null){
            mContainer = new FrameLayout(activity);
        }
        requestAd();
    }

    private void requestAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        /**
         * 加载信息流banner广告时，直接展示在mContainer所对应的view中
         */
        adConfig.setTemplateContainer(mContainer);

        // The load is asynchronous. Only the first ad of a non-null list is kept, and any others
        // are dropped.
        mAdTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if (list != null) {
                    mTemplateAd = list.get(0);
                    onAdLoadSuccess(resultMap);
                } else {
                    // The code -100 is stored as an int, both here and in show.
                    resultMap.put("ad_errcode", -100);
                    resultMap.put("ad_errmsg", "native ad load fail");
                    onAdLoadFail(resultMap);
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                resultMap.put("ad_errcode", mmAdError.errorCode);
                resultMap.put("ad_errmsg", mmAdError.errorMessage);
                onAdLoadFail(resultMap);
            }
        });
    }

    @Override
    public void show(Activity activity, String adPositionId, String sceneId, String addContentStr) {
        //展示前先reset
        if (resultMap == null) {
            resultMap = new HashMap<>();
        } else {
            resultMap.clear();
        }
        resultMap.put("adPositionId", adPositionId);

        // Without a loaded ad, show reports a load failure rather than a show failure, and it
        // returns before the window is touched.
        if (mTemplateAd == null) {
            resultMap.put("ad_errcode", -100);
            resultMap.put("ad_errmsg", "native ad load fail");
            onAdLoadFail(resultMap);
            return;
        }

        // sceneId is dereferenced, so it must not be null. A scene id that matches neither type
        // starts no rendering but still reaches showNativeView below.
        if (sceneId.equals(Constant.AdSubType.NATIVE_BIG_IMAGE_INTER.getTypeId())){
            mTemplateAd.showAd(listener);
        } else if (sceneId.equals(Constant.AdSubType.NATIVE_BANNER.getTypeId())){
            try {
                // optInt falls back to -1 for missing keys. For example, {"location":1} leaves
                // pixX and pixY at -1, so placement uses Constant.LOCATION[1]. Only malformed JSON
                // reaches the catch.
                JSONObject jsonObject = new JSONObject(addContentStr);
                px = jsonObject.optInt("pixX", -1);
                py = jsonObject.optInt("pixY", -1);
                location = jsonObject.optInt("location", -1);
                mTemplateAd.showAd(listener);
            } catch (JSONException e) {
                e.printStackTrace();
                resultMap.put("ad_errcode", "-1");
                resultMap.put("ad_errmsg", "native ad show fail");
                onAdShowFail(resultMap);
                return;
            }
        }

        // On the first show this attaches the container; on later shows it only updates the
        // layout, depending on isShowSuccess.
        showNativeView(true);
    }

    @Override
    public void hide() {

    }

    @Override
    public void recycle() {
        // Detaches the container if it is attached, while the loaded ad is kept.
        showNativeView(false);
    }

    @Override
    public void showNativeView(boolean show) {
        Log.i(TAG, "showNativeView = " + show);
        // The container exists only after realFetch, so calls made before any fetch do nothing.
        if (mContainer != null) {
            //插屏广告
            showNativeInter(show);
        }
    }

    @Override
    public void close() {

    }

    /**
     * Shared by every showAd call. onAdLoaded is left empty, and a dismissal reports a close
     * without detaching the container, which stays attached until recycle or
     * showNativeView(false).
     */
    private MMTemplateAd.TemplateAdInteractionListener listener = new MMTemplateAd.TemplateAdInteractionListener() {
        @Override
        public void onAdLoaded() {
            /**
             * 此方法在信息流(MMAdBanner)广告、信息流大图(MMAdFeed)中回调
             */
        }

        @Override
        public void onAdRenderFailed() {
            // The flag stays as it is, since only showNativeInter attaches or removes the
            // container. Here the code is the string "-1", while the load paths store ints.
            resultMap.put("ad_errcode", "-1");
            resultMap.put("ad_errmsg", "native ad show fail");
            onAdShowFail(resultMap);
        }

        @Override
        public void onError(MMAdError mmAdError) {
            resultMap.put("ad_errcode", mmAdError.errorCode);
            resultMap.put("ad_errmsg", mmAdError.errorMessage);
            onAdShowFail(resultMap);
        }

        @Override
        public void onAdShow() {
            onAdShowSuccess(resultMap);
        }

        @Override
        public void onAdClicked() {
            XiaomiNativeAdapter.this.onAdClicked(resultMap);
        }

        @Override
        public void onAdDismissed() {
            onAdClosed(resultMap);
        }
    };


    /**
     * 展示插屏广告
     */
    private void showNativeInter(boolean show) {
        // The window manager is looked up once from the stored activity and cached, so the same
        // manager that added the view later removes it.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // New params are built on every call, even when hiding, where they go unused.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //设置flags
        //窗口不获取焦点
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //允许窗口超出屏幕范围
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        //窗口外的其他区域的背景
        params.dimAmount = 0.2f;
        //设置为应用面板type
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        //设置位图格式为透明
        params.format = PixelFormat.TRANSLUCENT;
        //影响xy的偏移量，默认gravity在左上角的，因此要移动到中间
        if (px >= 0 && py >= 0) {
            // Both pixel offsets must be non-negative to be used. For example, pixX=100 with
            // pixY=-1 falls through to location. When offsets are used, gravity keeps its default.
            params.x = px;
            params.y = py;
        } else if (location >= 0){
            // location indexes Constant.LOCATION directly, so it must be within that array's
            // bounds.
            params.gravity = Constant.LOCATION[location];
        } else {
            params.gravity = Gravity.CENTER;
        }
        //横竖屏
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // In portrait the panel spans the full width; in landscape it uses half the display width,
        // so a display 2400 pixels wide gives 1200.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            //横屏
            params.width = point.x / 2;
        }
        //高度自适应内容
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (show) {
            // updateViewLayout needs a view that is already attached, and the flag tracks that.
            if (isShowSuccess) {
                windowManager.updateViewLayout(mContainer, params);
            } else {
                isShowSuccess = true;
                windowManager.addView(mContainer, params);
            }
        } else if (isShowSuccess) {
            // Only an attached container is removed. Clearing the flag after removal lets the
            // next show add the view again.
            windowManager.removeView(mContainer);
            isShowSuccess = false;
        }
    }
}
