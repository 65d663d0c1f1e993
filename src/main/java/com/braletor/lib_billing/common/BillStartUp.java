/*
 * A static facade over at most one billing channel object. init looks up the channel class by its
 * configured name, sets the capability flags, hands over the listeners stored earlier and starts
 * the channel SDK. All state is static and shared, and the setters may run before or after init,
 * since init applies the stored listeners again. Each forwarding call checks for a channel first,
 * so with none, login, logout and buy do nothing and the verification calls fail at once.
 */
package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.config.PlatformConfig;

/**
 * Entry of the billing library. init loads the channel class com.braletor.bill.<name>, where
 * name is the setting lib_billing_reflex_class_name; without one the game uses the user center
 * alone (isJinke). The other calls are forwarded to the channel.
 */
public class BillStartUp {
    /**
     * Set again on each init, so it reflects the latest lookup; like the other flags it is false
     * before init runs.
     */
    public static boolean isJinke = false;
    /**
     * The user center can log out; a channel login (Xiaomi) has no logout of its own.
     */
    public static boolean isCanLogout = false;
    public static boolean isSupportPushVerify = false;
    public static boolean isSupportRealName = false;

    /**
     * Null before init and after a failed lookup; every forwarding method checks it first.
     */
    private static CommonPurchase sPurchase;
    /**
     * Kept here even without a channel so that init can hand them to whichever channel it loads
     * next.
     */
    private static CommonPurchase.BillLoginListener sLoginListener;
    private static CommonPurchase.PlatformListener sPlatformListener;
    private static CommonPurchase.PayListener sPayListener;

    public static void init(Activity activity) {
        String className = PlatformConfig.getInstance().get("lib_billing_reflex_class_name");
        LogUtils.d("BillStartUp--init " + className);
        // A new host activity (a restart) brings a new channel; the old one stops hearing events.
        if (sPurchase != null) EventBus.getInstance().unregister(sPurchase);
        try {
            // Any failure is caught and leaves no channel: no class by that name, no public no-arg
            // constructor, or a class that is not a CommonPurchase.
            sPurchase = (CommonPurchase) Class.forName("com.braletor.bill." + className).newInstance();
        } catch (Exception e) {
            LogUtils.e("BillStartUp--no billing channel " + className + ": " + e);
            sPurchase = null;
        }
        isJinke = sPurchase == null;
        isCanLogout = isJinke;
        // The && short-circuits, so the capability queries never run when sPurchase is null.
        isSupportPushVerify = !isJinke && sPurchase.isSupportPushVerify();
        isSupportRealName = !isJinke && sPurchase.isSupportRealName();
        if (isJinke) {
            return;
        }
        // The listeners go onto the channel before initSdk, so callbacks fired during SDK start-up
        // already find them.
        setLoginListener(sLoginListener);
        setPlatformListener(sPlatformListener);
        setPayListener(sPayListener);
        sPurchase.initSdk(activity);
    }

    public static void setLoginListener(CommonPurchase.BillLoginListener listener) {
        sLoginListener = listener;
        // Stored and applied at once; a later init applies the stored value to the new channel.
        if (sPurchase != null) sPurchase.mLoginListener = listener;
    }

    public static void setPlatformListener(CommonPurchase.PlatformListener listener) {
        sPlatformListener = listener;
        if (sPurchase != null) sPurchase.platformListener = listener;
    }

    public static void setPayListener(CommonPurchase.PayListener listener) {
        sPayListener = listener;
        if (sPurchase != null) sPurchase.mPayListener = listener;
    }

    public static void showLogin() {
        LogUtils.d("BillStartUp--showLogin");
        if (sPurchase != null) sPurchase.login();
    }

    public static void logout() {
        LogUtils.d("BillStartUp--logout");
        if (sPurchase != null) sPurchase.logout();
    }

    /**
     * Only Google Play channels need the account before paying; this channel just logs it.
     */
    public static void initGooglePay(int serverId, String accessToken, int accountType, String accountName, String openId) {
        LogUtils.d("BillStartUp--initGooglePay serverId:" + serverId + " accountType:" + accountType + " openId:" + openId);
    }

    public static void buy(String iapId, String orderId, String productName,
                           int realCurrencyAmount, String cpUserInfo, int lb_rate,
                           String currency, String currency_symbol, String cp_callbackurl,
                           int cp_order_id_length, int order_type, String area) {
        LogUtils.d("BillStartUp--buy " + iapId);
        if (sPurchase != null) {
            sPurchase.buy(iapId, orderId, productName, realCurrencyAmount, cpUserInfo, lb_rate, currency,
                    currency_symbol, cp_callbackurl, cp_order_id_length, order_type, area);
        }
    }

    public static void getVerificationInfo(VerificationInfoListener listener) {
        if (sPurchase == null) {
            // With no channel the listener is told at once, with code -1, instead of never hearing
            // back.
            listener.verificationFail("no billing channel", -1);
            return;
        }
        sPurchase.getVerificationInfo(listener);
    }

    public static void startVerifyActivity(VerificationInfoListener listener) {
        if (sPurchase == null) {
            listener.verificationFail("no billing channel", -1);
            return;
        }
        sPurchase.startVerifyActivity(listener);
    }
}
