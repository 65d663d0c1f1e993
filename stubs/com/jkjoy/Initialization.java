/*
 * Stand-in for the maker's user center SDK (com.jkjoy.Initialization): its own login, third-party
 * login, order creation and pay, tracking, sign, share, friend list, real-name check, play time,
 * hot update and AB test config, float view, user center and web dialog. Every answer is made up
 * from the input, its own pay answers unpaid, and every call is logged under the tag
 * "Initialization".
 */
package com.jkjoy;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All state is static and shared across calls. init empties the callbacks registered per kind, so
 * callbacks set before init are lost; answer logs each result and calls the callback for its kind,
 * if one is set. showLogin and loginThirdAccount set the open id that the friend list, the A/B
 * group and the float view read, and idCardVerification stores the age that getRemainingMinutes
 * uses. launchPurchase, which toPay also reaches, creates the order and hands it to the
 * create_order callback if one is set, else answers pay with code 1 and marks it unpaid.
 */
public class Initialization {
    public static final String THIRD_LOGIN = "third_login";
    public static final String CREATE_ORDER = "create_order";
    public static final String PAY = "pay";
    public static final String SIGN = "sign";
    public static final String SHARE = "share";
    public static final String LOADER = "loader";
    public static final String REAL_NAME = "real_name";
    public static final String REMAINING_TIME = "remaining_time";

    private static final String TAG = "Initialization";
    private static final int FAIL = -1;
    private static final int UNPAID = 1;
    /** Daily play time of a minor, in minutes; others get the whole day. */
    private static final int MINOR_MINUTES = 60;

    private static final Map<String, JkCallback> sCallbacks = new HashMap<>();
    private static LoginListener sLoginListener;
    private static String sOpenId;
    private static int sAge = -1;
    private static int sCount;
    private static long sStartTime = System.currentTimeMillis();

    /**
     * A new session: no listeners yet, no account, no real name, play time counted from now.
     */
    public static void init(Activity activity) {
        log("init " + activity.getPackageName());
        sCallbacks.clear();
        sLoginListener = null;
        sOpenId = null;
        sAge = -1;
        sStartTime = System.currentTimeMillis();
    }

    public static void setLoginListener(LoginListener listener) {
        sLoginListener = listener;
    }

    public static void setCallback(String kind, JkCallback callback) {
        sCallbacks.put(kind, callback);
    }

