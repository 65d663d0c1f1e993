/*
 * Runs the app launch under Robolectric. Each test resets the SDK and starts it through
 * SdkTest.start, then checks three things: whether XiaomiSplashActivity ran, which activity came
 * next, and what splash status UnityCallImpl.getO7Message reports. The splash flag is set with
 * isOpenSplashAd before the splash activity, or a second start, is built, so its effect shows on
 * that later launch.
 */
package com.braletor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.channel.ad.splash.XiaomiSplashActivity;
import com.braletor.unityCall.UnityCallImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch: the splash ad when the game turned it on in an earlier run, then the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        unity = UnityCallImpl.getInstance(SdkTest.start());
    }

    /**
     * Pops the next intent the application started, or null when none is queued; each call
     * consumes one entry.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void flagOffGoesStraightOn() {
        // setUp's launch had no flag: MainActivity came, and no splash ad starts it again later.
        SdkTest.idle(4000);
        assertNull(nextStarted());
        // No splash ran, so the splash status is still the empty string.
        assertEquals("", unity.getO7Message());
    }

    @Test
    public void flagOnShowsTheSplashThenTheGame() {
        unity.isOpenSplashAd(true);
        XiaomiSplashActivity splash = Robolectric.buildActivity(XiaomiSplashActivity.class).setup().get();
        // Only 100 ms of looper time pass here, so the ad view is attached but MainActivity has
        // not started yet; the later 3000 ms idle is what lets the splash hand over to it.
        SdkTest.idle(100);
        ViewGroup container = splash.findViewById(R.id.layout_splash_container);
        assertEquals(1, container.getChildCount());
        assertNull(nextStarted());

        SdkTest.idle(3000);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("splash-shown", unity.getO7Message());
    }

    @Test
    public void splashErrorGoesOnAndIsStored() throws Exception {
        unity.isOpenSplashAd(true);
        // An empty splash id makes the ad fail on this second start; the launch still goes on and
        // the failure is kept as the splash status.
        SdkTest.set("platform_ad_splash_id", "");
        SdkTest.start();
        assertEquals("splash-shown-failed", unity.getO7Message());
    }
}
