package com.braletor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        SdkTest.reset();
        activity = SdkTest.start();
    }

    @Test
    public void splashStartsMainActivityWithTheUnityView() {
        assertTrue(activity.getUnityPlayer().getParent() != null);
        assertTrue(activity.findViewById(android.R.id.content) != null);
        assertEquals(UnityPlayer.class, activity.getUnityPlayer().getClass());
    }

    @Test
    public void getConfigKeysAnswersEverySetting() throws Exception {
        JSONObject keys = new JSONObject(UnityCallImpl.getInstance(activity).getConfigKeys());
        assertEquals("XiaomiPurchaseManager", keys.getString("lib_billing_reflex_class_name"));
        assertEquals("2882303761517000001", keys.getString("xiaomi_app_id"));
    }

    @Test
    public void captureCompletedTellsTheGameWhetherTheFileExists() {
        UnityCallImpl.getInstance(activity).getCaptureCompleted("pom.xml");
        UnityCallImpl.getInstance(activity).getCaptureCompleted("no-such-file.png");
        assertEquals("[pom.xml]", SdkTest.game("onCaptureScreenSucceed").toString());
        assertEquals("[no-such-file.png]", SdkTest.game("onCaptureScreenFail").toString());
    }
}