    private static void answer(String kind, int code, String message) {
        log(kind + " -> " + code + " " + message);
        JkCallback callback = sCallbacks.get(kind);
        if (callback != null) {
            callback.onResult(code, message);
        }
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    private static String hex(String s) {
        return Integer.toHexString(String.valueOf(s).hashCode());
    }

    /**
     * Logs in a guest account numbered by this login and the time.
     */
    public static void showLogin(Activity activity) {
        sCount++;
        sOpenId = "guest" + (System.currentTimeMillis() / 1000) + sCount;
        log("showLogin -> " + sOpenId);
        if (sLoginListener != null) {
            sLoginListener.onLoginSuccess(sOpenId, "tk" + hex(sOpenId), 0, "游客" + sCount, "");
        }
    }

    public static void logout() {
        log("logout " + sOpenId);
        sOpenId = null;
        if (sLoginListener != null) {
            sLoginListener.onLogoutSuccess();
        }
    }

    public static void cancelAccountData() {
        log("cancelAccountData " + sOpenId);
        sAge = -1;
        logout();
    }

    public static void customizeEvent(int eventCode, String jsonData) {
        track("customizeEvent", eventCode, jsonData);
    }

    public static void track(String event, Object... values) {
        log("track " + event + " " + Arrays.toString(values));
    }

    /**
     * {"account_type":n,"extra_str":"..."} → an open id and access token made from them.
     */
    public static void loginThirdAccount(String json) {
        try {
            JSONObject in = new JSONObject(json);
            int type = in.getInt("account_type");
            String extra = in.optString("extra_str");
            sOpenId = type + "_" + hex(extra);
            JSONObject out = new JSONObject();
            out.put("access_token", "tk" + hex(sOpenId + sStartTime));
            out.put("open_id", sOpenId);
            out.put("account_type", type);
            answer(THIRD_LOGIN, 0, out.toString());
        } catch (JSONException e) {
            answer(THIRD_LOGIN, FAIL, "bad third login message: " + e.getMessage());
        }
    }

    /**
     * Adds an order id of its own to the order.
     */
    public static void createOrder(String orderJson, JkCallback callback) {
        try {
            JSONObject order = new JSONObject(orderJson);
            order.put("order_id", String.valueOf(System.currentTimeMillis() * 1000 + ++sCount % 1000));
            log("createOrder -> " + order);
            callback.onResult(0, order.toString());
        } catch (JSONException e) {
            log("createOrder failed: " + e.getMessage());
            callback.onResult(FAIL, "bad order: " + e.getMessage());
        }
    }

    /**
     * Creates the order; the game's create-order callback pays it, else the user center pays
     * itself, which answers unpaid.
     */
    public static void launchPurchase(String orderJson) {
        createOrder(orderJson, new JkCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code != 0) {
                    answer(PAY, code, message);
                } else if (sCallbacks.get(CREATE_ORDER) != null) {
                    answer(CREATE_ORDER, 0, message);
                } else {
                    answer(PAY, UNPAID, unpaid(message));
                }
            }
        });
    }

    private static String unpaid(String orderJson) {
        try {
            JSONObject json = new JSONObject(orderJson);
            json.put("code", UNPAID);
            json.put("msg", "未支付");
            return json.toString();
        } catch (JSONException e) {
            return orderJson;
        }
    }

    public static void toPay(String productSku, String orderCpoOrderid, String gameExtend, int amount,
                             String currencyCode, int serverId, String roleId, String accessToken,
                             String roleName, int roleCreateTime, int roleLevel, int vipLevel, String payUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("iap_id", productSku).put("cp_order_id", orderCpoOrderid).put("ext", gameExtend)
                    .put("real_currency_amount", amount).put("currency_code", currencyCode)
                    .put("server_id", serverId).put("role_id", roleId).put("access_token", accessToken)
                    .put("role_name", roleName).put("role_create_time", roleCreateTime)
                    .put("role_level", roleLevel).put("vip_level", vipLevel).put("pay_url", payUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        log("toPay " + json);
        launchPurchase(json.toString());
    }

    public static void queryOrder(String orderId) {
        answer(PAY, UNPAID, unpaid("{\"order_id\":" + JSONObject.quote(orderId) + "}"));
    }

    public static void commonPayVerify(String json) {
        verify("commonPayVerify", json);
    }

    public static void renewPostCommonPayVerify(String json) {
        verify("renewPostCommonPayVerify", json);
    }

    private static void verify(String method, String json) {
        log(method + " " + json);
        try {
            answer(PAY, UNPAID, unpaid(new JSONObject(json).toString()));
        } catch (JSONException e) {
            answer(PAY, FAIL, "bad verify message: " + e.getMessage());
        }
    }

    public static void obtainSign(String source, String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", source).put("name", name).put("sign", hex(source + "&" + name));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(SIGN, 0, json.toString());
    }

    /**
     * A share with no message fails.
     */
    public static void share(String platform, String toUserId, String message, String messageType) {
        JSONObject json = new JSONObject();
        try {
            json.put("platform", platform).put("to_user_id", toUserId).put("message_type", messageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(SHARE, TextUtils.isEmpty(message) ? FAIL : 0, json.toString());
    }

    /**
     * The friends of the account: none for a new account; no account fails.
     */
    public static void getFriendList() {
        if (sOpenId == null) {
            answer(SHARE, FAIL, "not login");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("open_id", sOpenId).put("friends", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(SHARE, 0, json.toString());
    }

    public static void idCardVerification(String name, String number) {
        int age = ageOf(number);
        if (TextUtils.isEmpty(name) || age < 0) {
            answer(REAL_NAME, FAIL, "身份证信息有误");
            return;
        }
        sAge = age;
        JSONObject json = new JSONObject();
        try {
            json.put("name", name).put("age", age).put("adult", age >= 18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(REAL_NAME, 0, json.toString());
    }

    /**
     * The age from an 18-character ID number (GB 11643: 17 digits, a check character, the birth
     * date in places 7-14), or -1 for a malformed number.
     */
    private static int ageOf(String number) {
        if (number == null || !number.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(number.charAt(17))) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birth;
        try {
            birth = format.parse(number.substring(6, 14));
        } catch (ParseException e) {
            return -1;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < born.get(Calendar.MONTH) * 100 + born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    public static int getRealNameAge() {
        return sAge;
    }

    /**
     * Minutes left today: a minor has MINOR_MINUTES a day, others the whole day, less the minutes
     * played since init.
     */
    public static int getRemainingMinutes() {
        int allowed = sAge >= 0 && sAge < 18 ? MINOR_MINUTES : 24 * 60;
        int played = (int) ((System.currentTimeMillis() - sStartTime) / 60000);
        return Math.max(0, allowed - played);
    }

    public static void accountAuthToGameTime() {
        JSONObject json = new JSONObject();
        try {
            json.put("remaining_minutes", getRemainingMinutes()).put("age", sAge);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        answer(REMAINING_TIME, 0, json.toString());
    }

    public static void getHotUpdateConfig(int type) {
        answer(LOADER, 0, "{\"method\":\"getHotUpdateConfig\",\"type\":" + type + ",\"need_update\":false}");
    }

    /**
     * Half of the accounts (by open id) are in group B.
     */
    public static void getABTestVersion() {
        String version = sOpenId != null && (sOpenId.hashCode() & 1) == 1 ? "B" : "A";
        answer(LOADER, 0, "{\"method\":\"getABTestVersion\",\"version\":\"" + version + "\"}");
    }

    public static void showFloatView() {
        log("showFloatView " + sOpenId);
    }

    public static void hiddenFloatView() {
        log("hiddenFloatView");
    }

    public static void setFloatViewLocation(int gravity, int startX, int startY) {
        log("setFloatViewLocation gravity " + gravity + " at " + startX + "," + startY);
    }

    public static void startUserCenter() {
        log("startUserCenter " + (sOpenId == null ? "not login" : sOpenId));
    }

    public static void goToWebDialog(String js, int portrait) {
        log("goToWebDialog " + js + " portrait " + portrait);
    }
}
