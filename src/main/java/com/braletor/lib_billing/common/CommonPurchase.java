package com.braletor.lib_billing.common;

import android.app.Activity;

import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.lib_billing.common.util.JsonUtils;
import com.jkjoy.Initialization;
import com.jkjoy.JkCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of a billing channel. BillStartUp creates the channel by name, hands it the listeners and
 * forwards the game's login, logout, buy and real-name calls; the channel answers through the
 * listeners. Orders are created by the user center; a created order is posted as event 1106.
 */
public abstract class CommonPurchase implements EventBus.OnEventListener {

    /**
     * Not named LoginListener: inside a channel class that name must stay com.jkjoy.LoginListener
     * (an inherited member type would hide the import).
     */
    public interface BillLoginListener {
        void loginSuccess(String openId, String token, int accountType, String nickname, String ext, String thirdInfo);
    }

    public interface PlatformListener {
        void onLoginError(String message);

        void onLogoutSuccess();
    }

    public interface PayListener {
        void payFail(String message);

        void payCancel(String message);

        void paying(String message);
    }

    protected Activity mActivity;
    protected BillLoginListener mLoginListener;
    protected PlatformListener platformListener;
    protected PayListener mPayListener;
    /**
     * The order being paid, reported with the success event 1104.
     */
    protected String mOrderId;

    public void initSdk(Activity activity) {
        LogUtils.d("CommonPurchase--initSdk");
        mActivity = activity;
        EventBus.getInstance().register(this);
    }

    public void login() {
        LogUtils.d("CommonPurchase--login");
    }

    public void logout() {
        LogUtils.d("CommonPurchase--logout");
    }

    public void buy(String iapId, String orderId, String productName,
                    int realCurrencyAmount, String cpUserInfo, int lb_rate,
                    String currency, String currency_symbol, String cp_callbackurl,
                    int cp_order_id_length, int order_type, String area) {
        LogUtils.d("CommonPurchase--buy " + iapId);
        try {
            JSONObject order = new JSONObject();
            order.put("iap_id", iapId);
            order.put("cp_order_id", orderId);
            order.put("product_name", productName);
            order.put("real_currency_amount", realCurrencyAmount);
            order.put("cp_user_info", cpUserInfo);
            order.put("lb_rate", lb_rate);
            order.put("currency", currency);
            order.put("currency_symbol", currency_symbol);
            order.put("cp_callbackurl", cp_callbackurl);
            order.put("cp_order_id_length", cp_order_id_length);
            order.put("order_type", order_type);
            order.put("area", area);
            createOrder(order);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * buyInfo holds the order under "orderInfo" (an object or its JSON text).
     */
    public void buy(String buyInfo) {
        LogUtils.d("CommonPurchase--buy--string");
        try {
            JSONObject buyInfoObj = new JSONObject(buyInfo);
            createOrder(new JSONObject(buyInfoObj.optString("orderInfo")));
        } catch (JSONException e) {
            LogUtils.e("CommonPurchase--buy bad order: " + e.getMessage());
            if (mPayListener != null) {
                mPayListener.payFail(getPayMessage("", "", 3, "订单错误", ""));
            }
        }
    }

    private void createOrder(final JSONObject order) {
        Initialization.createOrder(order.toString(), new JkCallback() {
            @Override
            public void onResult(int code, String message) {
                LogUtils.d("CommonPurchase--createOrder " + code + " " + message);
                if (code == 0) {
                    EventBus.getInstance().postEvent(1106, message);
                } else if (mPayListener != null) {
                    mPayListener.payFail(getPayMessage(order.optString("iap_id"), "", code, message,
                            order.optString("cp_order_id")));
                }
            }
        });
    }

    @Override
    public void onEvent(int eventId, Object data) {
    }

    public abstract String[] getPermissions();

    public abstract boolean isSupportPushVerify();

    public abstract boolean isSupportRealName();

    public abstract void getVerificationInfo(VerificationInfoListener listener);

    public abstract void startVerifyActivity(VerificationInfoListener listener);

    /**
     * Whether a failed channel login falls back to the user center's own (anonymous) login.
     */
    protected boolean shouldJinkeLoginOnPlatformFail() {
        return true;
    }

    /**
     * The one shape of the game's login messages, success and failure alike.
     */
    public static String getLoginMessage(String openId, String token, int accountType, String nickname, String ext,
                                         int code, String msg) {
        return new JsonUtils().toJson("open_id", openId).toJson("access_token", token).toJson("account_type", accountType)
                .toJson("nickname", nickname).toJson("ext", ext).toJson("code", code).toJson("msg", msg).toString();
    }

    public String getLoginMessage(String openId, String token, String nickname, int code, String msg) {
        return getLoginMessage(openId, token, 0, nickname, "", code, msg);
    }

    public String getPayMessage(String iapId, String orderId, int code, String msg, String cpOrderId) {
        return new JsonUtils().toJson("iap_id", iapId).toJson("order_id", orderId).toJson("code", code)
                .toJson("msg", msg).toJson("cp_order_id", cpOrderId).toString();
    }
}
