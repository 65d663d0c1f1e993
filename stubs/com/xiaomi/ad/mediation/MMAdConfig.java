/*
 * Stand-in for the Xiaomi ad mediation SDK's load settings: sizes, orientation, and the activity
 * and container an ad is shown in.
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;
    public int splashAdTimeOut;
    public int interstitialOrientation;

    private Activity activity;
    private ViewGroup container;

    public void setSplashActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBannerActivity(Activity activity) {
        this.activity = activity;
    }

    public void setInsertActivity(Activity activity) {
        this.activity = activity;
    }

    public void setRewardVideoActivity(Activity activity) {
        this.activity = activity;
    }

    public void setSplashContainer(ViewGroup container) {
        this.container = container;
    }

    public void setBannerContainer(ViewGroup container) {
        this.container = container;
    }

    public void setTemplateContainer(ViewGroup container) {
        this.container = container;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public static class Orientation {
        public static final int ORIENTATION_VERTICAL = 1;
        public static final int ORIENTATION_HORIZONTAL = 2;
    }
}
