/*
 * Launch screen that shows an ad before opening the main activity. When the stored splash flag is
 * on, onCreate loads a full-screen splash ad into mContainer, and this activity receives its
 * callbacks. A second path, fetchNativeAd, shows a template ad in mNativeContainer with a skip
 * button and a countdown. The splash ad's error, skip and dismissal each call next, as does the
 * countdown's end while isClick is false; next uses the mCanJump flag from SplashCommon to decide
 * whether to open MainActivity and finish. Ad outcomes are stored in shared preferences under
 * o7_ads_splash_event as splash-shown or splash-shown-failed.
 */
package com.braletor.channel.ad.splash;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.braletor.ads.R;
import com.braletor.ads.config.AdSdkConfig;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.splash.SplashCommon;
import com.braletor.ads.util.SharedPreferencesUtils;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class XiaomiSplashActivity extends SplashCommon implements MMAdSplash.SplashAdInteractionListener {
    private MMAdSplash mSplashAd;
    private ViewGroup mContainer;
    private Button skipBtn;
    private FrameLayout mNativeContainer;
    /**
     * Seconds left on the countdown; the template load callback resets it to 6 before counting
     * starts.
     */
    public int SplashTime = 5;
    private Handler handlerCounter;
    /**
     * While true, the countdown's end does not leave the screen; reset to false each time a
     * template ad is about to be shown.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both configs are initialised before super.onCreate, so they are ready before the base
        // class's onCreate work and before fetchCommonAd reads the splash ad id.
        TrackSdkConfig.getInstance().init(this);
        AdSdkConfig.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContainer = findViewById(R.id.layout_splash_container);
        skipBtn = findViewById(R.id.splash_skip_btn);
        mNativeContainer = findViewById(R.id.layout_native_container);

        // Only with the splash flag on; with it off, SplashCommon moves on without an ad.
        if (SharedPreferencesUtils.getSplashSpBoolean(this, "isOpenSplash")) {
            fetchCommonAd();
        }
    }

    private void fetchCommonAd() {
        Log.d("LogUtils", "XiaomiSplashActivity ad load");
        // Only the splash container is visible on this path; the skip button and native container
        // belong to the template-ad path.
        mContainer.setVisibility(View.VISIBLE);
        skipBtn.setVisibility(View.GONE);
        mNativeContainer.setVisibility(View.GONE);

        mSplashAd = new MMAdSplash(this, AdSdkConfig.get("platform_ad_splash_id"));
        mSplashAd.onCreate();
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageHeight = 1920;
        config.imageWidth = 1080;
        config.splashAdTimeOut = 2000;
        // set activity for this ad
        config.setSplashActivity(this);
        // set the container for this ad
        config.setSplashContainer(mContainer);
        // Results come back to this activity's own listener methods below, which record the
        // outcome and drive next.
        mSplashAd.load(config, this);
    }

    private void loadAd() {
        final String ad_native = "671f83d6d6c1f2356c1a14de9f7ec9cf";
        fetchNativeAd(ad_native);
    }

    private void fetchNativeAd(String adId) {
        MMAdTemplate mmNativeAd = new MMAdTemplate(this, adId);
        mmNativeAd.onCreate();

        // Swaps the visible views to the template path: the ad renders in mNativeContainer, and
        // the skip button calls next directly.
        mContainer.setVisibility(View.GONE);
        skipBtn.setVisibility(View.VISIBLE);
        mNativeContainer.setVisibility(View.VISIBLE);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mNativeContainer.getLayoutParams();
        int orientation = this.getResources().getConfiguration().orientation;
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Only when the orientation is undefined is the container narrowed to half the display
        // width, e.g. a display 1080 px wide gives 540. Otherwise the layout params are set back
        // unchanged.
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            layoutParams.width = size.x / 2;
        }
        mNativeContainer.setLayoutParams(layoutParams);

        MMAdConfig mmAdConfig = new MMAdConfig();
        mmAdConfig.imageHeight = 1920;
        mmAdConfig.imageWidth = 1080;
        mmAdConfig.setTemplateContainer(mNativeContainer);
        mmNativeAd.load(mmAdConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                // Only the first ad of the list is shown. The countdown starts just before showAd,
                // so the screen still leaves when the countdown runs out, even without a dismissal
                // callback.
                if (list != null && !list.isEmpty()) {
                    MMTemplateAd mmTemplateAd = list.get(0);
                    isClick = false;
                    SplashTime = 6;
                    startCountdown();
                    mmTemplateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdDismissed() {
                            // mCanJump is set before next so the call opens MainActivity at once
                            // rather than only setting the flag.
                            mCanJump = true;
                            SharedPreferencesUtils.putSpString(XiaomiSplashActivity.this, "o7_ads_splash_event", "splash-shown");
                            next();
                        }

                        @Override
                        public void onError(MMAdError mmAdError) {

                        }

                        @Override
                        public void onAdRenderFailed() {
                        }
                    });
                } else {
                    // A null or empty list counts as a failed load, the same as
                    // onTemplateAdLoadError below.
                    mCanJump = true;
                    SharedPreferencesUtils.putSpString(XiaomiSplashActivity.this, "o7_ads_splash_event", "splash-shown-failed");
                    next();
                }
            }

            // 广告加载失败的回调
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                mCanJump = true;
                SharedPreferencesUtils.putSpString(XiaomiSplashActivity.this, "o7_ads_splash_event", "splash-shown-failed");
                next();
            }
        });
    }

    private void startCountdown() {
        handlerCounter = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Trace from SplashTime 6: the first message runs at once, decrements to 5 and
                // shows 5. Each later message, 1000 ms apart, counts down to 1. The next one finds
                // 1 not above 1, leaves SplashTime at 0 and calls next unless isClick is true,
                // about 5 seconds after the start.
                if (msg.what == -1) {
                    if (SplashTime-- > 1) {
                        handlerCounter.sendEmptyMessageDelayed(-1, 1000);
                        skipBtn.setText("跳过" + "   " + SplashTime);
                    } else if (!isClick) {
                        mCanJump = true;
                        next();
                    }
                }
            }
        };
        handlerCounter.obtainMessage();
        handlerCounter.sendEmptyMessage(-1);
    }

    @Override
    public void onError(MMAdError mmAdError) {
        Log.e("LogUtils", "XiaomiSplashActivity--onError mmAdError=" + mmAdError.toString());
        // The failure is recorded and mCanJump set before next, so next leaves at once.
        mCanJump = true;
        SharedPreferencesUtils.putSpString(XiaomiSplashActivity.this, "o7_ads_splash_event", "splash-shown-failed");
        next();
    }

    @Override
    public void onAdShow() {
        Log.i("LogUtils", "XiaomiSplashActivity--onAdShow ");
        SharedPreferencesUtils.putSpString(XiaomiSplashActivity.this, "o7_ads_splash_event", "splash-shown");
    }

    @Override
    public void onAdClicked() {
        Log.i("LogUtils", "XiaomiSplashActivity--onAdClick ");
    }

    @Override
    public void onAdDismissed() {
        // Unlike onAdSkip and onError, this does not set mCanJump, so whether next leaves here
        // depends on the flag's current value.
        Log.e("LogUtils", "XiaomiSplashActivity--onAdLoaded ");
        next();
    }

    @Override
    public void onAdSkip() {
        Log.e("LogUtils", "XiaomiSplashActivity--onAdSkip ");
        mCanJump = true;
        next();
    }

    @Override
    public void next() {
        super.next();
        Log.i("LogUtils", "XiaomiSplashActivity--next " + mCanJump);
        // When mCanJump is false, the call only sets it, so a second next call is needed to leave.
        // MainActivity is named by a string in this app's package, so the compiler cannot check
        // that the class exists.
        if(mCanJump) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.getPackageName(),"com.braletor.activity.MainActivity"));
            startActivity(intent);
            finish();
        } else {
            mCanJump = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception thrown by the base onDestroy is caught and dropped here.
        try {
            super.onDestroy();
        } catch (Exception e) {

        }
    }
}
