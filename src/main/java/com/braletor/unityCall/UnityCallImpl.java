/*
 * Routes the calls declared by IUnityCall to native services: a user-center singleton, the billing
 * startup class, map, push and customer-service singletons, a limits helper, and the hosting
 * activity. Most methods log a tag and pass their arguments through unchanged. The methods with
 * logic pick a route from string flags read from TrackSdkConfig, such as which login or logout
 * path runs and how a purchase starts. Purchases first check login state on the activity, then the
 * spending limit, then record the amount in mRealCurrencyAmount, and only then report a simulated
 * charge or start a real purchase on the UI thread. The one shared instance keeps the activity it
 * was first built with, and each cast in the class expects that activity to be a MainActivity.
 */
package com.braletor.unityCall;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.jinke.demand.agreement.JkPrivacyAgreementSDK;
import com.braletor.activity.MainActivity;
import com.braletor.contract.CaptureScreenListener;
import com.braletor.engine_common.SdkImpl.CssImpl;
import com.braletor.engine_common.SdkImpl.MapImpl;
import com.braletor.engine_common.SdkImpl.O7SdkImpl;
import com.braletor.engine_common.SdkImpl.PushImpl;
import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.listener.ICustomServiceListener;
import com.braletor.engine_common.parameter.CssParameter;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.engine_common.utils.SdkConfig;
import com.braletor.lib_billing.common.BillStartUp;
import com.braletor.ads.config.TrackSdkConfig;
import com.jkjoy.Initialization;
import com.outfit7.talkingfriends.jinke.LimitUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one shared instance reached through getInstance. Each method that casts activity to
 * MainActivity throws ClassCastException if the stored activity is of another type.
 */
public class UnityCallImpl implements IUnityCall {

    /**
     * Static, so it is shared by every caller: showLogin raises it on every path, and only
     * loginFinish lowers it again.
     */
    private static boolean logining = false;
    /**
     * Set once by getInstance and never replaced, so the activity passed to the first call is the
     * one every later call uses.
     */
    private static UnityCallImpl unityCall;
    /**
     * Singleton references fetched once in the constructor and reused by every forwarding method.
     */
    private O7SdkImpl mO7SdkImpl;
    private Activity activity;
    private MapImpl mMapImpl;
    private PushImpl mPushImpl;
    /**
     * Package-private; the user center receives most of the calls forwarded from this class.
     */
    UserCenterImpl userCenter;
    /**
     * Last purchase amount seen. The launchPay variants, both launchPurchase variants with an
     * amount, showPay and paySuccess each overwrite it rather than add to it. For example,
     * launchPay with 600 and then paySuccess with 300 leaves 300.
     */
    private int mRealCurrencyAmount = 0;
    /**
     * Receives the result of getCaptureCompleted; while it is null that result is dropped.
     */
    private CaptureScreenListener captureScreenListener;

    public int getRealCurrencyAmount() {
        return mRealCurrencyAmount;
    }

    /**
     * Plain overwrite with no range check, so negative or zero amounts are stored as given.
     */
    public void setRealCurrencyAmount(int realCurrencyAmount) {
        mRealCurrencyAmount= realCurrencyAmount;
    }

    /**
     * Replaces any earlier listener; passing null turns off capture callbacks.
     */
    public void setCaptureScreenListener(CaptureScreenListener listener) {
        captureScreenListener = listener;
    }

    /**
     * Fetches the four singletons here, once, so later calls do not look them up again.
     */
    public UnityCallImpl(Activity activity) {
        LogUtils.d("UnityCallImpl--init");
        this.activity = activity;
        userCenter = UserCenterImpl.getInstance();
        mMapImpl = MapImpl.getInstance();
        mPushImpl = PushImpl.getInstance();
        mO7SdkImpl = O7SdkImpl.getInstance();
    }

    /**
     * Double-checked creation. The outer check skips the lock once the instance exists, and the
     * inner check stops a thread that waited on the lock from building a second instance. The
     * activity argument has no effect after the first successful call.
     */
    public static UnityCallImpl getInstance(Activity activity) {
        if (unityCall == null) {
            synchronized (UnityCallImpl.class) {
                if (unityCall == null) {
                    unityCall = new UnityCallImpl(activity);
                }
            }
        }
        return unityCall;
    }

    /**
     * Reads the shared flag; it stays true from showLogin until some caller runs loginFinish.
     */
    public static boolean isLogining() {
        return logining;
    }

    /**
     * Does not touch any SDK state; it only lowers the flag that showLogin raised.
     */
    public static void loginFinish() {
        logining = false;
    }

    /**
     * Only registers the listener on the activity; no login starts here.
     */
    @Override
    public void setLoaderListener() {
        LogUtils.d("UnityCallImpl--setLoaderListener");
        ((MainActivity) activity).setLoaderListener();
    }

    @Override
    public void setLoginListener() {
        LogUtils.d("UnityCallImpl--setLoginListener");
        ((MainActivity) activity).setLoginListener();
    }

