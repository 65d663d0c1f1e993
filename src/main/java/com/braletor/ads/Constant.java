package com.braletor.ads;

import android.view.Gravity;

import com.braletor.ads.config.AdSdkConfig;

/**
 * The channel's ad ids, read from the settings when this class is first used (after the
 * Application has loaded them).
 */
public class Constant {
    public static final String CHANNEL_AD_APP_ID = AdSdkConfig.get("platform_ad_app_id");
    public static final String CHANNEL_AD_BANNER_ID = AdSdkConfig.get("platform_ad_banner_id");
    public static final String CHANNEL_AD_INTER_ID = AdSdkConfig.get("platform_ad_inter_id");
    public static final String CHANNEL_AD_NATIVE_ID = AdSdkConfig.get("platform_ad_native_id");
    public static final String CHANNEL_AD_REWARD_ID = AdSdkConfig.get("platform_ad_reward_id");

    /**
     * Gravities by location number: 0 top-left, 1 top, 2 top-right, 3 centre-left, 4 centre,
     * 5 centre-right, 6 bottom-left, 7 bottom, 8 bottom-right.
     */
    public static final int[] LOCATION = {
            Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
            Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT
    };

    /**
     * The ways a native ad is shown.
     */
    public enum AdSubType {
        NATIVE_BIG_IMAGE_INTER("native_big_image_inter"),
        NATIVE_BANNER("native_banner");

        private final String typeId;

        AdSubType(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeId() {
            return typeId;
        }
    }
}
