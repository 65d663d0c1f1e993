/*
 * Banner, interstitial, reward and native ads, each driven through UnityCallImpl on a reset SDK
 * with the xiaomi channel switched on. Checks read the newest message for one game method, confirm
 * its ad_type and ad_name, and look for the placeholder view by its exact text. Some tests take an
 * adapter out of MainActivity's adapters map by reflection and call the ad SDK's callbacks on it
 * directly, to mimic the order in which that SDK reports. Fetches and shows are followed by
 * SdkTest.idle before their results are checked.
 */
package com.braletor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.ads.adapter.BaseAdapter;
import com.braletor.channel.ad.adapter.XiaomiInterAdapter;
import com.braletor.channel.ad.adapter.XiaomiNativeAdapter;
import com.braletor.channel.ad.adapter.XiaomiRewardAdapter;
import com.braletor.unityCall.UnityCallImpl;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Each ad type as the game uses it through UnityCallImpl: what it hears, and the placeholder
 * the stand-in shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        activity = SdkTest.start();
        unity = UnityCallImpl.getInstance(activity);
        // The assertion after this stops the test early if initAd did not switch ads on for the
        // xiaomi channel.
        unity.initAd("xiaomi");
        assertTrue(unity.isOpeningAd("xiaomi"));
    }

    /**
     * Returns the newest message for method as JSON, failing if none was heard. For example,
     * last("onAdLoadSuccess", "BANNER") after fetchBannerAd also checks ad_name is xiaomi.
     */
    private JSONObject last(String method, String adType) throws Exception {
        List<String> heard = SdkTest.game(method);
        assertFalse(method + " not heard", heard.isEmpty());
        JSONObject json = new JSONObject(heard.get(heard.size() - 1));
        assertEquals(adType, json.getString("ad_type"));
        assertEquals("xiaomi", json.getString("ad_name"));
        return json;
    }

    @Test
    public void banner() throws Exception {
        // With nothing fetched, showing is reported as a load failure, not a show failure.
        unity.showBannerAd(7);
        last("onAdLoadFail", "BANNER");

        unity.fetchBannerAd();
        SdkTest.idle(100);
        last("onAdLoadSuccess", "BANNER");
        unity.showBannerAd(7);
        SdkTest.idle(100);
        JSONObject shown = last("onAdShowSuccess", "BANNER");
        // The show report carries the banner's size; here the width is 600.
        assertEquals(600, shown.getInt("width"));
        // The placeholder's text is "AD", two spaces and an id; find matches the whole text
        // exactly.
        View ad = SdkTest.find(activity.getWindow().getDecorView(), "AD  banner-0001");
        assertNotNull(ad);
        assertTrue(ad.isShown());

        unity.isShowBannerAd(false);
        // Checked on the same view object found before hiding.
        assertFalse(ad.isShown());
    }

    @Test
    public void bannerShowsAgainWhereItWasAndARefetchTakesItAway() throws Exception {
        unity.fetchBannerAd("shop");
        SdkTest.idle(100);
        unity.showBannerAd(7);
        SdkTest.idle(100);
        View ad = SdkTest.find(activity.getWindow().getDecorView(), "AD  banner-0001");
        int[] place = new int[2];
        ad.getLocationOnScreen(place);
        unity.isShowBannerAd(false);
        // Showing again after a hide reuses the loaded banner with no new fetch.
        unity.isShowBannerAd(true);
        SdkTest.idle(100);
        assertTrue(SdkTest.find(activity.getWindow().getDecorView(), "AD  banner-0001").isShown());
        // The y in the new show report equals the placeholder's top on screen from the first show.
        assertEquals(place[1], last("onAdShowSuccess", "BANNER").getInt("y"));

        // A fetch for another position takes the shown banner out of the view tree.
        unity.fetchBannerAd("shop2");
        SdkTest.idle(100);
        assertNull(SdkTest.find(activity.getWindow().getDecorView(), "AD  banner-0001"));
    }

    @Test
    public void inter() throws Exception {
        unity.showInterAd();
        // With nothing loaded, the interstitial reports onAdShowFail with error code -1.
        assertEquals(-1, last("onAdShowFail", "INTER").getInt("ad_errcode"));

        unity.fetchInterAd();
        SdkTest.idle(100);
        last("onAdLoadSuccess", "INTER");
        unity.showInterAd();
        SdkTest.idle(100);
        last("onAdShowSuccess", "INTER");
        SdkTest.find(activity.getWindow().getDecorView(), "AD  inter-0001").performClick();
        // The click is reported at once, with no idling.
        last("onAdClicked", "INTER");
        // After about a second the ad closes by itself, reported as complete, and its placeholder
        // leaves the tree.
        SdkTest.idle(1000);
        assertTrue(last("onAdClosed", "INTER").getBoolean("is_complete"));
        assertNull(SdkTest.find(activity.getWindow().getDecorView(), "AD  inter-0001"));
    }

    @Test
    public void reward() throws Exception {
        // With nothing loaded, a reward show starts a load instead: a load success is heard but no
        // show success.
        unity.showRewardAd();
        SdkTest.idle(100);
        last("onAdLoadSuccess", "REWARD");
        assertTrue(SdkTest.game("onAdShowSuccess").isEmpty());

        unity.showRewardAd("level1");
        // 4000 ms is enough for the reward to play through; exactly one show success counts across
        // both show calls.
        SdkTest.idle(4000);
        assertEquals(1, SdkTest.game("onAdShowSuccess").size());
        assertEquals("level1", last("onAdShowComplete", "REWARD").getString("adPositionId"));
        assertTrue(last("onAdClosed", "REWARD").getBoolean("is_complete"));
    }

    /** The activity's adapter of that type, as the ad SDK's callbacks reach it. */
    private Object adapter(JinkeAdType type) throws Exception {
        // MainActivity keeps one adapter per JinkeAdType in this map.
        Field adapters = MainActivity.class.getDeclaredField("adapters");
        adapters.setAccessible(true);
        return ((Map<?, ?>) adapters.get(activity)).get(type);
    }

    @Test
    public void adsShowFromTheirLoadCallback() throws Exception {
        final List<String> heard = new ArrayList<>();
        // The listener gets each event with its result map; showing from inside the load callback
        // checks that an ad can be shown while its load is still being reported.
        BaseAdapter.setOnAdResultListener((event, result) -> {
            heard.add(event + " " + result.get("ad_type"));
            if ("onAdLoadSuccess".equals(event) && "REWARD".equals(result.get("ad_type"))) unity.showRewardAd();
            if ("onAdLoadSuccess".equals(event) && "INTER".equals(result.get("ad_type"))) unity.showInterAd();
        });
        // Both fetches come before the idle, so both loads finish in the same step.
        unity.fetchInterAd();
        unity.fetchRewardAd();
        SdkTest.idle(100);
        assertTrue(heard.toString(), heard.contains("onAdShowSuccess INTER"));
        assertTrue(heard.toString(), heard.contains("onAdShowSuccess REWARD"));
    }

    @Test
    public void skipsCompletionsAndPlaybackErrorsAsTheSdkSendsThem() throws Exception {
        unity.fetchInterAd();
        SdkTest.idle(100);
        unity.showInterAd();
        SdkTest.idle(100);
        XiaomiInterAdapter inter = (XiaomiInterAdapter) adapter(JinkeAdType.INTER);
        // A completed video alone does not close the ad; the later onAdClosed reports is_complete
        // true.
        inter.onAdVideoComplete(null);
        assertTrue(SdkTest.game("onAdClosed").isEmpty());
        inter.onAdClosed((MMFullScreenInterstitialAd) null);
        assertTrue(last("onAdClosed", "INTER").getBoolean("is_complete"));
        // A second show with no new fetch; a skip before the close makes is_complete false, for
        // two closes in all.
        unity.showInterAd();
        inter.onAdVideoSkipped(null);
        inter.onAdClosed((MMFullScreenInterstitialAd) null);
        assertFalse(last("onAdClosed", "INTER").getBoolean("is_complete"));
        assertEquals(2, SdkTest.game("onAdClosed").size());

        unity.fetchRewardAd();
        SdkTest.idle(100);
        unity.showRewardAd();
        SdkTest.idle(100);
        XiaomiRewardAdapter reward = (XiaomiRewardAdapter) adapter(JinkeAdType.REWARD);
        // The same skip on the reward; the count of three includes the two interstitial closes.
        reward.onAdVideoSkipped(null);
        reward.onAdClosed((MMRewardVideoAd) null);
        assertFalse(last("onAdClosed", "REWARD").getBoolean("is_complete"));
        assertEquals(3, SdkTest.game("onAdClosed").size());
        // An error after the show is reported as a show failure with the SDK's code, 2001, and
        // never as a load failure.
        reward.onAdError(null, new MMAdError(2001, "playback"));
        assertEquals(2001, last("onAdShowFail", "REWARD").getInt("ad_errcode"));
        assertTrue(SdkTest.game("onAdLoadFail").isEmpty());
    }

    @Test
    public void nativeAd() throws Exception {
        unity.showNativeAd("p", "", "xiaomi");
        // Showing a native ad before any fetch gives load failure code -100.
        assertEquals(-100, last("onAdLoadFail", "NATIVE").getInt("ad_errcode"));

        // The argument order differs from show: position, channel, then an empty string; show
        // takes position, JSON options, channel.
        unity.fetchNativeAd("p", "xiaomi", "");
        SdkTest.idle(100);
        last("onAdLoadSuccess", "NATIVE");
        unity.showNativeAd("p", "{\"location\":7}", "xiaomi");
        SdkTest.idle(100);
        last("onAdShowSuccess", "NATIVE");
        // The native ad is a window of its own over the activity's.
        assertNotNull(windowWith("AD  native-0001"));
        // Hiding with an empty position takes the native window away.
        unity.isShowNativeAd("", false);
        assertNull(windowWith("AD  native-0001"));
    }

    @Test
    public void nativeHideBeforeShowRenderFailureAndASecondAdapter() throws Exception {
        unity.fetchNativeAd("p", "xiaomi", "");
        SdkTest.idle(100);
        // A hide before anything is shown must not block the show that follows.
        unity.isShowNativeAd("", false);
        unity.showNativeAd("p", "{\"location\":7}", "xiaomi");
        SdkTest.idle(100);
        Field listener = XiaomiNativeAdapter.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((MMTemplateAd.TemplateAdInteractionListener) listener.get(adapter(JinkeAdType.NATIVE))).onAdRenderFailed();
        last("onAdShowFail", "NATIVE");
        // Showing again after the render failure, with no new fetch, brings the window back.
        unity.showNativeAd("p", "{\"location\":7}", "xiaomi");
        SdkTest.idle(100);
        assertNotNull(windowWith("AD  native-0001"));

        // A second adapter built by hand must be set up before realFetch, and shows as the
        // NATIVE_BANNER subtype.
        XiaomiNativeAdapter second = new XiaomiNativeAdapter(activity, "xiaomi", JinkeAdType.NATIVE);
        second.setUp(activity);
        second.realFetch("q", "");
        SdkTest.idle(100);
        second.show(activity, "q", Constant.AdSubType.NATIVE_BANNER.getTypeId(), "{\"location\":1}");
        SdkTest.idle(100);
        // Three show successes: the first show, the show after the render failure, and the second
        // adapter's.
        assertEquals(3, SdkTest.game("onAdShowSuccess").size());
    }

    private View windowWith(String text) {
        // Looks through every window the shadow window manager holds, skipping the activity's own
        // decor view, for one that contains the text.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (window != activity.getWindow().getDecorView() && SdkTest.find(window, text) != null) return window;
        }
        return null;
    }
}