    /**
     * Chooses among three login routes. The user center is used when the billing flag is set or
     * config "single" is "1", or else when "channel_type" is "1". Every other case goes to the
     * billing startup login.
     */
    @Override
    public void showLogin() {
        LogUtils.d("UnityCallImpl--showLogin");
        // Set before any branch, so isLogining reports true whichever route runs, even if that
        // route fails.
        logining = true;
        // A missing key gives null, and "1".equals(null) is false, so the absence of the key is
        // read as "not single".
        String single = TrackSdkConfig.getInstance().get("single");
        // Either condition alone is enough to take the user-center route.
        if (BillStartUp.isJinke || "1".equals(single)) {
            userCenter.showLogin(activity);
            // Only the exact value "0" schedules the restart. A missing key skips it. new
            // Handler() binds to the calling thread's Looper, so this branch needs a thread that
            // has one, and the restart then runs on that thread after 1000 ms.
            if ("0".equals(SdkConfig.getInstance().getKey("set_restart"))) {
                // 延迟一秒后调用 setRestart
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) activity).setRestart();
                    }
                }, 1000);
            }
        } else {
            LogUtils.d("BillStartUp--showLogin");
            // Read only when the first test fails, so "channel_type" matters only when the billing
            // flag is false and "single" is not "1".
            String channelType = TrackSdkConfig.getInstance().get("channel_type");
            if ("1".equals(channelType)) {
                userCenter.showLogin(activity);
            } else {
                // Route for every channel_type other than "1", including a missing key.
                BillStartUp.showLogin();
                // Calls the user center directly rather than this class's customizeEvent, so no
                // EventBus event is posted. The second argument is whole seconds: 1234567 ms
                // becomes 1234.
                userCenter.customizeEvent(180, System.currentTimeMillis() / 1000);
            }
        }
    }

    @Override
    public void showPermissions() {
        LogUtils.d("UnityCallImpl--showPermissions");
        userCenter.showPermissions(activity);
    }

    @Override
    public String getPhoneMessages() {
        LogUtils.d("UnityCallImpl--getPhoneMessages");
        return userCenter.getPhoneMessages();
    }

    /**
     * Mirrors the login routing: the same two flags or channel_type "1" send logout to the user
     * center, and everything else goes to the billing startup. No restart is scheduled here.
     */
    @Override
    public void logout() {
        LogUtils.d("UnityCallImpl--logout");
        String single = TrackSdkConfig.getInstance().get("single");
        // Each condition is a separate config read, so a value changed since showLogin can pick a
        // different route from the one login used.
        if (BillStartUp.isJinke || "1".equals(single)
                || "1".equals(TrackSdkConfig.getInstance().get("channel_type"))) {
            userCenter.logout();
        } else {
            LogUtils.d("BillStartUp--logout");
            BillStartUp.logout();
        }
    }

    /**
     * Returns the static flag as it stands; nothing in this class sets it.
     */
    @Override
    public boolean checkCanLogout() {
        return BillStartUp.isCanLogout;
    }

    @Override
    public String getPhoneNotchInfo() {
        LogUtils.d("UnityCallImpl--getPhoneNotchInfo");
        return userCenter.getPhoneNotchInfo();
    }

    /**
     * stepStart and stepEnd pass their three arguments unchanged; their meaning belongs to the
     * user center.
     */
    @Override
    public void stepStart(int i, String s, int i1) {
        LogUtils.d("UnityCallImpl--stepStart");
        userCenter.stepStart(i, s, i1);
    }

    @Override
    public void stepEnd(int i, String s, int i1) {
        LogUtils.d("UnityCallImpl--stepEnd");
        userCenter.stepEnd(i, s, i1);
    }

    @Override
    public void accountAuthToGameTime() {
        LogUtils.d("UnityCallImpl--accountAuthToGameTime");
        userCenter.accountAuthToGameTime();
    }

    /**
     * roleLogin and roleRegister share one twelve-argument shape and forward it in the same order.
     */
    @Override
    public void roleLogin(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5, int i6, int i7, String s2, int i8) {
        LogUtils.d("UnityCallImpl--roleLogin");
        userCenter.roleLogin(i, s, s1, i1, i2, i3, i4, i5, i6, i7, s2, i8);
    }

    @Override
    public void roleRegister(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5, int i6, int i7, String s2, int i8) {
        LogUtils.d("UnityCallImpl--roleRegister");
        userCenter.roleRegister(i, s, s1, i1, i2, i3, i4, i5, i6, i7, s2, i8);
    }

    /**
     * The three task calls forward unchanged; taskProcessing carries one extra int.
     */
    @Override
    public void taskStart(int i, String s, int i1, int i2, int i3) {
        LogUtils.d("UnityCallImpl--taskStart");
        userCenter.taskStart(i, s, i1, i2, i3);
    }

    @Override
    public void taskProcessing(int i, String s, int i1, int i2, int i3, int i4) {
        LogUtils.d("UnityCallImpl--taskProcessing");
        userCenter.taskProcessing(i, s, i1, i2, i3, i4);
    }

    @Override
    public void taskFinish(int i, String s, int i1, int i2, int i3) {
        LogUtils.d("UnityCallImpl--taskFinish");
        userCenter.taskFinish(i, s, i1, i2, i3);
    }

    /**
     * The account data goes straight to the billing startup's init call; this class keeps none of
     * it.
     */
    @Override
    public void initPay(final int serverId, final String accessToken,
                        final int accountType, final String accountName,
                        final String openId) {
        LogUtils.d("UnityCallImpl--initPay");
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the init may finish after this method returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillStartUp.initGooglePay(serverId, accessToken, accountType,
                        accountName, openId);
            }
        });
    }

    @Override
    public void setPayListener() {
        LogUtils.d("UnityCallImpl--setPayListener");
        ((MainActivity) activity).setPayListener();
    }


    /**
     * Older purchase entry point. It goes straight to the billing startup's buy, with no
     * simulated-charge option and no channel lookup.
     */
    @Override
    @Deprecated
    public void launchPay(final String productSku, final String orderCpoOrderid,
                          final String gameExtend, final int amount,
                          final String currencyCode, final int serverId,
                          final String roleId, final String cpOpenId,
                          final String roleName,
                          final int roleLevel, final int vipLevel, final String paymentType) {
        // A purchase made before login is dropped rather than queued: the login screen opens and
        // the caller must request the purchase again.
        if (!((MainActivity) activity).isLoginSuccess) {
            showLogin();
            return;
        }
        // A refusal from the limit check returns silently, and the amount is not recorded.
        if (!allowToCharge(amount)) {
            return;
        }

        // Recorded before the purchase is posted, so the getter shows this amount even if the
        // purchase later fails or is cancelled.
        setRealCurrencyAmount(amount);
        LogUtils.d("UnityCallImpl--launchPay");
        // buy runs on the UI thread; the final parameters let the anonymous Runnable capture them.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillStartUp.buy(productSku, orderCpoOrderid, gameExtend, amount,
                        currencyCode, serverId, roleId, cpOpenId, roleName,
                        roleLevel, vipLevel, paymentType);
            }
        });
    }

    /**
     * Main purchase entry point. After the login and limit checks, config "is_open_fake_charge"
     * picks a simulated charge handled in-process or a real purchase whose route depends on
     * "lib_billing_reflex_class_name".
     */
    @Override
    public void launchPay(final String productSku, final String orderCpoOrderid,
                          final String gameExtend, final int amount,
                          final String currencyCode, final int serverId,
                          final String roleId, final String cpOpenId,
                          final String roleName, final int roleCreateTime,
                          final int roleLevel, final int vipLevel,
                          final String paymentType, final String goodsName) {
        // Same login gate as the other launchPay variants: not logged in means the login screen
        // opens and nothing else happens.
        if (!((MainActivity) activity).isLoginSuccess) {
            showLogin();
            return;
        }
        if (!allowToCharge(amount)) {
            return;
        }

        // Set before branching, so the simulated and the real paths both leave this amount in
        // place.
        setRealCurrencyAmount(amount);
        LogUtils.d("UnityCallImpl--new--launchPay");

        // 是否开启虚拟支付
        String isOpenFakeCharge = TrackSdkConfig.getInstance().get("is_open_fake_charge");
        // The isEmpty guard keeps a missing key from reaching equals. Only the exact string "1"
        // selects the simulated path, which runs on the calling thread and contacts no billing
        // service.
        if (!TextUtils.isEmpty(isOpenFakeCharge) && isOpenFakeCharge.equals("1")) {
            // 虚拟支付逻辑

            // 累计本月充值金额
            this.purchaseSuccess(amount);

            //构造返回 Json
            JSONObject json = new JSONObject();
            // The reply carries only the product id and an order id. Under org.json, a null
            // productSku leaves "iap_id" out of the object instead of failing.
            try {
                json.put("iap_id", productSku);
                // The order id is the current time in milliseconds, so two simulated charges in
                // the same millisecond get the same id.
                long orderId = System.currentTimeMillis();
                json.put("order_id", orderId);
                // 进行游戏内模拟支付
                ((MainActivity) activity).sendFakeChargeResult(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 真实支付逻辑
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Read inside the Runnable, so the value used is the one present when the UI
                    // thread runs it, not when launchPay was called.
                    String className = TrackSdkConfig.getInstance().get("lib_billing_reflex_class_name");
                    // An empty or missing class name ends the Runnable with nothing launched and
                    // no callback, so the caller gets no result.
                    if (!TextUtils.isEmpty(className)) {
                        // Exact, case-sensitive match on two names. Only these go through the user
                        // center's twelve-argument purchase, which takes no cpOpenId or
                        // paymentType.
                        if (className.equals("BlackPurchaseManager") || className.equals("TapTapPurchaseManager")) {
                            // Black 或 TapTap 渠道走用户中心支付
                            LogUtils.d("user center pay");
                            // Returning here skips the create-order listener, which is registered
                            // only on the other route.
                            userCenter.launchPurchase(productSku, orderCpoOrderid, gameExtend, amount,
                                    currencyCode, serverId, roleId, roleName, roleCreateTime,
                                    roleLevel, vipLevel, goodsName);
                            return;
                        }
                        // 其他三方渠道支付
                        LogUtils.d("third party channel pay ");
                        // Registers the activity's create-order listener before the purchase
                        // starts, on each call.
                        setCreateOrderListener();
                        // Goes through this class's own launchPurchase, which stores the same
                        // amount again and forwards all fourteen values.
                        launchPurchase(productSku, orderCpoOrderid, gameExtend, amount,
                                currencyCode, serverId, roleId, cpOpenId, roleName,
                                roleCreateTime, roleLevel, vipLevel, paymentType, goodsName);
                    }
                }
            });
        }

    }

    /**
     * Same as the variant above without paymentType, and with no simulated-charge branch: after
     * the gates it always takes the channel lookup.
     */
    @Override
    public void launchPay(final String productSku, final String orderCpoOrderid,
                          final String gameExtend, final int amount,
                          final String currencyCode, final int serverId,
                          final String roleId, final String cpOpenId, final String roleName,
                          final int roleCreateTime, final int roleLevel, final int vipLevel,
                          final String goodsName) {
        // Not logged in opens the login screen and drops this request.
        if (!((MainActivity) activity).isLoginSuccess) {
            showLogin();
            return;
        }
        // A denied amount ends the call before anything is recorded or launched.
        if (!allowToCharge(amount)) {
            return;
        }

        // Stored before the UI-thread task runs, so the getter sees it even when the channel
        // lookup later launches nothing.
        setRealCurrencyAmount(amount);
        LogUtils.d("UnityCallImpl--new--launchPay");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or missing name makes the posted task a no-op, as in the fuller
                // variant.
                String className = TrackSdkConfig.getInstance().get("lib_billing_reflex_class_name");
                if (!TextUtils.isEmpty(className)) {
                    // The same two names as above take the user-center route.
                    if (className.equals("BlackPurchaseManager") || className.equals("TapTapPurchaseManager")) {
                        // Black 或 TapTap 渠道走用户中心支付
                        LogUtils.d("user center pay");
                        userCenter.launchPurchase(productSku, orderCpoOrderid, gameExtend, amount,
                                currencyCode, serverId, roleId, roleName, roleCreateTime,
                                roleLevel, vipLevel, goodsName);
                        return;
                    }
                    // 其他三方渠道支付
                    LogUtils.d("third party channel pay ");
                    // Listener first, then the thirteen-argument launchPurchase of this class.
                    setCreateOrderListener();
                    launchPurchase(productSku, orderCpoOrderid, gameExtend, amount,
                            currencyCode, serverId, roleId, cpOpenId, roleName, roleCreateTime,
                            roleLevel, vipLevel, goodsName);
                }
            }
        });
    }

    /**
     * Forwards the pay-request report to the user center and leaves mRealCurrencyAmount unchanged.
     */
    @Override
    public void payRequest(int serverId, String roleId, int roleLevel, int vipLevel,
                           int loginSeconds, String roleName, int payCurrency,
                           String thirdPayCurrency, String thirdOrderId, String payDate,
                           int currencyMode) {
        LogUtils.d("UnityCallImpl--unityPayRequest");
        userCenter.payRequest(serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate,
                currencyMode);
    }

    /**
     * Reports success to the user center after storing payCurrency as the latest amount.
     */
    @Override
    public void paySuccess(int serverId, String roleId, int roleLevel,
                           int vipLevel, int loginSeconds, String roleName,
                           int payCurrency, String thirdPayCurrency,
                           String thirdOrderId, String payDate, int currencyModel) {
        LogUtils.d("UnityCallImpl--paySuccess");
        // Overwrites whatever launchPay stored, so after a success the getter returns the amount
        // reported by the payment result.
        setRealCurrencyAmount(payCurrency);
        userCenter.paySuccess(serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate,
                currencyModel);
    }

    /**
     * Unlike paySuccess it neither logs nor updates the stored amount, so the value from launchPay
     * stays.
     */
    @Override
    public void payFail(int serverId, String roleId, int roleLevel,
                        int vipLevel, int loginSeconds, String roleName,
                        int payCurrency, String thirdPayCurrency,
                        String thirdOrderId, String payDate, int currencyModel) {
        userCenter.payFail(serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate,
                currencyModel);
    }

    /**
     * Like payFail, it leaves the stored amount as launchPay set it.
     */
    @Override
    public void payCancel(int serverId, String roleId, int roleLevel,
                          int vipLevel, int loginSeconds, String roleName,
                          int payCurrency, String thirdPayCurrency,
                          String thirdOrderId, String payDate, int currencyModel) {
        LogUtils.d("UnityCallImpl--payCancel");
        userCenter.payCancel(serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate,
                currencyModel);
    }

    /**
     * All thirteen values go to the user center in the order received; beforeLevel is an int,
     * while afterLevel is passed as a String.
     */
    @Override
    public void alterCurrency(int serverId, String roleId, String roleName,
                              int vipLevel, String coinType, int amount,
                              int beforeAmount, int afterAmount, int loginSeconds,
                              int event, String reasonDesc, int beforeLevel,
                              String afterLevel) {
        LogUtils.d("UnityCallImpl--alterCurrency");
        userCenter.alterCurrency(serverId, roleId, roleName, vipLevel, coinType,
                amount, beforeAmount, afterAmount, loginSeconds, event, reasonDesc,
                beforeLevel, afterLevel);
    }

    /**
     * Passes the log text unchanged; no size limit or trimming is applied here.
     */
    @Override
    public void postCrashLog(String log) {
        LogUtils.d("UnityCallImpl--postCrashLog");
        userCenter.postCrashLog(log);
    }

    /**
     * The text is also written locally at info level before it goes to the user center.
     */
    @Override
    public void postErrorLog(String log) {
        LogUtils.d("UnityCallImpl--postErrorLog");
        LogUtils.i("Error Log : " + log);
        userCenter.postErrorLog(log);
    }

    @Override
    public void operateFinal(int module, String operate) {
        LogUtils.d("UnityCallImpl--operateFinal");
        userCenter.operateFinal(module, operate);
    }

    /**
     * Orientation is passed through as given; this class does not check its value.
     */
    @Override
    public void goToWeb(String url, int orientation) {
        LogUtils.d("UnityCallImpl--goToWeb");
        userCenter.goToWeb(url, orientation);
    }

    /**
     * Older form that always passes the fixed orientation value 100.
     */
    @Deprecated
    @Override
    public void goToWeb(String url) {
        LogUtils.d("UnityCallImpl--goToWeb");
        userCenter.goToWeb(url, 100);
    }

    /**
     * Codes 142, 143, 144 and 145 go to the ad event path, and all others go to the user center.
     * For example, 143 calls adCustomizeEvent(143), while 200 calls the user center's
     * customizeEvent(200).
     */
    @Override
    public void customizeEvent(int event_code) {
        LogUtils.d("UnityCallImpl--customizeEvent");
        if (event_code == 142 || event_code == 143 || event_code == 144
                || event_code == 145) {
            adCustomizeEvent(event_code);
        } else {
            userCenter.customizeEvent(event_code);
        }
        // Runs after either branch, so every code is also posted on the EventBus under 1012. For
        // code 143 the payload is {"event_id":143}.
        try {
            JSONObject object = new JSONObject();
            object.put("event_id", event_code);
            EventBus.getInstance().postEvent(1012, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same routing as the single-argument form, and the JSON text goes with the event to whichever
     * target is chosen.
     */
    @Override
    public void customizeEvent(int event_code, String jsonData) {
        LogUtils.d("UnityCallImpl--customizeEvent: ");
        if (event_code == 142 || event_code == 143 || event_code == 144
                || event_code == 145) {
            adCustomizeEvent(event_code, jsonData);
        } else {
            userCenter.customizeEvent(event_code, jsonData);
        }
        try {
            // The posted payload is jsonData with "event_id" added, replacing any existing key of
            // that name. With jsonData {"a":1} and code 50 the post is {"a":1,"event_id":50}. Text
            // that is not valid JSON throws here: the routing above has already run, and only the
            // post is skipped.
            JSONObject object = new JSONObject(jsonData);
            object.put("event_id", event_code);
            EventBus.getInstance().postEvent(1012, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called directly, this skips the EventBus post that customizeEvent makes.
     */
    @Override
    public void adCustomizeEvent(int event_code) {
        LogUtils.d("UnityCallImpl--adCustomizeEvent");
        userCenter.adCustomizeEvent(event_code);
    }

    /**
     * Same as above with the extra JSON text passed unchanged.
     */
    @Override
    public void adCustomizeEvent(int event_code, String jsonData) {
        LogUtils.d("UnityCallImpl--adCustomizeEvent");
        userCenter.adCustomizeEvent(event_code, jsonData);
    }

    /**
     * Opening the store page is left to the user center.
     */
    @Override
    public void gotoMarket() {
        LogUtils.d("UnityCallImpl--gotoMarket");
        userCenter.gotoMarket();
    }

    @Override
    public void setSensorListener() {
        ((MainActivity) activity).setSensorListener();
    }

    /**
     * The two sensor starts and the vibrate call below all forward to the user center with no
     * arguments changed.
     */
    @Override
    public void startGravitySensor() {
        LogUtils.d("UnityCallImpl--startGravitySensor");
        userCenter.startGravitySensor();
    }

    @Override
    public void startGyroscopeSensor() {
        LogUtils.d("UnityCallImpl--startGyroscopeSensor");
        userCenter.startGyroscopeSensor();
    }

    /**
     * The duration is passed through as given; any conversion of units happens in the user center.
     */
    @Override
    public void startVibrate(long seconds) {
        LogUtils.d("UnityCallImpl--startVibrate");
        userCenter.startVibrate(seconds);
    }

    /**
     * Older purchase route with no login check and no limit check. It records the amount and calls
     * the user center's twelve-argument purchase at once on the calling thread.
     */
    @Deprecated
    @Override
    public void showPay(String productSku, String orderCpoOrderid,
                        String gameExtend, int amount, String currencyCode,
                        int serverId, String roleId, String accessToken,
                        int roleCreateTime, int roleLevel, int vipLevel,
                        String notifyUrl) {
        LogUtils.d("UnityCallImpl--showPay");
        setRealCurrencyAmount(amount);
        userCenter.launchPurchase(productSku, orderCpoOrderid, gameExtend, amount,
                currencyCode, serverId, roleId, accessToken, roleCreateTime,
                roleLevel, vipLevel, notifyUrl);
    }

    /**
     * Restart is left to the user center; this class keeps no state to reset.
     */
    @Override
    public void restartApp() {
        LogUtils.d("UnityCallImpl--restartApp");
        userCenter.restartApp();
    }

    @Override
    public void initMap() {
        ((MainActivity) activity).initMap();
    }

    /**
     * All twelve location options go to the map singleton unchanged, in the order received.
     */
    @Override
    public void startLocation(int minTime, boolean isPush, int interval,
                              int buyerRequired, boolean multiple, boolean isNice,
                              boolean lastGPS, int coos, boolean isPic,
                              boolean isNoti, boolean interrupted, int limitTime) {
        LogUtils.d("UnityCallImpl--startLocation");
        mMapImpl.startLocation(minTime, isPush, interval, buyerRequired,
                multiple, isNice, lastGPS, coos, isPic, isNoti, interrupted,
                limitTime);
    }

    @Override
    public void stopLocation() {
        LogUtils.d("UnityCallImpl--stopLocation");
        mMapImpl.stopLocation();
    }

    /**
     * Uses the application context, which outlives the activity, so the push service does not hold
     * the activity.
     */
    @Override
    public void initPush() {
        LogUtils.d("UnityCallImpl--initPush");
        mPushImpl.initPush(activity.getApplicationContext());
    }

    /**
     * Registers two push listeners on the activity, one after the other.
     */
    @Override
    public void setPushListener() {
        LogUtils.d("UnityCallImpl--setPushListener");
        ((MainActivity) activity).setPushListener();
        ((MainActivity) activity).setUMengPushListener();
    }

    /**
     * Unlike initPush, this needs no context.
     */
    public void registerPush() {
        LogUtils.d("UnityCallImpl--registerPush");
        mPushImpl.registerPush();
    }

    /**
     * The message goes to the push singleton with the application context; scheduling rules belong
     * there.
     */
    public void addLocalNotification(String message) {
        LogUtils.d("UnityCallImpl--addLocalNotification");
        mPushImpl.addLocalNotification(activity.getApplicationContext(), message);
    }

    public void clearLocalNotifications() {
        LogUtils.d("UnityCallImpl--clearLocalNotifications");
        mPushImpl.clearLocalNotifications(activity.getApplicationContext());
    }

    public void cancelAllNotifaction() {
        LogUtils.d("UnityCallImpl--cancelAllNotifaction");
        mPushImpl.cancelAllNotifaction(activity.getApplicationContext());
    }

    /**
     * The ad methods from here to isShowNativeAd only log and call the activity method of the same
     * name and the same parameters.
     */
    @Override
    public void initAd() {
        LogUtils.d("UnityCallImpl--initAd");
        ((MainActivity) activity).initAd();
    }

    /**
     * Named form of initAd; the name is handed to the activity unchanged.
     */
    public void initAd(String adName) {
        LogUtils.d("UnityCallImpl--initAd");
        ((MainActivity) activity).initAd(adName);
    }

    /**
     * Returns the activity's answer directly; this class caches nothing about ads.
     */
    public boolean isOpeningAd(String adName) {
        return ((MainActivity) activity).isOpeningAd(adName);
    }

    public void isOpenSplashAd(boolean isShow) {
        ((MainActivity) activity).isOpenSplashAd(isShow);
    }

    @Override
    public void fetchAd(String adType) {
        LogUtils.d("UnityCallImpl--fetchAd");
        ((MainActivity) activity).fetchAd(adType);
    }

    @Override
    public void showAd(String adType) {
        LogUtils.d("UnityCallImpl--showAd");
        ((MainActivity) activity).showAd(adType);
    }

    @Override
    public void closeAd(String adType) {
        LogUtils.d("UnityCallImpl--closeAd");
        ((MainActivity) activity).closeAd(adType);
    }

    /**
     * Each banner, interstitial, reward and native overload below differs only in which arguments
     * it passes on; none of them checks or changes a value.
     */
    public void fetchBannerAd() {
        LogUtils.d("UnityCallImpl--fetchBanner");
        ((MainActivity) activity).fetchBannerAd();
    }

    public void fetchBannerAd(String position) {
        LogUtils.d("UnityCallImpl--fetchBanner");
        ((MainActivity) activity).fetchBannerAd(position);
    }

    public void fetchBannerAd(String position, String ad_platform) {
        LogUtils.d("UnityCallImpl--fetchBanner");
        ((MainActivity) activity).fetchBannerAd(position, ad_platform);
    }

    public void fetchBannerAd(String position, String ad_platform, int w, int h) {
        LogUtils.d("UnityCallImpl--fetchBanner");
        ((MainActivity) activity).fetchBannerAd(position, ad_platform, w, h);
    }

    public void isShowBannerAd(boolean isShow) {
        LogUtils.d("UnityCallImpl--isShowBannerAd");
        ((MainActivity) activity).isShowBannerAd(isShow);
    }

    public void isShowBannerAd(boolean isShow, String ad_platform) {
        LogUtils.d("UnityCallImpl--isShowBannerAd");
        ((MainActivity) activity).isShowBannerAd(isShow, ad_platform);
    }

    /**
     * Four placement values and a type go to the activity in the order x, w, y, h, type, matching
     * the parameter order here.
     */
    public void showBannerAd(int x, int w, int y, int h, int type) {
        LogUtils.d("UnityCallImpl--showBannerAd");
        ((MainActivity) activity).showBannerAd(x, w, y, h, type);
    }

    public void showBannerAd(int type) {
        LogUtils.d("UnityCallImpl--showBannerAd");
        ((MainActivity) activity).showBannerAd(type);
    }

    public void showBannerAd(int position, String ad_platform) {
        LogUtils.d("UnityCallImpl--showBannerAd");
        ((MainActivity) activity).showBannerAd(position, ad_platform);
    }

    public void showBannerAd(int x, int y) {
        LogUtils.d("UnityCallImpl--showBannerAd");
        ((MainActivity) activity).showBannerAd(x, y);
    }

    public void showBannerAd(int x, int y, String ad_platform) {
        LogUtils.d("UnityCallImpl--showBannerAd");
        ((MainActivity) activity).showBannerAd(x, y, ad_platform);
    }

    public void fetchInterAd() {
        LogUtils.d("UnityCallImpl--fetchInter");
        ((MainActivity) activity).fetchInterAd();
    }

    public void fetchInterAd(String position) {
        LogUtils.d("UnityCallImpl--fetchInter");
        ((MainActivity) activity).fetchInterAd(position);
    }

    public void fetchInterAd(String position, String ad_platform) {
        LogUtils.d("UnityCallImpl--fetchInter");
        ((MainActivity) activity).fetchInterAd(position, ad_platform);
    }

    public void fetchInterAd(String position, String type, String w_h) {
        LogUtils.d("UnityCallImpl--fetchInter");
        ((MainActivity) activity).fetchInterAd(position, type, w_h);
    }

    public void showInterAd() {
        LogUtils.d("UnityCallImpl--showInterAd");
        ((MainActivity) activity).showInterAd();
    }

    public void showInterAd(String position) {
        LogUtils.d("UnityCallImpl--showInterAd");
        ((MainActivity) activity).showInterAd(position);
    }

    public void showInterAd(String position, String ad_platform) {
        LogUtils.d("UnityCallImpl--showInterAd");
        ((MainActivity) activity).showInterAd(position, ad_platform);
    }

    public void fetchRewardAd() {
        LogUtils.d("UnityCallImpl--fetchReward");
        ((MainActivity) activity).fetchRewardAd();
    }

    public void fetchRewardAd(String position) {
        LogUtils.d("UnityCallImpl--fetchReward");
        ((MainActivity) activity).fetchRewardAd(position);
    }

    public void fetchRewardAd(String position, String ad_platform) {
        LogUtils.d("UnityCallImpl--fetchReward");
        ((MainActivity) activity).fetchRewardAd(position, ad_platform);
    }

    public void showRewardAd() {
        LogUtils.d("UnityCallImpl--showReward");
        ((MainActivity) activity).showRewardAd();
    }

    public void showRewardAd(String position) {
        LogUtils.d("UnityCallImpl--showReward");
        ((MainActivity) activity).showRewardAd(position);
    }

    public void fetchNativeAd(String position, String ad_platform, String w_h) {
        LogUtils.d("UnityCallImpl--fetchNativeAd");
        ((MainActivity) activity).fetchNativeAd(position, ad_platform, w_h);
    }

    public void showNativeAd(String position, String x_y, String ad_platform) {
        LogUtils.d("UnityCallImpl--showNativeAd");
        ((MainActivity) activity).showNativeAd(position, x_y, ad_platform);
    }

    public void isShowNativeAd(String type, boolean isShow) {
        LogUtils.d("UnityCallImpl--isShowNativeAd");
        ((MainActivity) activity).isShowNativeAd(type, isShow);
    }

    /**
     * Returns whatever key list the tracking config reports, as a single string.
     */
    @Override
    public String getConfigKeys() {
        LogUtils.d("UnityCallImpl--getConfigKeys");
        return TrackSdkConfig.getInstance().getConfigKeys();
    }

    /**
     * Registers the activity's share listener, whose method name differs from this one.
     */
    @Override
    public void setOnShareListener() {
        LogUtils.d("UnityCallImpl--setOnShareListener");
        ((MainActivity) activity).setForeignShareListener();
    }

    /**
     * The three share calls below pass their text and ids to the user center unchanged.
     */
    @Override
    public void googleShare(String toUserId, String messages, String messageType) {
        LogUtils.d("UnityCallImpl--googleShare");
        userCenter.googleShare(toUserId, messages, messageType);
    }

    @Override
    public void facebookShare(String toUserId, String messages) {
        LogUtils.d("UnityCallImpl--facebookShare2");
        userCenter.facebookShare(toUserId, messages);
    }

    @Override
    public void facebookShare(String messages) {
        LogUtils.d("UnityCallImpl--facebookShare1");
        userCenter.facebookShare(messages);
    }

    @Override
    public void twitterShare(String toUserId, String messages, String messageType) {
        LogUtils.d("UnityCallImpl--twitterShare");
        userCenter.twitterShare(toUserId, messages, messageType);
    }

    /**
     * The friend list is requested through the activity, so results arrive through the activity's
     * own callbacks.
     */
    @Override
    public void getFriendList() {
        LogUtils.d("UnityCallImpl--getFriendList");
        ((MainActivity) activity).getFriendList();
    }

    /**
     * The event-logging methods from here to logPurchasedEvent forward every argument unchanged to
     * the user center.
     */
    @Override
    public void logAchievedLevelEvent(String level_title) {
        LogUtils.d("UnityCallImpl--logAchievedLevelEvent");
        userCenter.logAchievedLevelEvent(level_title);
    }

    @Override
    public void logJoinGroupEvent(String description, String desc_detail, String info) {
        LogUtils.d("UnityCallImpl--logJoinGroupEvent");
        userCenter.logJoinGroupEvent(description, desc_detail, info);
    }

    @Override
    public void logCompletedTutorialEvent(String description, boolean success) {
        LogUtils.d("UnityCallImpl--logCompletedTutorialEvent");
        userCenter.logCompletedTutorialEvent(description, success);
    }

    @Override
    public void logCreateGroupEvent(String description, String desc_detail, String desc_info, String url) {
        LogUtils.d("UnityCallImpl--logCreateGroupEvent");
        userCenter.logCreateGroupEvent(description, desc_detail, desc_info, url);
    }

    @Override
    public void logPurchasedEvent(String description, int status, String category, String desc_detail, String desc_info, double desc_currency) {
        LogUtils.d("UnityCallImpl--logPurchasedEvent");
        userCenter.logPurchasedEvent(description, status, category, desc_detail, desc_info, desc_currency);
    }

    /**
     * Registers the activity's third-party login listener; no login starts here.
     */
    @Override
    public void setThirdLoginListener() {
        LogUtils.d("UnityCallImpl--setThirdLoginListener");
        ((MainActivity) activity).setThirdLoginListener();
    }

    /**
     * Also called by both newer launchPay variants before a third-party purchase, so each such
     * purchase registers it again.
     */
    @Override
    public void setCreateOrderListener() {
        LogUtils.d("UnityCallImpl--setCreateOrderListener");
        ((MainActivity) activity).setCreateOrderListener();

    }

    @Override
    public void setObtainSignListener() {
        LogUtils.d("UnityCallImpl--setObtainSignListener");
        ((MainActivity) activity).setObtainSignListener();
    }

    /**
     * Forwards without a log line, unlike its neighbours.
     */
    @Override
    public void customizeEventToALiYun(int event_code, String jsonData) {
        userCenter.customizeEventToALiYun(event_code, jsonData);
    }

    @Override
    public void loginThirdAccount(String json) {
        LogUtils.d("UnityCallImpl--loginThirdAccount");
        userCenter.loginThirdAccount(json);
    }

    /**
     * Fourteen-argument purchase. It records the amount, then forwards every value, including
     * cpOpenId and paymentType, unchanged.
     */
    @Override
    public void launchPurchase(String product, String orderID, String ext,
                               int amount, String currency_code,
                               int ServerID, String RoleId, String cpOpenId,
                               String RoleName, int roleCreateTime, int RoleLevel,
                               int VipLevel, String paymentType,
                               String GoodsName) {
        setRealCurrencyAmount(amount);
        userCenter.launchPurchase(product, orderID, ext, amount, currency_code,
                ServerID, RoleId, cpOpenId, RoleName, roleCreateTime, RoleLevel,
                VipLevel, paymentType, GoodsName);
    }

    /**
     * Same as above without paymentType.
     */
    @Override
    public void launchPurchase(String product, String orderID, String ext,
                               int amount, String currency_code, int ServerID,
                               String RoleId, String cpOpenId, String RoleName,
                               int roleCreateTime, int RoleLevel, int VipLevel,
                               String GoodsName) {
        setRealCurrencyAmount(amount);
        userCenter.launchPurchase(product, orderID, ext, amount, currency_code,
                ServerID, RoleId, cpOpenId, RoleName, roleCreateTime, RoleLevel,
                VipLevel, GoodsName);
    }

    /**
     * The JSON-string form leaves mRealCurrencyAmount untouched, since no amount is read from the
     * data here.
     */
    @Override
    public void launchPurchase(String data) {
        LogUtils.d("UnityCallImpl--launchPurchase");
        userCenter.launchPurchase(data);
    }

    /**
     * Signature, order query and pay verification below forward their strings unchanged to the
     * user center.
     */
    @Override
    public void obtainSign(String source, String name) {
        LogUtils.d("UnityCallImpl--obtainSign");
        userCenter.obtainSign(source, name);
    }

    @Override
    public void queryOrder(String thirdOrder) {
        LogUtils.d("UnityCallImpl--queryOrder");
        userCenter.queryOrder(thirdOrder);
    }

    @Override
    public void commonPayVerify(String jsonStr) {
        LogUtils.d("UnityCallImpl--commonPayVerify");
        userCenter.commonPayVerify(jsonStr);
    }

    @Override
    public void renewPostCommonPayVerify(String jsonStr) {
        LogUtils.d("UnityCallImpl--renewPostCommonPayVerify");
        userCenter.renewPostCommonPayVerify(jsonStr);
    }

    /**
     * Reports a capture result by checking whether the given path exists on disk at call time.
     */
    @Override
    public void getCaptureCompleted(String uri) {
        LogUtils.d("UnityCallImpl--getCaptureCompleted:");
        // The string is used as a plain file path, so a value with a URI scheme prefix is looked
        // up literally.
        File file = new File(uri);
        // With no listener set, nothing is checked or reported.
        if (captureScreenListener != null) {
            // Success and failure both hand back the same string the caller passed in.
            if (file.exists()) {
                captureScreenListener.onGetCaptureScreenSucceed(uri);
            } else {
                captureScreenListener.onGetCaptureScreenFail(uri);
            }
        }
    }

    /**
     * Registers the activity's album listener; the picked image comes back through it.
     */
    @Override
    public void setPhotoAlbumListener() {
        LogUtils.d("UnityCallImpl--setPhotoAlbumListener");
        ((MainActivity) activity).setPhotoAlbumListener();
    }

    /**
     * Opens the album with whatever crop or circle settings the activity already holds.
     */
    @Override
    public void jumpPhotoAlbum() {
        LogUtils.d("UnityCallImpl--jumpPhotoAlbum");
        userCenter.jumpPhotoAlbum();
    }

    /**
     * Stores the crop size on the activity before the album opens, so the choice made in the album
     * uses this size.
     */
    @Override
    public void jumpPhotoAlbum(int width, int height) {
        LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- width:" + width + "-- height" + height);
        ((MainActivity) activity).initCropRect(width, height);
        userCenter.jumpPhotoAlbum();
    }

    /**
     * Sets the circle mode and radius on the activity before opening the album.
     */
    @Override
    public void jumpPhotoAlbum(boolean isDraw, int radius) {
        LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- isDrawCircle:" + isDraw + "-- radius" + radius);
        ((MainActivity) activity).drawCircle(isDraw, radius);
        userCenter.jumpPhotoAlbum();
    }

    /**
     * Sets the crop size and then the crop position and extent, both before the album opens.
     */
    @Override
    public void jumpPhotoAlbum(int width, int height, int x, int y, int cropWidth, int cropHeight) {
        LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- width:" + width + "-- height" + height);
        ((MainActivity) activity).initCropRect(width, height);
        ((MainActivity) activity).initCropParams(x, y, cropWidth, cropHeight);
        userCenter.jumpPhotoAlbum();
    }

    /**
     * Circle mode plus crop parameters, both applied before the album opens.
     */
    @Override
    public void jumpPhotoAlbum(boolean isDraw, int radius, int x, int y, int cropWidth, int cropHeight) {
        LogUtils.d("UnityCallImpl--jumpPhotoAlbum -- isDrawCircle:" + isDraw + "-- radius" + radius);
        ((MainActivity) activity).drawCircle(isDraw, radius);
        ((MainActivity) activity).initCropParams(x, y, cropWidth, cropHeight);
        userCenter.jumpPhotoAlbum();
    }

    @Override
    public void share(int type, String message, String messageDetail, String url, String msgType, String sceneEvent, String srcData, String sharePlatform) {
        ((MainActivity) activity).share(type, message, messageDetail, url, msgType, sceneEvent, srcData, sharePlatform);
    }

    /**
     * Reads the laid-out height; before the first layout pass this is 0.
     */
    public int getUnityPlayerViewHeight() {
        return ((MainActivity) activity).getUnityPlayer().getView().getHeight();
    }

    /**
     * Same as the height getter, and 0 before the view has been laid out.
     */
    public int getUnityPlayerViewWidth() {
        return ((MainActivity) activity).getUnityPlayer().getView().getWidth();
    }

    /**
     * Changes the existing layout params in place and asks for a layout, so the view takes the
     * new size.
     */
    public void setUnityPlayerViewHeight(int height) {
        ((MainActivity) activity).getUnityPlayer().getView().getLayoutParams().height = height;
        ((MainActivity) activity).getUnityPlayer().getView().requestLayout();
    }

    /**
     * Changes the existing layout params in place and asks for a layout, so the view takes the
     * new width.
     */
    public void setUnityPlayerViewWidth(int width) {
        ((MainActivity) activity).getUnityPlayer().getView().getLayoutParams().width = width;
        ((MainActivity) activity).getUnityPlayer().getView().requestLayout();
    }

    /**
     * The gravity value goes to the user center as given.
     */
    @Override
    public void setFloatViewLocation(int gravity) {
        LogUtils.d("UnityCallImpl--setFloatViewLocation");
        userCenter.setFloatViewLocation(gravity);
    }

    /**
     * Adds a start position to the gravity placement; both coordinates are passed unchanged.
     */
    @Override
    public void setFloatViewLocation(int gravity, int startX, int startY) {
        LogUtils.d("UnityCallImpl--setFloatViewLocation");
        userCenter.setFloatViewLocation(gravity, startX, startY);
    }

    @Override
    public void initAliyunParameter(String endpoint, String json, String other) {
        LogUtils.d("UnityCallImpl--initAliyunParameter");
        userCenter.initAliyunParameter(endpoint, json, other);
    }

    /**
     * Key values and path pass straight to the user center; this class keeps none of them.
     */
    @Override
    public void sendAliyun(String ak, String sk, String key, String value, String path) {
        LogUtils.d("UnityCallImpl--sendAliyun");
        userCenter.sendAliyun(ak, sk, key, value, path);
    }

    @Override
    public void getHotUpdateConfig(int type) {
        LogUtils.d("UnityCallImpl--sendAliyun");
        userCenter.getHotUpdateConfig(type);
    }

    /**
     * Returns the billing startup's static flag as it stands.
     */
    @Override
    public boolean isSupportPushVerify() {
        return BillStartUp.isSupportPushVerify;
    }

    /**
     * Reports the inverse of the billing startup's real-name flag: a custom window is allowed only
     * when that flag is false.
     */
    @Override
    public boolean supportCustomWindow() {
        return !BillStartUp.isSupportRealName;
    }

    @Override
    public void isRealNameVerifyUseCache() {
        ((MainActivity) activity).isRealNameVerifyUseCache();
    }

    @Override
    public void isRealNameVerify() {
        ((MainActivity) activity).isRealNameVerify();
    }

    @Override
    public void startVerifyActivity() {
        ((MainActivity) activity).startVerifyActivity();
    }

    @Override
    public void idCardVerification(String IdentityCardName, String Identity) {
        ((MainActivity) activity).IdCardVerification(IdentityCardName, Identity);
    }

    @Override
    public void goToWebDialog(String js, int portrait) {
        LogUtils.d("UnityCallImpl--goToWebDialog");
        userCenter.goToWebDialog(js, portrait);
    }

    /**
     * The three ID-card and tip calls go to the limits singleton, not the activity.
     */
    @Override
    public boolean isShowIDCardView() {
        return LimitUtils.getInstance().isShowIDCardView();
    }

    @Override
    public void showIDCardView() {
        LimitUtils.getInstance().showIDCardView();
    }

    @Override
    public void showTipView() {
        LimitUtils.getInstance().showTipView();
    }

    /**
     * Decides whether a purchase may go ahead. Zero passes at once; otherwise config
     * "limit_allow_charge" set to "1" allows it, and the limits singleton decides in all other
     * cases. For example, 600 with the key at "1" passes, and 600 with the key missing is checked
     * by the limits singleton.
     */
    private static boolean allowToCharge(int amount) {
        // A zero amount never reaches the limits check, so it passes whatever the config says.
        if (amount != 0) {
            String show_model = TrackSdkConfig.getInstance().get("limit_allow_charge");
            // Exact string "1" only; a missing key or any other value falls through to the limit
            // check.
            if ("1".equals(show_model)) {
                return true;
            }
            return LimitUtils.getInstance().allowToCharge(amount);
        }
        return true;
    }

    /**
     * Adds the amount to the monthly total held by the limits singleton. In this class only the
     * simulated branch of launchPay calls it.
     */
    public void purchaseSuccess(int amount) {
        // Zero is skipped, so the limits singleton is never asked to add nothing.
        if (amount != 0) {
            LimitUtils.getInstance().updateMothTotalMoney(amount);
        }
    }

    @Override
    public void showFloatView() {
        userCenter.showFloatView();
    }

    @Override
    public void hiddenFloatView() {
        userCenter.hiddenFloatView();
    }

    @Override
    public void startUserCenter() {
        userCenter.startUserCenter();
    }

    /**
     * Posts event -10 with no payload; whoever listens on the bus handles the exit.
     */
    @Override
    public void dispayExit() {
        LogUtils.d("UnityCallImpl--dispayExit");
        EventBus.getInstance().postEvent(-10);
    }

    /**
     * Both values go to the user center unchanged.
     */
    @Override
    public void setLogFileEnable(boolean enable, int level) {
        userCenter.setLogFileEnable(enable, level);
    }

    /**
     * Numeric form: times and score are passed as long values.
     */
    @Override
    public void o7AddEvent(String eventCode, String eventName, String company,
                           String account, long chatDate, long chatStartTime,
                           String chatMessage, long assessmentScore,
                           String evaluation, boolean isUrgentType) {
        mO7SdkImpl.addEvent(eventCode, eventName, company, account, chatDate,
                chatStartTime, chatMessage, assessmentScore, evaluation, isUrgentType);
    }

    /**
     * String form of o7AddEvent. Empty or null strings become null and others are parsed as long,
     * so "" gives null and "1700" gives 1700. Text that is not a number throws
     * NumberFormatException out of this method.
     */
    @Override
    public void o7AddEventPoint(String eventCode, String eventName, String company,
                                String account, String chatDate, String chatStartTime,
                                String chatMessage, String assessmentScore,
                                String evaluation, boolean isUrgentType) {
        mO7SdkImpl.addEvent(eventCode, eventName, company, account,
                TextUtils.isEmpty(chatDate) ? null : Long.valueOf(chatDate),
                TextUtils.isEmpty(chatStartTime) ? null : Long.valueOf(chatStartTime),
                chatMessage,
                TextUtils.isEmpty(assessmentScore) ? null : Long.valueOf(assessmentScore),
                evaluation, isUrgentType);
    }

    @Override
    public String getO7Message() {
        return ((MainActivity) activity).getO7Message();
    }

    @Override
    public void setRemainingTimeListener() {
        ((MainActivity) activity).setRemainingTimeCallback();
    }

    @Override
    public void showRemainTimeView(int viewType) {
        LimitUtils.getInstance().showRemainTimeView(viewType);
    }

    @Override
    public void setRealNameSuccessListener() {
        ((MainActivity) activity).setRealNameSuccessListener();
    }

    public void cancelAccountData() {
        ((MainActivity) activity).cancelAccountData();
    }

    /**
     * Opens the system settings page for this app, where the user can change its permissions.
     */
    public void setPermissionsManagement() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme plus the package name points the settings screen at this app.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Started from an activity, so the new-task flag that a non-activity context would need is
        // not required.
        activity.startActivity(intent);
    }

    /**
     * The path is passed to the privacy SDK unchanged, with the stored activity as host.
     */
    public void showPrivacyAgreement(String path) {
        JkPrivacyAgreementSDK.showPrivacyAgreement(activity, path);
    }

    @Override
    public void getABTestVersion() {
        LogUtils.d("UnityCallImpl--getABTestVersion");
        userCenter.getABTestVersion();
    }

    @Override
    public void requestPermission(String permission) {
        ((MainActivity) activity).requestPermission(permission);
    }

    /**
     * Returns the activity's answer as a string, not a boolean.
     */
    @Override
    public String checkPermissionGranted(String permission) {
        return ((MainActivity) activity).checkPermissionGranted(permission);
    }

    /**
     * Calls a static toPay on Initialization through reflection with thirteen arguments. Every
     * failure is caught and logged, so the caller gets no signal that the payment did not start.
     */
    public void toPay(String productSku, String orderCpoOrderid, String gameExtend,
                      int amount, String currencyCode, int serverId, String roleId,
                      String accessToken, String roleName, int roleCreateTime, int roleLevel,
                      int vipLevel, String payUrl) {
        LogUtils.i("UnityCallImpl--toPay");
        try {
            // getDeclaredMethod needs the exact parameter types, including primitive int for the
            // four numeric values; any mismatch raises NoSuchMethodException.
            Method method = Initialization.class.getDeclaredMethod("toPay", String.class, String.class,
                    String.class, int.class, String.class, int.class, String.class, String.class,
                    String.class, int.class, int.class, int.class, String.class);
            // A null receiver works only for a static method; the ints are boxed on the way in and
            // unboxed by invoke.
            method.invoke(null, productSku, orderCpoOrderid, gameExtend, amount,
                    currencyCode, serverId, roleId, accessToken, roleName,
                    roleCreateTime, roleLevel, vipLevel, payUrl);
        } catch (Exception e) {
            // The error goes to standard error and to the log under the tag "UNITYCALL"; nothing
            // is rethrown.
            e.printStackTrace();
            Log.e("UNITYCALL", "toPay error : ", e);
        }
    }

    /**
     * Looks the class up by name at run time, so no compile-time reference to it exists. When the
     * class is not on the classpath, the ClassNotFoundException is caught and logged, and the call
     * does nothing.
     */
    public void oppoLeisure() {
        LogUtils.i("UnityCallImpl--oppoLeisure");
        try {
            Class gameCenterClass = Class.forName("com.nearme.game.sdk.GameCenterSDK");
            // The static getInstance is invoked with a null receiver to get the instance the next
            // call needs.
            Method getInstance = gameCenterClass.getDeclaredMethod("getInstance");
            Object object = getInstance.invoke(null);
            Method oppo = gameCenterClass.getDeclaredMethod("jumpLeisureSubject");
            // jumpLeisureSubject takes no arguments and runs on the instance fetched above.
            oppo.invoke(object);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("UNITYCALL", "oppoLeisure error : ", e);
        }
    }

    /**
     * Builds the customer-service configuration. Role fields are filled only when the activity
     * holds a non-empty access token, while the app id, key, platform id and UI choice are always
     * set.
     */
    @Override
    public void setConfig(String userId, String nickName, int serverId) {
        LogUtils.d("UnityCallImpl--setConfig");
        CssParameter css = new CssParameter();
        // An empty or null token leaves roleId, roleName and serverId unset, so the arguments
        // passed in are ignored.
        if (!TextUtils.isEmpty(((MainActivity) activity).getAccessToken())) {
            css.setAccessToken(((MainActivity) activity).getAccessToken());
            css.setRoleId(userId);
            css.setRoleName(nickName);
            css.setServerId(serverId);
        }
        // Values come straight from the tracking config; missing keys become null here.
        css.setAppId(TrackSdkConfig.getInstance().get("app_id"));
        css.setAppKey(TrackSdkConfig.getInstance().get("app_key"));
        css.setPlatformId(TrackSdkConfig.getInstance().get("platform_id"));
        css.setUseJKCssUI(isUseJKCssUI());

        // The activity and the finished parameters go to the customer-service singleton together.
        CssImpl.getInstance().setConfig(activity, css);
    }

    @Override
    public void openCustomService() {
        LogUtils.d("UnityCallImpl--openCustomService");
        // Shows the customer-service screen with the configuration already set through setConfig.
        CssImpl.getInstance().showCss(activity);
    }

    /**
     * True unless the config value is exactly "0". A missing key gives true, "0" gives false, and
     * "1" gives true.
     */
    private boolean isUseJKCssUI() {
        String isUseJKCssUI = TrackSdkConfig.getInstance().get("is_use_jk_css_ui");
        LogUtils.d("UnityCallImpl--isUseJKCssUI:" + isUseJKCssUI);
        return !"0".equals(isUseJKCssUI);
    }

    @Override
    public void addCustomServiceListener() {
        LogUtils.d("UnityCallImpl--addCustomServiceListener");
        ((MainActivity) activity).addCustomServiceListener();
    }

    @Override
    public void addPushMessageListener() {
        LogUtils.d("UnityCallImpl--addPushMessageListener");
        ((MainActivity) activity).addPushMessageListener();
    }

    @Override
    public void getFaqTypeList() {
        LogUtils.d("UnityCallImpl--getFaqTypeList");
        CssImpl.getInstance().getFaqTypeList();
    }

    @Override
    public void faqSearchById(int id, int page, int size) {
        LogUtils.d("UnityCallImpl--faqSearchById");
        CssImpl.getInstance().faqSearchById(id, page, size);
    }

    @Override
    public void faqSearchByContent(String content, int page, int size) {
        LogUtils.d("UnityCallImpl--faqSearchByContent");
        CssImpl.getInstance().faqSearchByContent(content, page, size);
    }

    /**
     * Case-insensitive match against the two enum names, so "useful" counts as USEFUL. Any other
     * text, such as "Useful " with a trailing space, does nothing. The selector must not be null,
     * since it is upper-cased first.
     */
    @Override
    public void faqEvaluate(int id, String selector) {
        LogUtils.d("UnityCallImpl--faqEvaluate");
        if (selector.toUpperCase().equals(ICustomServiceListener.FaqEvaluation.USEFUL.toString().toUpperCase())) {
            CssImpl.getInstance().faqEvaluate(id, ICustomServiceListener.FaqEvaluation.USEFUL);
        } else if (selector.toUpperCase().equals(ICustomServiceListener.FaqEvaluation.USELESS.toString().toUpperCase())) {
            CssImpl.getInstance().faqEvaluate(id, ICustomServiceListener.FaqEvaluation.USELESS);
        }
    }

    /**
     * The album is opened on the UI thread, so the call may complete after this method returns.
     */
    @Override
    public void openAlbum() {
        LogUtils.d("UnityCallImpl--openAlbum");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CssImpl.getInstance().openAlbum(activity);
            }
        });
    }

    @Override
    public void deleteAlbumWithFile(String fileName) {
        LogUtils.d("UnityCallImpl--deleteAlbumWithFile");
        CssImpl.getInstance().deleteAlbumWithFile(fileName);
    }

    /**
     * Both helper results go to the ticket call as they are, including null when a value matches
     * no enum constant.
     */
    @Override
    public void createTicket(int type, String topic, String contactType, String contactWay) {
        LogUtils.d("UnityCallImpl--createTicket");
        CssImpl.getInstance().createTicket(getTicketType(type), topic, getContactType(contactType), contactWay);
    }

    /**
     * Compares upper-cased forms, so "email" maps to EMAIL. Text matching none of the five
     * constants gives null, and a null contactType throws NullPointerException.
     */
    private ICustomServiceListener.ContactType getContactType(String contactType) {
        if (ICustomServiceListener.ContactType.CELLPHONE.toString().toUpperCase().equals(contactType.toUpperCase())) {
            return ICustomServiceListener.ContactType.CELLPHONE;
        } else if (ICustomServiceListener.ContactType.EMAIL.toString().toUpperCase().equals(contactType.toUpperCase())) {
            return ICustomServiceListener.ContactType.EMAIL;
        } else if (ICustomServiceListener.ContactType.FACEBOOK.toString().toUpperCase().equals(contactType.toUpperCase())) {
            return ICustomServiceListener.ContactType.FACEBOOK;
        } else if (ICustomServiceListener.ContactType.GOOGLE.toString().toUpperCase().equals(contactType.toUpperCase())) {
            return ICustomServiceListener.ContactType.GOOGLE;
        } else if (ICustomServiceListener.ContactType.TWITTER.toString().toUpperCase().equals(contactType.toUpperCase())) {
            return ICustomServiceListener.ContactType.TWITTER;
        } else {
            return null;
        }

    }

    /**
     * Matches the int against each constant's getType() value in turn; an unmatched number gives
     * null.
     */
    private ICustomServiceListener.TicketType getTicketType(int type) {
        if (type == ICustomServiceListener.TicketType.PAYMENT.getType()) {
            return ICustomServiceListener.TicketType.PAYMENT;
        } else if (type == ICustomServiceListener.TicketType.GAME.getType()) {
            return ICustomServiceListener.TicketType.GAME;
        } else if (type == ICustomServiceListener.TicketType.BUG.getType()) {
            return ICustomServiceListener.TicketType.BUG;
        } else if (type == ICustomServiceListener.TicketType.REPORT.getType()) {
            return ICustomServiceListener.TicketType.REPORT;
        } else {
            return null;
        }

    }

    /**
     * Page and size go to the customer-service singleton as given, with no range check here.
     */
    @Override
    public void getTicketList(int page, int size) {
        LogUtils.d("UnityCallImpl--getTicketList");
        CssImpl.getInstance().getTicketList(page, size);
    }

    @Override
    public void getTicketMsgList(int ticketId, int page, int size) {
        LogUtils.d("UnityCallImpl--getTicketMsgList");
        CssImpl.getInstance().getTicketMsgList(ticketId, page, size);
    }

    /**
     * Reply text is passed unchanged with its ticket id.
     */
    @Override
    public void ticketReply(int ticketId, String content) {
        LogUtils.d("UnityCallImpl--ticketReply");
        CssImpl.getInstance().ticketReply(ticketId, content);
    }
}
