/*
 * Checks the engine-common calls of UnityCallImpl by what reaches the game, the logs and the
 * Robolectric shadows. The calls cover tracking, O7 events, user-center login and pay, charge
 * limits, real name, web pages, sharing and device features. setUp resets the SDK, and each test
 * then calls start or startLoggedIn, setting config keys before MainActivity is built. Many checks
 * match ShadowLog lines by tag and text, so changing a log format breaks them just as changing a
 * callback does.
 */
package com.braletor.engine_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.engine_common.event.EventBus;
import com.braletor.unityCall.UnityCallImpl;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
    }

    private void start() {
        activity = SdkTest.start();
        unity = UnityCallImpl.getInstance(activity);
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        // Collects the messages logged under a tag, oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    private static String last(List<String> list) {
        // Null for an empty list, so new JSONObject(last(...)) throws when the game heard nothing.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Starts with the user center as the login provider and logs in. */
    private void startLoggedIn() throws Exception {
        SdkTest.set("single", "1");
        // is_open_fake_charge=1 turns pays into fake charges answered with onFakeChargeResult,
        // which the charge tests read.
        SdkTest.set("is_open_fake_charge", "1");
        start();
        unity.setLoginListener();
        unity.showLogin();
    }

    private void fakePay(int amount) {
        // The amount is also the product-id suffix, so fakePay(600) buys gem600.
        unity.launchPay("gem" + amount, "cp1", "ext", amount, "CNY", 1, "r1", "o1", "role", 0, 5, 1, "alipay", "gems");
    }

    @Test
    public void trackingGoesToTheUserCenterAndRoleInfoTo1012() {
        start();
        final List<Object> mirrored = new ArrayList<>();
        EventBus.getInstance().register(new EventBus.OnEventListener() {
            @Override
            public void onEvent(int eventId, Object data) {
                // Keeps only the data posted under event id 1012, in order.
                if (eventId == 1012) mirrored.add(data);
            }
        });
        // Valid JSON gets event_id set: 143 is added to the pos object, and 120 replaces the
        // caller's event_id 1. The unparsable 121 is only tracked, and 122 with no data mirrors
        // just {"event_id":122}.
        unity.customizeEvent(143, "{\"pos\":\"shop\"}");
        unity.customizeEvent(120, "{\"role_id\":\"r9\",\"event_id\":1}");
        unity.customizeEvent(121, "not json");
        unity.customizeEvent(122);
        unity.stepStart(1, "tutorial", 0);
        unity.stepEnd(1, "tutorial", 1);
        unity.roleLogin(1, "r9", "hero", 2, 3, 4, 5, 6, 7, 8, "x", 9);
        unity.roleRegister(1, "r9", "hero", 2, 3, 4, 5, 6, 7, 8, "x", 9);
        unity.taskStart(1, "r9", 2, 3, 4);
        unity.taskProcessing(1, "r9", 2, 3, 4, 5);
        unity.taskFinish(1, "r9", 2, 3, 4);
        unity.payRequest(1, "r9", 2, 3, 60, "hero", 600, "6", "t1", "2024-01-01", 0);
        unity.paySuccess(1, "r9", 2, 3, 60, "hero", 648, "6.48", "t1", "2024-01-01", 0);
        unity.payFail(1, "r9", 2, 3, 60, "hero", 600, "6", "t1", "2024-01-01", 0);
        unity.payCancel(1, "r9", 2, 3, 60, "hero", 600, "6", "t1", "2024-01-01", 0);
        unity.alterCurrency(1, "r9", "hero", 3, "gold", 10, 5, 15, 60, 1, "quest", 2, "3");
        unity.postCrashLog("crash");
        unity.postErrorLog("error");
        unity.operateFinal(2, "close");
        unity.logAchievedLevelEvent("lv10");
        unity.logJoinGroupEvent("guild", "d", "i");
        unity.logCompletedTutorialEvent("t", true);
        unity.logCreateGroupEvent("guild", "d", "i", "u");
        unity.logPurchasedEvent("p", 1, "c", "d", "i", 6.0);
        unity.customizeEventToALiYun(7, "{}");
        unity.initAliyunParameter("endpoint", "{}", "o");
        unity.sendAliyun("ak", "sk", "k", "v", "p");
        unity.setLogFileEnable(true, 3);

        // Each call is logged under Initialization as "track name [args]", so finding that prefix
        // in the joined log proves the call was tracked.
        String tracked = logs("Initialization").toString();
        assertTrue(tracked.contains("track adCustomizeEvent [143, {\"pos\":\"shop\"}]"));
        assertTrue(tracked.contains("track customizeEvent [121, not json]"));
        assertTrue(tracked.contains("track customizeEvent [122]"));
        assertTrue(tracked.contains("track roleLogin [1, r9, hero, 2, 3, 4, 5, 6, 7, 8, x, 9]"));
        for (String name : Arrays.asList("stepStart", "stepEnd", "roleRegister", "taskStart", "taskProcessing",
                "taskFinish", "payRequest", "paySuccess", "payFail", "payCancel", "alterCurrency", "postCrashLog",
                "postErrorLog", "operateFinal", "logAchievedLevelEvent", "logJoinGroupEvent",
                "logCompletedTutorialEvent", "logCreateGroupEvent", "logPurchasedEvent", "customizeEventToALiYun",
                "initAliyunParameter", "sendAliyun", "setLogFileEnable")) {
            // The method name is the assertion message, so a failure names the untracked call.
            assertTrue(name, tracked.contains("track " + name + " ["));
        }
        // 648 is paySuccess's amount; payFail and payCancel, called after it with 600, leave it
        // unchanged.
        assertEquals(648, unity.getRealCurrencyAmount());
        // the JSON that does not parse is tracked but not mirrored
        assertEquals(Arrays.<Object>asList("{\"pos\":\"shop\",\"event_id\":143}",
                "{\"role_id\":\"r9\",\"event_id\":120}", "{\"event_id\":122}"), mirrored);
    }

    @Test
    public void o7EventsReachTheO7ServiceWithEmptyTextAsNull() {
        start();
        unity.o7AddEvent("e1", "chat", "jk", "acc", 1000L, 2000L, "hi", 5L, "good", true);
        // Empty strings become null (chatDate and score), while numeric strings are parsed, so
        // "1500" shows as chatStartTime=1500.
        unity.o7AddEventPoint("e2", "chat", "jk", "acc", "", "1500", "hi", "", "ok", false);
        List<String> events = logs("O7Events");
        assertEquals(2, events.size());
        assertTrue(events.get(0).contains("e1 chat") && events.get(0).contains("chatStartTime=2000 message=hi score=5"));
        assertTrue(events.get(1).contains("chatDate=null chatStartTime=1500") && events.get(1).contains("score=null"));
        try {
            // A non-numeric date throws NumberFormatException to the caller, and nothing is logged
            // for e3.
            unity.o7AddEventPoint("e3", "chat", "jk", "acc", "yesterday", "", "hi", "", "ok", false);
            throw new AssertionError("a date that is not a number was taken");
        } catch (NumberFormatException expected) {
            assertEquals(2, logs("O7Events").size());
        }
    }

    @Test
    public void o7EventsStayHomeWhenO7IsOff() throws Exception {
        // open_o7=0 keeps O7 events out of the O7Events log.
        SdkTest.set("open_o7", "0");
        start();
        unity.o7AddEvent("e1", "chat", "jk", "acc", 1000L, 2000L, "hi", 5L, "good", true);
        assertTrue(logs("O7Events").isEmpty());
    }

    @Test
    public void userCenterLoginLogoutAndAccountCancel() throws Exception {
        startLoggedIn();
        JSONObject login = new JSONObject(last(SdkTest.game("onLoginSuccess")));
        // User-center logins here are guests, so the open_id starts with guest.
        assertTrue(login.getString("open_id").startsWith("guest"));
        assertTrue(activity.isLoginSuccess);
        unity.logout();
        assertFalse(activity.isLoginSuccess);
        unity.showLogin();
        // After a second login, cancelAccountData also logs the player out, giving a second
        // onLogoutSuccess.
        unity.cancelAccountData();
        assertEquals(2, SdkTest.game("onLogoutSuccess").size());
    }

    @Test
    public void channelTypeOneLogsInAndOutAtTheUserCenter() throws Exception {
        // channel_type=1 sends the logout to the user center with the login's open_id, logged as
        // "logout <open_id>".
        SdkTest.set("channel_type", "1");
        start();
        unity.setLoginListener();
        unity.showLogin();
        String openId = new JSONObject(last(SdkTest.game("onLoginSuccess"))).getString("open_id");
        unity.logout();
        assertTrue(logs("Initialization").contains("logout " + openId));
    }

    @Test
    public void fakeChargeAnswersTheGameAndCountsTowardsTheMonth() throws Exception {
        startLoggedIn();
        fakePay(600);
        JSONObject result = new JSONObject(last(SdkTest.game("onFakeChargeResult")));
        assertEquals("gem600", result.getString("iap_id"));
        assertTrue(result.getLong("order_id") > 0);
        // The last LimitUtils line ends with the month's total, 600 after a single pay of 600.
        assertTrue(last(logs("LimitUtils")).endsWith("month 600"));
    }

    @Test
    public void chargeCapRefusesWhatWouldPassTheMonthlyCap() throws Exception {
        startLoggedIn();
        // Amounts count in hundreds against a cap of 200. 15000 counts as 150 and passes; 6000
        // would bring the total to 210, so it is refused with a toast showing 150/200; a pay of 0
        // keeps the total at 150 and passes.
        fakePay(15000);
        fakePay(6000);
        assertEquals(1, SdkTest.game("onFakeChargeResult").size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("150/200"));
        fakePay(0);
        assertEquals(2, SdkTest.game("onFakeChargeResult").size());
    }

    @Test
    public void limitAllowChargeOneLetsAnyAmountThrough() throws Exception {
        // limit_allow_charge=1 lets 30000 through, although 300 alone exceeds the cap of 200.
        SdkTest.set("limit_allow_charge", "1");
        startLoggedIn();
        fakePay(30000);
        assertEquals(1, SdkTest.game("onFakeChargeResult").size());
    }

    @Test
    public void realNameGivesTheAgeFromTheIdNumberOrFails() throws Exception {
        start();
        unity.setRealNameSuccessListener();
        assertTrue(unity.isShowIDCardView());
        unity.idCardVerification("张三", "11010519491231002X");
        JSONObject ok = new JSONObject(last(SdkTest.game("onRealNameSuccess")));
        // The expected age is computed with Period from the birth date in the id number, so the
        // check holds on any run day.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), ok.getInt("age"));
        assertFalse(unity.isShowIDCardView());
        // After a success isShowIDCardView is false, and a truncated id number reports
        // onRealNameFail.
        unity.idCardVerification("张三", "1101051949");
        assertEquals(1, SdkTest.game("onRealNameFail").size());
    }

    @Test
    public void limitViewsAndRemainingTime() throws Exception {
        start();
        unity.setRemainingTimeListener();
        unity.accountAuthToGameTime();
        // Remaining time starts at 24 * 60 = 1440 minutes, which the remain-time toast also shows.
        assertEquals(24 * 60, new JSONObject(last(SdkTest.game("onRemainingTimeSuccess"))).getInt("remaining_minutes"));
        unity.showRemainTimeView(1);
        SdkTest.idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1440"));
        unity.showIDCardView();
        SdkTest.idle(100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("实名"));
        unity.showTipView();
        SdkTest.idle(100);
        // The tip toast shows 0/200: nothing charged yet against the cap of 200.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("0/200"));
    }

    @Test
    public void userCenterViewsAndWebPages() throws Exception {
        start();
        unity.startUserCenter();
        unity.showFloatView();
        // The one-argument form logs gravity 3 at position 0,0; the three-argument form logs the
        // given x and y.
        unity.setFloatViewLocation(3);
        unity.setFloatViewLocation(5, 10, 20);
        unity.hiddenFloatView();
        unity.goToWebDialog("{\"url\":\"https://example.com/notice\"}", 1);
        String log = logs("Initialization").toString();
        for (String s : Arrays.asList("startUserCenter", "showFloatView", "gravity 3 at 0,0", "gravity 5 at 10,20",
                "hiddenFloatView", "goToWebDialog {\"url\":\"https://example.com/notice\"}")) {
            assertTrue(s, log.contains(s));
        }
        // goToWeb starts an activity carrying the URL as its data; the one-argument form uses
        // ACTION_VIEW.
        unity.goToWeb("https://example.com/a", 1);
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        unity.goToWeb("https://example.com/b");
        Intent b = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, b.getAction());
        assertEquals("https://example.com/b", b.getDataString());
    }

    @Test
    public void privacyAgreementShowsTheTextAtThePath() throws Exception {
        start();
        File file = File.createTempFile("agreement", ".txt");
        file.deleteOnExit();
        try (FileWriter w = new FileWriter(file)) {
            w.write("我们保护您的隐私");
        }
        unity.showPrivacyAgreement(file.getPath());
        SdkTest.idle(100);
        // The dialog shows the file's text verbatim; a missing path is only logged.
        assertEquals("我们保护您的隐私", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        unity.showPrivacyAgreement("no-such-agreement.txt");
        assertTrue(last(logs("JkPrivacyAgreementSDK")).contains("no privacy agreement at no-such-agreement.txt"));
    }

    @Test
    public void thirdLoginAnswersTokenAndOpenIdOrFails() throws Exception {
        start();
        unity.setThirdLoginListener();
        // extra_str is JSON inside a string. The answer's open_id starts with the account type as
        // "11_", and its access_token becomes the activity's token.
        unity.loginThirdAccount("{\"account_type\":11,\"extra_str\":\"{\\\"uid\\\":42}\"}");
        JSONObject ok = new JSONObject(last(SdkTest.game("onLoginSuccess")));
        assertEquals(11, ok.getInt("account_type"));
        assertTrue(ok.getString("open_id").startsWith("11_"));
        assertEquals(ok.getString("access_token"), activity.getAccessToken());
        // Malformed JSON yields a single onLoginFail.
        unity.loginThirdAccount("{account_type");
        assertEquals(1, SdkTest.game("onLoginFail").size());
    }

    @Test
    public void signOrdersAndPayVerificationAreAnsweredByTheUserCenter() throws Exception {
        start();
        unity.setObtainSignListener();
        unity.setPayListener();
        unity.obtainSign("game", "hero");
        assertEquals("hero", new JSONObject(last(SdkTest.game("onObtainSignSuccess"))).getString("name"));
        // A purchase without cp_order_id still comes back as onPayFail carrying an order_id.
        unity.launchPurchase("{\"iap_id\":\"gem\",\"real_currency_amount\":600}");
        JSONObject unpaid = new JSONObject(last(SdkTest.game("onPayFail")));
        assertEquals("gem", unpaid.getString("iap_id"));
        assertTrue(unpaid.has("order_id"));
        unity.queryOrder("T100");
        assertEquals("T100", new JSONObject(last(SdkTest.game("onPayFail"))).getString("order_id"));
        unity.commonPayVerify("{\"order_id\":\"T101\"}");
        unity.renewPostCommonPayVerify("{\"order_id\":\"T102\"}");
        // The last answer carries T102 from renewPostCommonPayVerify; an unparsable message fails
        // with text starting "bad verify message", and nothing ever succeeds.
        assertEquals("T102", new JSONObject(last(SdkTest.game("onPayFail"))).getString("order_id"));
        unity.commonPayVerify("garbage");
        assertTrue(last(SdkTest.game("onPayFail")).startsWith("bad verify message"));
        assertTrue(SdkTest.game("onPaySuccess").isEmpty());
    }

    @Test
    public void loaderAnswersHotUpdateAndAbTest() throws Exception {
        start();
        unity.setLoaderListener();
        unity.getHotUpdateConfig(2);
        unity.getABTestVersion();
        List<String> loader = SdkTest.game("onLoaderSuccess");
        // Answers arrive in call order: the hot-update config echoes type 2, and the A/B version
        // is A or B.
        assertEquals(2, new JSONObject(loader.get(0)).getInt("type"));
        assertTrue(new JSONObject(loader.get(1)).getString("version").matches("[AB]"));
    }

    @Test
    public void sharesAnswerAShareResult() throws Exception {
        start();
        unity.setOnShareListener();
        unity.googleShare("u1", "hello", "text");
        unity.facebookShare("u2", "hello");
        unity.facebookShare("hello");
        unity.twitterShare("u3", "", "text");
        List<String> ok = SdkTest.game("onShareSuccess");
        // Three shares succeed, google first; the twitter share, with an empty second argument,
        // reports onShareFail.
        assertEquals(3, ok.size());
        assertEquals("google", new JSONObject(ok.get(0)).getString("platform"));
        assertEquals("twitter", new JSONObject(last(SdkTest.game("onShareFail"))).getString("platform"));
    }

    @Test
    public void deviceCallsUseAndroid() throws Exception {
        start();
        JSONObject phone = new JSONObject(unity.getPhoneMessages());
        assertEquals(android.os.Build.MODEL, phone.getString("model"));
        assertTrue(phone.getInt("screen_width") > 0);
        // The Robolectric device reports no notch.
        assertFalse(new JSONObject(unity.getPhoneNotchInfo()).getBoolean("has_notch"));
        unity.showPermissions();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains("android.permission.READ_PHONE_STATE"));
        unity.startVibrate(2);
        // startVibrate(2) vibrates for 2000 ms, so the argument is in seconds.
        assertEquals(2000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // gotoMarket opens the store page for this app's own package.
        unity.gotoMarket();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        unity.jumpPhotoAlbum();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        // restartApp launches the Xiaomi splash activity and finishes the current one.
        unity.restartApp();
        assertEquals("com.braletor.channel.ad.splash.XiaomiSplashActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sensorValuesReachTheGame() throws Exception {
        start();
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(manager).addSensor(gravity);
        shadowOf(manager).addSensor(gyroscope);
        unity.setSensorListener();
        unity.startGravitySensor();
        unity.startGyroscopeSensor();
        // The shadow delivers events to the listeners at once, so both messages can be read
        // without idling, gravity first.
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0f, 9.8f, 0f}).build(), gravity);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 2f, 3f}).build(), gyroscope);
        List<String> values = SdkTest.game("onSensorChanged");
        assertEquals(2, values.size());
        // The gravity vector's 9.8 arrives as y; the gyroscope message is tagged with its sensor
        // type.
        assertEquals(9.8, new JSONObject(values.get(0)).getDouble("y"), 0.001);
        assertEquals("gyroscope", new JSONObject(values.get(1)).getString("type"));
    }
}
