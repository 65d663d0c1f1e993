/*
 * Drives the Xiaomi channel through UnityCallImpl. MiCommplatform is steered by the test: it hands
 * out uids and the result code of the next login or pay. A local RealNameServer answers age
 * lookups signed with the app secret. setUp resets the SDK and points real_name_verify_url at the
 * shared server, then start builds MainActivity and registers the login and pay listeners before
 * any call. Results are read from the messages the game received (SdkTest.game) and from log
 * lines. Real-name answers come from another thread, so await polls with real sleeps and looper
 * idles until they appear.
 */
package com.braletor.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.os.Process;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braletor.SdkTest;
import com.braletor.activity.MainActivity;
import com.braletor.engine_common.utils.SdkConfig;
import com.braletor.lib_billing.R;
import com.braletor.unityCall.UnityCallImpl;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.service.RealNameServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Login, logout, pay, exit and real name of the Xiaomi channel, each called as the game calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** One server for the class: a login's age request may still be on its way when a test ends. */
    private static RealNameServer server;
    /**
     * Null until start runs; JUnit makes a fresh instance for each test, so every test calls start
     * itself before using activity or unity.
     */
    private MainActivity activity;
    private UnityCallImpl unity;

    @Before
    public void setUp() throws Exception {
        SdkTest.reset();
        // The server is created on the first test only, but the URL is written after every reset,
        // so a test that repoints real_name_verify_url does not leak into the next one.
        if (server == null) server = RealNameServer.start(SdkConfig.getInstance().getKey("xiaomi_app_secret"));
        SdkTest.set("real_name_verify_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void start() {
        activity = SdkTest.start();
        unity = UnityCallImpl.getInstance(activity);
        // Both listeners are registered before any login or pay, so results reach the game as
        // onLogin… and onPay… messages.
        unity.setLoginListener();
        unity.setPayListener();
    }

    /** Logs in to Xiaomi (age > 0: the player has a real name); returns the uid. */
    private String xiaomiLogin(int age) {
        // Reads the uid the next Xiaomi login will get, so the server can store that player's age
        // before the login asks for it; age 0 leaves the player unknown to the server.
        String uid = String.valueOf(MiCommplatform.nextUid());
        if (age > 0) server.setAge(uid, age);
        unity.showLogin();
        // 300 ms of looper time lets the posted login callbacks run before the caller reads the
        // game's messages.
        SdkTest.idle(300);
        return uid;
    }

    private void anonymousLogin() {
        // A failing Xiaomi login code leaves the player logged in through the user center
        // (account_type 0, as failedXiaomiLoginFallsBackToTheUserCenter checks); these tests call
        // that anonymous.
        MiCommplatform.setNextLoginCode(-12);
        unity.showLogin();
        SdkTest.idle(300);
    }

    private void launchPay() {
        // The price is 600 in the game's unit; the Xiaomi pay log shows amount=6, so the channel
        // receives the amount divided by 100.
        unity.launchPay("gem", "cp-1", "ext", 600, "CNY", 1, "r1", "open1", "role", 0, 1, 0, "alipay", "Gems");
        SdkTest.idle(300);
    }

    private static JSONObject await(String method) throws Exception {
        return await(method, 1);
    }

    /** The last message of that method once the game heard it count times (real name answers from a thread). */
    private static JSONObject await(String method, int count) throws Exception {
        // Polls up to 100 times, each round a 50 ms real sleep plus 100 ms of looper time, so it
        // gives up after about 5 s of wall time.
        for (int i = 0; i < 100; i++) {
            List<String> messages = SdkTest.game(method);
            if (messages.size() >= count) {
                String last = messages.get(messages.size() - 1);
                // Messages that are not JSON objects, such as a bare age, are wrapped, so 16
                // becomes {"value":16} and is read with getInt("value").
                return new JSONObject(last.startsWith("{") ? last : "{\"value\":" + last + "}");
            }
            pause();
        }
        throw new AssertionError("the game never heard " + method + ": " + SdkTest.game());
    }

    /** Real time for the real-name thread, then the main looper. */
    private static void pause() throws InterruptedException {
        Thread.sleep(50);
        SdkTest.idle(100);
    }

    /**
     * True when any line under the tag contains the text. Because this is a substring match,
     * callers add delimiters such as the comma in "amount=6," so it does not also match amount=60.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void xiaomiLoginReachesTheGameAndReportsTheAge() throws Exception {
        start();
        xiaomiLogin(20);
        JSONObject login = await("onLoginSuccess");
        // 11 is what a successful Xiaomi login reports here, against 0 for the user-center
        // fallback below.
        assertEquals(11, login.getInt("account_type"));
        assertEquals(0, login.getInt("code"));
        assertTrue(activity.isLoginSuccess);
        assertFalse(UnityCallImpl.isLogining());
        // The age reaches the event log (customizeEvent 190) only after the server answers on
        // another thread, so the log is polled up to 100 times before the final assertion.
        for (int i = 0; i < 100 && !logged("Initialization", "customizeEvent [190, {\"age\":\"20\""); i++) {
            pause();
        }
        assertTrue(logged("Initialization", "customizeEvent [190, {\"age\":\"20\""));
    }

    @Test
    public void failedXiaomiLoginFallsBackToTheUserCenter() throws Exception {
        start();
        // Every code falls back to the user center. The size check before await proves each round
        // added exactly one onLoginSuccess; for example, the third code brings the count to three.
        int[] codes = {-12, -102, -18006, -1};
        for (int i = 0; i < codes.length; i++) {
            MiCommplatform.setNextLoginCode(codes[i]);
            unity.showLogin();
            SdkTest.idle(300);
            assertEquals(i + 1, SdkTest.game("onLoginSuccess").size());
            JSONObject login = await("onLoginSuccess");
            assertEquals(0, login.getInt("account_type"));
            assertEquals(activity.getAccessToken(), login.getString("access_token"));
        }
        assertTrue(activity.isLoginSuccess);
        assertFalse(UnityCallImpl.isLogining());
    }

    @Test
    public void userCenterLoginSchedulesTheRestart() throws Exception {
        // With single set to 1 the login goes only through the user center, so miLogin never
        // appears in the log, as the last assertion checks.
        SdkTest.set("single", "1");
        SdkTest.set("set_restart", "0");
        start();
        unity.showLogin();
        SdkTest.idle(300);
        await("onLoginSuccess");
        // onRestart is delayed: absent right after the login, present once another 1000 ms of
        // looper time pass.
        assertTrue(SdkTest.game("onRestart").isEmpty());
        SdkTest.idle(1000);
        assertEquals(1, SdkTest.game("onRestart").size());
        assertFalse(logged("MiCommplatform", "miLogin"));
    }

    @Test
    public void logoutAndChannelFlags() throws Exception {
        start();
        // The Xiaomi channel reports no logout button, supports push verify and has no custom
        // window; the black-channel test shows checkCanLogout turning true.
        assertFalse(unity.checkCanLogout());
        assertTrue(unity.isSupportPushVerify());
        assertFalse(unity.supportCustomWindow());
        xiaomiLogin(0);
        unity.logout();
        assertEquals(1, SdkTest.game("onLogoutSuccess").size());
        assertFalse(activity.isLoginSuccess);
    }

    @Test
    public void payWhenNotLoggedInLogsInAndDropsThePay() throws Exception {
        start();
        // Paying before any login starts a login instead, and the order is neither failed back to
        // the game nor sent to Xiaomi pay.
        launchPay();
        await("onLoginSuccess");
        assertTrue(SdkTest.game("onPayFail").isEmpty());
        assertFalse(logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void unpaidXiaomiOrderReachesTheGame() throws Exception {
        start();
        xiaomiLogin(0);
        launchPay();
        JSONObject fail = await("onPayFail");
        assertEquals(-18003, fail.getInt("code"));
        assertEquals("gem", fail.getString("iap_id"));
        assertEquals("cp-1", fail.getString("cp_order_id"));
        // order_id must be filled in and must differ from cp_order_id, so it is not just an echo
        // of the game's order number.
        assertFalse(fail.getString("order_id").isEmpty());
        assertNotEquals("cp-1", fail.getString("order_id"));
        assertTrue(logged("MiCommplatform", "amount=6,"));
    }

    @Test
    public void payCodesReachTheGame() throws Exception {
        start();
        xiaomiLogin(0);
        MiCommplatform.setNextPayCode(0);
        launchPay();
        assertFalse(await("onPaySuccess").getString("jk_order_id").isEmpty());
        MiCommplatform.setNextPayCode(-18004);
        launchPay();
        assertEquals(-18004, await("onPayCancel").getInt("code"));
        MiCommplatform.setNextPayCode(-18006);
        launchPay();
        assertEquals(-18006, await("onPaying").getInt("code"));
        MiCommplatform.setNextPayCode(-5);
        launchPay();
        // Each next pay code maps to its own callback: 0 to onPaySuccess, -18004 to onPayCancel,
        // -18006 to onPaying, and -5 reaches onPayFail rewritten as code 3, while -18003 (seen
        // when no code is set) keeps its value.
        assertEquals(3, await("onPayFail").getInt("code"));
    }

    @Test
    public void otherPayCallsReachTheXiaomiPay() throws Exception {
        start();
        xiaomiLogin(0);
        // This is the twelve-argument overload; 1999 logs as amount=19, so the division by 100
        // truncates.
        unity.launchPay("gem", "cp-2", "ext", 1999, "CNY", 1, "r1", "open1", "role", 1, 0, "alipay");
        SdkTest.idle(300);
        assertTrue(logged("MiCommplatform", "amount=19,"));
        unity.launchPay("gem", "cp-3", "ext", 600, "CNY", 1, "r1", "open1", "role", 0, 1, 0, "Gems");
        unity.showPay("gem", "cp-4", "ext", 600, "CNY", 1, "r1", "token", 0, 1, 0, "url");
        unity.launchPurchase("gem", "cp-5", "ext", 600, "CNY", 1, "r1", "open1", "role", 0, 1, 0, "alipay", "Gems");
        unity.launchPurchase("gem", "cp-6", "ext", 600, "CNY", 1, "r1", "open1", "role", 0, 1, 0, "Gems");
        unity.launchPurchase("{\"iap_id\":\"gem\",\"cp_order_id\":\"cp-7\",\"real_currency_amount\":600}");
        unity.toPay("gem", "cp-8", "ext", 600, "CNY", 1, "r1", "token", "role", 0, 1, 0, "url");
        SdkTest.idle(300);
        List<String> fails = SdkTest.game("onPayFail");
        // Seven entry points each end in exactly one -18003 failure, in call order, so failure i
        // carries cp-(i+2): cp-2 first, cp-8 last.
        assertEquals(7, fails.size());
        for (int i = 0; i < fails.size(); i++) {
            JSONObject fail = new JSONObject(fails.get(i));
            assertEquals("cp-" + (i + 2), fail.getString("cp_order_id"));
            assertEquals(-18003, fail.getInt("code"));
        }
    }

    @Test
    public void productPayTypePaysByProductCode() throws Exception {
        // amount_pay_type 0 switches the Xiaomi request from an amount to a product code plus a
        // count.
        SdkTest.set("amount_pay_type", "0");
        start();
        xiaomiLogin(0);
        launchPay();
        await("onPayFail");
        assertTrue(logged("MiCommplatform", "productCode=gem, count=1"));
    }

    @Test
    public void anonymousOrderWaitsForTheXiaomiLogin() throws Exception {
        start();
        anonymousLogin();
        launchPay();
        // Paying as an anonymous player first runs a Xiaomi login (the second onLoginSuccess); the
        // order then goes on to Xiaomi pay and fails with -18003.
        assertEquals(2, SdkTest.game("onLoginSuccess").size());
        assertEquals(-18003, await("onPayFail").getInt("code"));
    }

    @Test
    public void anonymousOrderFailsWhenTheXiaomiLoginFails() throws Exception {
        start();
        anonymousLogin();
        // When that Xiaomi login also fails, the order is dropped with code -168 and the game's
        // cp_order_id, and miUniPay is never called.
        MiCommplatform.setNextLoginCode(-12);
        launchPay();
        JSONObject fail = await("onPayFail");
        assertEquals(-168, fail.getInt("code"));
        assertEquals("cp-1", fail.getString("cp_order_id"));
        assertFalse(logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void blackChannelPaysThroughTheUserCenter() throws Exception {
        // Naming BlackPurchaseManager as the reflex class routes login and pay through the user
        // center; it allows logout and never reaches miUniPay.
        SdkTest.set("lib_billing_reflex_class_name", "BlackPurchaseManager");
        start();
        assertTrue(unity.checkCanLogout());
        unity.showLogin();
        await("onLoginSuccess");
        launchPay();
        assertEquals("cp-1", await("onPayFail").getString("cp_order_id"));
        assertFalse(logged("MiCommplatform", "miUniPay"));
    }

    @Test
    public void anonymousExitShowsTheExitDialog() throws Exception {
        start();
        anonymousLogin();
        // Exiting as an anonymous player shows the SDK's own dialog: the continue button only
        // closes it, and the exit button kills the process.
        unity.dispayExit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SdkTest.find(dialog.getWindow().getDecorView(), "继续玩").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        unity.dispayExit();
        SdkTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出游戏").performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void xiaomiExitUsesTheXiaomiDialog() throws Exception {
        start();
        xiaomiLogin(0);
        // After a Xiaomi login the exit shows no SDK dialog and still kills the process.
        unity.dispayExit();
        SdkTest.idle(100);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void realNameAgeComesFromTheService() throws Exception {
        start();
        xiaomiLogin(16);
        unity.isRealNameVerify();
        assertEquals(16, await("onRealNameVerifySuccess").getInt("value"));
        // The cached call answers synchronously: the count is checked right after it with no
        // waiting, and it has risen to two.
        unity.isRealNameVerifyUseCache();
        assertEquals(2, SdkTest.game("onRealNameVerifySuccess").size());
    }

    @Test
    public void cachedAgeIsTheLoggedInPlayers() throws Exception {
        start();
        xiaomiLogin(13);
        unity.isRealNameVerifyUseCache();
        assertEquals(13, await("onRealNameVerifySuccess").getInt("value"));
        // The cache follows the logged-in player. After logout and a login as a player the server
        // does not know, the cached call fails with -1 rather than returning 13.
        unity.logout();
        xiaomiLogin(0);
        unity.isRealNameVerifyUseCache();
        assertEquals(-1, await("onRealNameVerifyFail").getInt("code"));
        assertEquals(1, SdkTest.game("onRealNameVerifySuccess").size());
    }

    @Test
    public void afterARestartOneChannelAnswers() throws Exception {
        start();
        xiaomiLogin(0);
        unity.restartApp();
        // Android destroys the finished activity; the launcher starts the app again.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        SdkTest.start();
        xiaomiLogin(0);
        launchPay();
        await("onPayFail");
        // Two logins but only one pay failure: the first activity's listeners do not answer again,
        // so each result reaches the game once.
        assertEquals(2, SdkTest.game("onLoginSuccess").size());
        assertEquals(1, SdkTest.game("onPayFail").size());
    }

    @Test
    public void realNameFailsForAnUnknownPlayerOrABadSignature() throws Exception {
        start();
        String uid = xiaomiLogin(0);
        unity.isRealNameVerify();
        assertEquals(-1, await("onRealNameVerifyFail").getInt("code"));
        // A second server signing with a different secret holds an age for this player, yet its
        // answer is rejected: errcode 1525 is logged and no success reaches the game.
        RealNameServer other = RealNameServer.start("another-secret");
        other.setAge(uid, 30);
        SdkTest.set("real_name_verify_url", other.url());
        unity.isRealNameVerify();
        // Waits for the second failure, because the first came from the lookup above.
        await("onRealNameVerifyFail", 2);
        other.stop();
        assertTrue(logged("RealNameServer", "errcode\":1525"));
        assertTrue(SdkTest.game("onRealNameVerifySuccess").isEmpty());
    }

    @Test
    public void anonymousRealNameAsksForAXiaomiLogin() throws Exception {
        start();
        anonymousLogin();
        unity.isRealNameVerify();
        // An anonymous player gets -1 at once. startVerifyActivity then asks for a Xiaomi login,
        // and a failed login adds a second failure.
        assertEquals(-1, await("onRealNameVerifyFail").getInt("code"));
        MiCommplatform.setNextLoginCode(-12);
        unity.startVerifyActivity();
        SdkTest.idle(300);
        assertEquals(2, SdkTest.game("onRealNameVerifyFail").size());
        assertTrue(logged("MiCommplatform", "miLogin -> -12"));

        // The next uid gets age 30 before its login, so the OK button on the notice finds the
        // player verified.
        server.setAge(String.valueOf(MiCommplatform.nextUid()), 30);
        unity.startVerifyActivity();
        SdkTest.idle(300);
        realNameOk().performClick();
        assertEquals(30, await("onRealNameVerifySuccess").getInt("value"));
    }

    /**
     * Searches every attached window for the real-name OK button, keeping the last one found, and
     * fails the test if no window shows it.
     */
    private static View realNameOk() {
        View ok = null;
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.billing_xiaomi_real_name_ok) != null) ok = root.findViewById(R.id.billing_xiaomi_real_name_ok);
        }
        if (ok == null) fail("no real-name notice");
        return ok;
    }

    @Test
    public void realNameNoticeRechecksOnItsButton() throws Exception {
        start();
        String uid = xiaomiLogin(0);
        unity.startVerifyActivity();
        SdkTest.idle(100);
        View ok = realNameOk();
        server.setAge(uid, 25);
        // The age is stored only after the notice is shown, so the success proves the button
        // triggers a fresh lookup; the notice is then detached.
        ok.performClick();
        assertEquals(25, await("onRealNameVerifySuccess").getInt("value"));
        assertFalse(ok.isAttachedToWindow());
    }
}
