/*
 * Adapts the Xiaomi game center SDK to the shared CommonPurchase billing flow. The constructor
 * reads app credentials and the pay mode from PlatformConfig, and initSdk registers a fallback
 * login listener with Initialization whose success puts the manager into anonymous mode. login()
 * runs the Xiaomi login, stores the account in the static sUserInfo, posts it on the EventBus and
 * reports the real-name age. Orders arrive as event 1106 and are paid through payXiaomi; while
 * anonymous, an order or a real-name request is parked and resumed when event 1105 arrives. Event
 * -10 runs exit(), which shows either a custom exit dialog or the Xiaomi exit flow.
 */
package com.braletor.bill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.braletor.bill.utils.RealNameVerifyUtils;
import com.braletor.bill.vi.CustomDialog;
import com.braletor.bill.vi.ExitView;
import com.braletor.bill.vi.XiaomiRealNameNotifyDialog;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.VerificationInfoListener;
import com.braletor.lib_billing.common.bean.Order;
import com.braletor.lib_billing.common.bean.UserInfo;
import com.braletor.lib_billing.common.config.PlatformConfig;
import com.braletor.lib_billing.common.util.DPUtils;
import com.braletor.lib_billing.common.util.DateUtils;
import com.braletor.lib_billing.common.util.EmptyUtils;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.jkjoy.Initialization;
import com.jkjoy.LoginListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiPurchaseManager extends CommonPurchase {
    /**
     * Filled by the constructor and read by the static real-name lookups, so they stay empty until
     * an instance has been created.
     */
    private static String APP_ID = "";
    private static String APP_KEY = "";
    private static String APP_SECRET = "";
    /**
     * Static so getVerifyInfoCommon can use it without an instance; it is set only on a successful
     * Xiaomi login and is null before that.
     */
    private static UserInfo sUserInfo;// 当前用户
    /**
     * An order parked while anonymous; it is cleared either when login fails (pay failure
     * reported) or when event 1105 resumes it.
     */
    private Order mOrder;
    private CustomDialog mExitDialog;
    private ExitView mExitView;
    /**
     * Static flag set true only by Xiaomi login result 0; startVerifyActivity needs it to show the
     * real-name notice.
     */
    public static boolean isLogin = false;

    public XiaomiPurchaseManager() {
        super();
        LogUtils.d("XiaomiPurchaseManager");
        try {
            APP_ID = PlatformConfig.getInstance().get("xiaomi_app_id");
            APP_KEY = PlatformConfig.getInstance().get("xiaomi_app_key");
            APP_SECRET = PlatformConfig.getInstance().get("xiaomi_app_secret");
            String payType=PlatformConfig.getInstance().get("amount_pay_type");
            // Only the exact value "0" switches createMiBuyInfo to product-code mode; a missing
            // key or any other value keeps amount mode. Field initializers run before this body,
            // so the later declaration of useAmountPayType with true does not undo this. A config
            // exception is printed and leaves the defaults.
            if (!TextUtils.isEmpty(payType) && "0".equals(payType)){
                useAmountPayType = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getPermissions returns this empty array.
     */
    private String[] permissions = new String[]{};

    @Override
    public void initSdk(final Activity activity) {
        super.initSdk(activity);
        LogUtils.d("XiaomiPurchaseManager--initSdk");

        if (activity == null) {
            return;
        }

            // Calls onUserAgreed on the Xiaomi SDK before the fallback listener is registered; a
            // null activity returns earlier, so neither step runs.
            MiCommplatform.getInstance().onUserAgreed(activity);
            Initialization.setLoginListener(new LoginListener() {
                @Override
                public void onLoginSuccess(String s, String token, int type, String nickname, String ext) {
                    LogUtils.i(getClass().getName() + " jinke login success");
                    if (mLoginListener == null) {
                        LogUtils.i(getClass().getName() + " billstartup login listener is null");
                        return;
                    }
                    // Set only when mLoginListener exists. From here payXiaomi,
                    // getVerificationInfo, startVerifyActivity and exit take their anonymous
                    // branches until event 1105 clears the flag. The last argument passed on is
                    // empty.
                    isAnonymousMode = true;
                    mLoginListener.loginSuccess(s, token, type, nickname, ext, "");

                }

                @Override
                public void onLogoutSuccess() {
                    LogUtils.i(getClass().getName() + " jinke logout success");

                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.i(getClass().getName() + " jinke login error:" + i + " " + s);
                    // Errors reach platformListener with only the message; the numeric code is
                    // just logged.
                    platformListener.onLoginError(s);
                }
            });

    }

    @Override
    public void login() {
        super.login();
        LogUtils.d("XiaomiPurchaseManager--login");
        if (mActivity == null) {
            return;
        }
        MiCommplatform.getInstance().miLogin(mActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int result, MiAccountInfo info) {
                // Every non-zero result clears isLogin and goes to onLoginFail with the result
                // code in the message; only the log text differs between -12, -102, -18006 and the
                // default case.
                switch (result) {
                    case -12:
                        isLogin = false;
                        LogUtils.i("MI_XIAOMI_GAMECENTER_ERROR_CANCEL");
                        onLoginFail(getLoginMessage("", "", "", result, "login fail"));
                        break;
                    case 0:
                        LogUtils.i("MI_XIAOMI_GAMECENTER_SUCCESS");
                        isLogin = true;
                        long uid = info.getUid();
                        String sessionId = info.getSessionId();
                        String nickName = info.getNikename();

                        // A new UserInfo replaces any earlier one. The session id is kept as the
                        // token and the uid as the open id, and both real-name lookups send these
                        // two values.
                        sUserInfo = new UserInfo();
                        sUserInfo.setToken(sessionId);
                        sUserInfo.setOpenId(uid + "");
                        sUserInfo.setAccountType(11);
                        // The extra string holds uid, sessionId and nickname as JSON and is reused
                        // in the event payload below.
                        String extStr = new JsonUtils().toJson("uid", uid).toJson("sessionId", sessionId).toJson("nickname", nickName).toString();
                        sUserInfo.setExtraStr(extStr);
                        //尝试上报实名年龄
                        sendVerifyAgeEvent();

                        // The login payload is posted as event 1100 with the JSON text under
                        // third_login_message. A JSONException skips the post, but the case still
                        // ends as a success.
                        JSONObject thirdLoginObj = new JSONObject();
                        try {
                            thirdLoginObj.put("extra_str", extStr);
                            thirdLoginObj.put("account_type", 11);
                            Map<String, Object> loginMap = new HashMap<String, Object>();
                            loginMap.put("third_login_message", thirdLoginObj.toString());
                            EventBus.getInstance().postEvent(1100, loginMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case -102:
                        isLogin = false;
                        LogUtils.i("MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
                        onLoginFail(getLoginMessage("", "", "", result, "login fail"));
                        break;
                    case -18006:
                        isLogin = false;
                        LogUtils.i("MI_XIAOMI_GAMECENTER_ERROR_ACTION_EXECUTED");
                        onLoginFail(getLoginMessage("", "", "", result, "login fail"));
                        break;
                    default:
                        isLogin = false;
                        LogUtils.i("default MI_XIAOMI_GAMECENTER_ERROR_LOGIN_FAIL");
                        onLoginFail(getLoginMessage("", "", "", result, "login fail"));
                        break;
                }
            }
        });
    }

    private boolean isAnonymousMode = false;

    /**
     * The order of checks matters: a pending real-name request wins over a parked order, and only
     * with neither does the fallback login screen open. When shouldJinkeLoginOnPlatformFail is
     * false none of this runs, and the failure goes to platformListener if it is set.
     */
    private void onLoginFail(String loginMessage) {
        if (!shouldJinkeLoginOnPlatformFail()) {
            if (platformListener != null) platformListener.onLoginError(loginMessage);
            return;
        }

        if (verifyingRealName) {
            verifyingRealName = false;
            LogUtils.i(getClass().getName() + " verify real name  login fail");

            if (mVerifyListener != null) {
                mVerifyListener.verificationFail("not login", -1);
            } else {
                LogUtils.i(getClass().getName() + " verification listener is null");
            }

            return;
        }

        if (mOrder != null) {
            LogUtils.i(getClass().getName() + " paying  login fail");
            if (mPayListener != null) {
                // The parked order is failed with code -168 and dropped, so a later login will not
                // pay it.
                mPayListener.payFail(getPayMessage(mOrder.getIapId(), mOrder.getOrderId(), -168, "购买失败", mOrder.getCpOrderId()));
            }
            mOrder = null;
            return;
        }

        LogUtils.i(getClass().getName() + " login fail: goto anonymous login");
        Initialization.showLogin(mActivity);
    }

    @Override
    public void logout() {
        super.logout();
        LogUtils.d("XiaomiPurchaseManager--logout");
        if (platformListener != null) {
            // Logout only reports success to platformListener; no Xiaomi SDK call is made here.
            platformListener.onLogoutSuccess();
        }
    }

    @Override
    public void buy(String iapId, String orderId, String productName,
                    int realCurrencyAmount, String cpUserInfo, int lb_rate,
                    String currency, String currency_symbol, String cp_callbackurl,
                    int cp_order_id_length, int order_type, String area) {
        Log.d("LogUtils", "XiaomiPurchaseManager--buy  " + realCurrencyAmount);
        // Integer division drops the last two digits before the common flow sees the amount: 1999
        // becomes 19 * 100 = 1900, and anything below 100 becomes 0.
        super.buy(iapId, orderId, productName, realCurrencyAmount / 100 * 100, cpUserInfo, lb_rate, currency, currency_symbol, cp_callbackurl,
                cp_order_id_length, order_type, area);

    }

    @Override
    public void buy(String buyInfo) {
        LogUtils.d("XiaomiPurchaseManager--buy--string");
        try {
            JSONObject buyInfoObj = new JSONObject(buyInfo);
            JSONObject infoNew = new JSONObject(buyInfoObj.optString("orderInfo"));
            // The same rounding is applied to real_currency_amount inside orderInfo, and a missing
            // amount reads as 0 through optInt. If orderInfo is missing or parsing fails, the
            // JSONException leaves the original string unchanged.
            infoNew.put("real_currency_amount", infoNew.optInt("real_currency_amount") / 100 * 100);
            buyInfoObj.put("orderInfo", new JSONObject(infoNew.toString()));
            buyInfo = buyInfoObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.buy(buyInfo);
    }

    protected void payXiaomi(Order order) {
        LogUtils.d(getClass().getName() + "--pay  " + isAnonymousMode);
        // Anonymous players cannot pay through Xiaomi: the order is parked in mOrder, a toast asks
        // them to log in, and event 1105 after login calls this again when
        // shouldJinkeLoginOnPlatformFail holds.
        if (isAnonymousMode) {
            mOrder = order;
            Toast.makeText(mActivity, "请先登陆", Toast.LENGTH_SHORT).show();
            login();
            return;
        }

        // The success case reads mOrderId and posts it as jk_order_id with event 1104.
        mOrderId = order.orderId;
        LogUtils.d("XiaomiPurchaseManager--pay：" + order.toString());
        MiBuyInfo miBuyInfo = createMiBuyInfo(order);
        try {
            MiCommplatform.getInstance().miUniPay(mActivity, miBuyInfo,
                    new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            // Only result 0 goes to the event bus. Cancel, fail and paying go to
                            // mPayListener with the SDK code, while any other code is reported as
                            // a failure with code 3.
                            switch (code) {
                                case 0:
                                    LogUtils.d("XiaomiPurchaseManager--pay success");
                                    Map<String, Object> dataMap = new HashMap<String, Object>();
                                    dataMap.put("jk_order_id", mOrderId);
                                    EventBus.getInstance().postEvent(1104, dataMap);
                                    break;
                                case -18004:
                                    LogUtils.d("XiaomiPurchaseManager--pay cancel");
                                    if (!EmptyUtils.checkObject(mPayListener) && order != null) {
                                        mPayListener.payCancel(getPayMessage(order.iapId, order.orderId, code, "支付取消", order.getCpOrderId()));
                                    }
                                    break;
                                case -18003:
                                    LogUtils.d("XiaomiPurchaseManager--pay fail");
                                    if (mPayListener != null && order != null) {
                                        mPayListener.payFail(getPayMessage(order.iapId, order.orderId, code, "支付失败", order.getCpOrderId()));
                                    }
                                    break;
                                case -18006:
                                    LogUtils.d("XiaomiPurchaseManager--paying");
                                    if (!EmptyUtils.checkObject(mPayListener)) {
                                        mPayListener.paying(getPayMessage(order.iapId, order.orderId, code, "正在支付", order.getCpOrderId()));

                                    }
                                    break;
                                default:
                                    LogUtils.d("XiaomiPurchaseManager--pay fail");
                                    if (mPayListener != null && order != null) {
                                        mPayListener.payFail(getPayMessage(order.iapId, order.orderId, 3, "支付失败", order.getCpOrderId()));
                                    }
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception from miUniPay is only logged; no listener is told.
            LogUtils.e("XiaomiPurchaseManager--pay fail : " + e.getMessage());
            e.printStackTrace();
        }

    }

    private boolean useAmountPayType = true;//使用金额付费

    private MiBuyInfo createMiBuyInfo(Order order) {
        LogUtils.d("XiaomiPurchaseManager--createMiBuyInfo");
        MiBuyInfo miBuyInfo = new MiBuyInfo();


        //把order_id填到miBuyInfo里作为CP订单号
        miBuyInfo.setCpOrderId(order.getOrderId());
        // cpOrderId is set in both modes. Amount mode also sends the order id as user info and the
        // amount divided by 100, so 1900 gives 19. Product mode sends iapId with count 1.
        if (useAmountPayType) {
            miBuyInfo.setCpUserInfo(order.getOrderId() + "");
            miBuyInfo.setAmount(order.getRealCurrencyAmount() / 100);
            Bundle bundle = new Bundle();
        } else {
            miBuyInfo.setProductCode(order.iapId);
            miBuyInfo.setCount(1);
        }

        return miBuyInfo;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // The parent handles the event first. The cases below add platform handling, and other ids
        // get nothing more.
        super.onEvent(eventId, data);

        switch (eventId) {
            case -10:
                LogUtils.d("XiaomiPurchaseManager--onKeyDown");
                exit();
                break;
            case 1105:
                // After a platform login, a pending real-name request and any parked order are
                // resumed before the data type is checked. A non-String payload still resumes them.
                isAnonymousMode = false;
                if (verifyingRealName) {
                    verifyingRealName = false;
                    startVerifyActivity(mVerifyListener);
                }
                // mOrder is cleared before paying so the order is not resumed twice.
                // isAnonymousMode was cleared above, so payXiaomi goes straight to the Xiaomi
                // payment.
                if (shouldJinkeLoginOnPlatformFail() && mOrder != null) {
                    LogUtils.i(getClass().getName() + " paying  continue pay");
                    Order order = mOrder;
                    mOrder = null;
                    payXiaomi(order);
                }
                if (!(data instanceof String)) {
                    return;
                }
                LogUtils.d("XiaomiPurchaseManager--THIRD_LOGIN_SUCCESS === ");
                break;
            case 1106:
                if (!(data instanceof String)) {
                    return;
                }
                LogUtils.d("XiaomiPurchaseManager--THIRD_CREATE_ORDER_SUCCESS === ");
                // The order JSON string from event 1106 becomes an Order and is paid; non-String
                // data is ignored.
                Order order = JsonUtils.fromJson(data.toString(), Order.class);
                payXiaomi(order);
                break;
            case 1012:
                LogUtils.d(getClass().getName() + " game role info: ");
                handleRoleInfo(String.valueOf(data));
                break;
        }
    }

    private void exit() {
        LogUtils.d("XiaomiPurchaseManager--exit");
        // Anonymous players get the custom exit view; logged-in players get the Xiaomi exit flow,
        // where only code 10001 ends the process.
        if (isAnonymousMode) {
            //匿名登陆
            mExitView = new ExitView(mActivity);
            mExitView.setExitCallback(new ExitView.ExitCallback() {
                @Override
                public void exit(int type) {//0切换账号  1退出游戏
                    // Type 1 sends the home intent and kills the process, and type 0 logs out.
                    // When the process survives, the dialog is dismissed and set to null so the
                    // next exit() builds a fresh one.
                    if (type == 1) {
                        //回到桌面并结束进程
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (mActivity != null) mActivity.startActivity(intent);
                        Process.killProcess(Process.myPid());
                    } else if (type == 0) {
                        logout();
                    }
                    mExitDialog.dismiss();
                    mExitDialog = null;
                }
            });

            // A new ExitView is made on every call, but a dialog is built around it only when none
            // exists; its size is 314 by 180 dp converted to pixels.
            if (mExitDialog == null) {
                mExitDialog = new CustomDialog(mActivity);
                mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mExitDialog.setCancelable(false);
                mExitDialog.setCanceledOnTouchOutside(false);
                //圆角值
                mExitDialog.setRadius(0);
                mExitDialog.setContentView(mExitView, new ViewGroup.LayoutParams(DPUtils.dip2px(mActivity, 314), DPUtils.dip2px(mActivity, 180)));
            }


            if (!mExitDialog.isShowing()) {
                mExitDialog.show();
            }
        } else {
            MiCommplatform.getInstance().miAppExit(mActivity, new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        Process.killProcess(Process.myPid());
                    }
                }
            });
        }

    }

    private void handleRoleInfo(String data) {
        try {
            // Only a parse failure or a missing integer event_id has an effect here: it is logged
            // under the UNITYCALL tag.
            new JSONObject(data).getInt("event_id");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("UNITYCALL", getClass().getName() + " role info error", e);
        }

    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 是否支持实名推送
     */
    @Override
    public boolean isSupportPushVerify() {
        return true;
    }

    /**
     * 是否支持实名功能
     */
    @Override
    public boolean isSupportRealName() {
        return true;
    }

    /**
     * 获取实名/防沉迷信息 (可单独使用，用户自己传listener)
     * 未登录时以 -1 回调失败
     */
    @Override
    public void getVerificationInfo(VerificationInfoListener listener) {
        LogUtils.i(getClass().getName() + " getVerificationInfo");
        // Anonymous mode fails at once with -1. Otherwise the static lookup runs, which also fails
        // with -1 if no Xiaomi login has stored sUserInfo.
        if (isAnonymousMode) {
            LogUtils.i(getClass().getName() + " login first");
            listener.verificationFail("not login", -1);
            return;
        }
        getVerifyInfoCommon(listener);
    }

    /**
     * Held for a real-name request made while anonymous; onLoginFail and event 1105 read it.
     */
    private VerificationInfoListener mVerifyListener;
    /**
     * True while a real-name request waits for login; whichever of onLoginFail or event 1105 comes
     * first clears it.
     */
    private boolean verifyingRealName = false;

    /**
     * 跳转实名验证界面
     */
    @Override
    public void startVerifyActivity(VerificationInfoListener listener) {
        LogUtils.i(getClass().getName() + " startVerifyActivity");
        // In anonymous mode the listener is stored: a failed login answers it through
        // onLoginFail, a successful one (event 1105) starts this again. A player logged in to
        // Xiaomi gets the real-name notice.
        if (isAnonymousMode) {
            LogUtils.i(getClass().getName() + " login first");
            verifyingRealName = true;
            mVerifyListener = listener;
            Toast.makeText(mActivity, "请登陆以提供实名信息", Toast.LENGTH_SHORT).show();
            login();
        } else if (isLogin) {
            XiaomiRealNameNotifyDialog.start(mActivity, listener);
        }
    }

    /**
     * Static, so it reads the APP_ID and APP_SECRET statics filled by the constructor. The
     * listener gets the age, or -1 for not logged in or no real name.
     */
    public static void getVerifyInfoCommon(final VerificationInfoListener listener) {
        LogUtils.i("XiaomiPurchaseManager--getVerificationInfo");
        if (sUserInfo == null) {
            LogUtils.i("XiaomiPurchaseManager--getVerificationInfo: sUserInfo is null");
            listener.verificationFail("not login", -1);
            return;
        }

        RealNameVerifyUtils.getRealNameInfo(APP_ID, sUserInfo.getToken(), sUserInfo.getOpenId(), APP_SECRET, new RealNameVerifyUtils.RealNameVerifyCallback() {
            @Override
            public void hasRealName(int age) {
                listener.verificationSuccess(age);
            }

            @Override
            public void notRealName() {
                listener.verificationFail("not real name", -1);
            }
        });

    }

    /**
     * Runs right after a Xiaomi login. With a real name it sends custom event 190 carrying the age
     * as a string and a birthday derived from it; otherwise it does nothing.
     */
    private void sendVerifyAgeEvent() {
        if (sUserInfo == null) {
            LogUtils.i("XiaomiPurchaseManager--getVerificationInfo: sUserInfo is null");
            return;
        }

        RealNameVerifyUtils.getRealNameInfo(APP_ID, sUserInfo.getToken(), sUserInfo.getOpenId(), APP_SECRET, new RealNameVerifyUtils.RealNameVerifyCallback() {
            @Override
            public void hasRealName(int age) {
                JSONObject eventJson = new JSONObject();
                try {
                    eventJson.put("age", String.valueOf(age));
                    eventJson.put("birthday", DateUtils.getBirthday(age));
                    Initialization.customizeEvent(190, eventJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notRealName() {
            }
        });

    }
}
