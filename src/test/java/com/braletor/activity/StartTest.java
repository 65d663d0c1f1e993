/*
 * Robolectric tests that boot the SDK through the splash into MainActivity before each case, then
 * call UnityCallImpl as the game would. Each case checks the Android side it reaches (views,
 * started intents, permission requests, view sizes) and the messages the game heard, read back
 * through SdkTest.game. setUp resets statics before starting, so no singleton, listener or setting
 * leaks from one test into the next.
 */
package com.braletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.braletor.SdkTest;
import com.braletor.unityCall.UnityCallImpl;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // reset must come first: Robolectric keeps statics between tests, and start() relies on
        // the Application having been created again.
        SdkTest.reset();
        // Fails with an AssertionError if the splash has not started MainActivity after about 100
        // steps of 100 ms.
        activity = SdkTest.start();
    }

    @Test
    public void splashStartsMainActivityWithTheUnityView() {
        // A non-null parent shows that MainActivity put the Unity view into its layout.
        assertTrue(activity.getUnityPlayer().getParent() != null);
        assertTrue(activity.findViewById(android.R.id.content) != null);
        // Compares exact classes, so a subclass of UnityPlayer would fail.
        assertEquals(UnityPlayer.class, activity.getUnityPlayer().getClass());
    }

    @Test
    public void getConfigKeysAnswersEverySetting() throws Exception {
        // getConfigKeys returns a JSON object as a string; no SdkTest.set call comes before it, so
        // both values come from the settings the SDK loads at start.
        JSONObject keys = new JSONObject(UnityCallImpl.getInstance(activity).getConfigKeys());
        assertEquals("XiaomiPurchaseManager", keys.getString("lib_billing_reflex_class_name"));
        assertEquals("2882303761517000001", keys.getString("xiaomi_app_id"));
    }

    @Test
    public void captureCompletedTellsTheGameWhetherTheFileExists() {
        // The name is resolved against the working directory, where pom.xml exists, so it takes
        // the success path.
        UnityCallImpl.getInstance(activity).getCaptureCompleted("pom.xml");
        UnityCallImpl.getInstance(activity).getCaptureCompleted("no-such-file.png");
        // Each outcome goes to its own game method, with the given path as the whole message.
        assertEquals("[pom.xml]", SdkTest.game("onCaptureScreenSucceed").toString());
        assertEquals("[no-such-file.png]", SdkTest.game("onCaptureScreenFail").toString());
    }

    @Test
    public void permissionAnswerReachesTheGame() {
        UnityCallImpl unity = UnityCallImpl.getInstance(activity);
        unity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Answers with the request code the shadow recorded; a denial reaches the game as JSON
        // with granted false.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[{\"permission\":\"android.permission.ACCESS_FINE_LOCATION\",\"granted\":false}]",
                SdkTest.game("onRequestPermissionResult").toString());
        // The answer is the string "true" or "false", and it follows the application's permission
        // state, so granting on the shadow flips it with no new request.
        assertEquals("false", unity.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("true", unity.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void shareAndPermissionSettingsGoToAndroid() {
        UnityCallImpl unity = UnityCallImpl.getInstance(activity);
        // The started activity wraps the send intent in EXTRA_INTENT; its text is the detail and
        // the link joined by one space, without the title or the text argument.
        unity.share(1, "title", "detail", "http://x.y", "text", "ev", "src", "wechat");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("detail http://x.y", send.getStringExtra(Intent.EXTRA_TEXT));
        unity.setPermissionsManagement();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void unityViewSizeIsReadAndSet() {
        UnityCallImpl unity = UnityCallImpl.getInstance(activity);
        // Before any setter runs, the width is the decor view's width.
        assertEquals(activity.getWindow().getDecorView().getWidth(), unity.getUnityPlayerViewWidth());
        unity.setUnityPlayerViewWidth(200);
        unity.setUnityPlayerViewHeight(100);
        // Lets posted work and layout run before the sizes are read back.
        SdkTest.idle(100);
        assertEquals(200, unity.getUnityPlayerViewWidth());
        assertEquals(100, unity.getUnityPlayerViewHeight());
    }
}
