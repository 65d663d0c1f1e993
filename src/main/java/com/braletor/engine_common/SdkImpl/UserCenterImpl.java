/*
 * The user center as one instance, over Android device services and the user center SDK. init must
 * come first: it stores the activity that the device methods use and starts the SDK. Most service
 * methods pass their arguments to Initialization unchanged. Purchases are first packed into an
 * order JSON, and most tracking calls go through Initialization.track with their own name first.
 * Sensor values go to whichever listener setSensorListener stored, so it must be set before a
 * sensor is started.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.braletor.engine_common.utils.LogUtils;
import com.braletor.imagecroplib.ImageCrop;
import com.braletor.imagecroplib.util.ManiUtils;
import com.jkjoy.Initialization;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The user center as the game sees it. Device jobs (vibration, sensors, permissions, phone and
 * notch info, market, restart, web page, photo album) are done with Android; account, order,
 * tracking, sign, share and the other service calls go to the user center SDK (Initialization).
 */
public class UserCenterImpl {
    /**
     * The request code the activity's onRequestPermissionsResult receives for the permission
     * prompt.
     */
    private static final int PERMISSION_REQUEST_CODE = 101;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UserCenterImpl sInstance = null;
    /**
     * Set only by init; the device methods use this activity, not the ones passed to showLogin or
     * showPermissions.
     */
    private Activity activity;
    private SensorEventListener sensorListener;

    private UserCenterImpl() {
    }

    public static UserCenterImpl getInstance() {
        if (sInstance == null) {
            synchronized (UserCenterImpl.class) {
                if (sInstance == null) {
                    sInstance = new UserCenterImpl();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        LogUtils.d("UserCenterImpl--init");
        // A later init replaces the stored activity, so the device methods use the one given last.
        this.activity = activity;
        Initialization.init(activity);
    }

    /**
     * The listener that receives the values of the sensors started below.
     */
    public void setSensorListener(SensorEventListener listener) {
        sensorListener = listener;
    }

    public void showLogin(Activity activity) {
        LogUtils.d("UserCenterImpl--showLogin");
        Initialization.showLogin(activity);
    }

    public void logout() {
        LogUtils.d("UserCenterImpl--logout");
        Initialization.logout();
    }

    /**
     * Asks for every permission the manifest lists that is not granted yet; the answer arrives in
     * the activity's onRequestPermissionsResult.
     */
    public void showPermissions(Activity activity) {
        LogUtils.d("UserCenterImpl--showPermissions");
        try {
            // GET_PERMISSIONS fills requestedPermissions from the manifest; an app that declares
            // none has null there, and nothing is asked.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                ManiUtils.checkRequestPermissions(activity, info.requestedPermissions, PERMISSION_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("UserCenterImpl--showPermissions: " + e.getMessage());
        }
    }

    public String getPhoneMessages() {
        JSONObject json = new JSONObject();
        try {
            // Sizes are pixels from the display metrics, for example 1080 by 2340 at density 2.75;
            // the language is the default locale, such as en_US.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("screen_width", metrics.widthPixels);
            json.put("screen_height", metrics.heightPixels);
            json.put("density", metrics.density);
            json.put("language", Locale.getDefault().toString());
            json.put("package_name", activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The display cutout of the window, in pixels; a window without one (or before API 28)
     * answers has_notch false.
     */
    public String getPhoneNotchInfo() {
        JSONObject json = new JSONObject();
        try {
            DisplayCutout cutout = null;
            // getDisplayCutout exists from API 28, so on older releases cutout stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
                // Insets are null while the decor view is not attached, which also reads as no
                // notch.
                cutout = insets == null ? null : insets.getDisplayCutout();
            }
            json.put("has_notch", cutout != null);
            if (cutout != null) {
                // notch_height repeats the top safe inset, so a 96 px top inset gives both
                // notch_height and safe_inset_top 96.
                json.put("notch_height", cutout.getSafeInsetTop());
                json.put("safe_inset_left", cutout.getSafeInsetLeft());
                json.put("safe_inset_top", cutout.getSafeInsetTop());
                json.put("safe_inset_right", cutout.getSafeInsetRight());
                json.put("safe_inset_bottom", cutout.getSafeInsetBottom());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void startVibrate(long seconds) {
        LogUtils.d("UserCenterImpl--startVibrate " + seconds);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator service returns quietly.
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Seconds become milliseconds: 2 vibrates for 2000 ms at the default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(seconds * 1000, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            // Before Android 8 the plain duration call is used.
            vibrator.vibrate(seconds * 1000);
        }
    }

    public void startGravitySensor() {
        startSensor(Sensor.TYPE_GRAVITY);
    }

    public void startGyroscopeSensor() {
        startSensor(Sensor.TYPE_GYROSCOPE);
    }

    private void startSensor(int type) {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor type.
        Sensor sensor = manager == null ? null : manager.getDefaultSensor(type);
        // Nothing is registered without both a sensor and a listener; that case is only logged.
        if (sensor == null || sensorListener == null) {
            LogUtils.e("UserCenterImpl--startSensor " + type + ": no sensor or no listener");
            return;
        }
        // Registered at the game rate; gravity and gyroscope events reach the same listener and
        // differ by the event's sensor.
        manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void gotoMarket() {
        // Opens this package's store page through the market scheme; with no app to handle it, the
        // call is only logged.
        startView("market://details?id=" + activity.getPackageName());
    }

    /**
     * The web page opens in the browser, which picks its own orientation.
     */
    public void goToWeb(String url, int orientation) {
        LogUtils.d("UserCenterImpl--goToWeb " + url + " " + orientation);
        // orientation is only logged.
        startView(url);
    }

    private void startView(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets the viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("UserCenterImpl--no app opens " + uri);
        }
    }

    /**
     * Starts the app's launch activity in a fresh task and closes this one.
     */
    public void restartApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            LogUtils.e("UserCenterImpl--restartApp: no launch intent");
            return;
        }
        // CLEAR_TASK with NEW_TASK removes the app's current activities before the launch activity
        // starts, and finish closes this one too.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void jumpPhotoAlbum() {
        // Picking and cropping are left to the image crop library, built on the stored activity.
        ImageCrop.getInstance(activity).jumpPhotoAlbum();
    }

    public void goToWebDialog(String js, int portrait) {
        Initialization.goToWebDialog(js, portrait);
    }

    public void showFloatView() {
        Initialization.showFloatView();
    }

    public void hiddenFloatView() {
        Initialization.hiddenFloatView();
    }

    public void setFloatViewLocation(int gravity) {
        // The gravity alone places the float view, with both offsets 0.
        Initialization.setFloatViewLocation(gravity, 0, 0);
    }

    public void setFloatViewLocation(int gravity, int startX, int startY) {
        Initialization.setFloatViewLocation(gravity, startX, startY);
    }

    public void startUserCenter() {
        Initialization.startUserCenter();
    }

    public void loginThirdAccount(String json) {
        Initialization.loginThirdAccount(json);
    }

    public void obtainSign(String source, String name) {
        Initialization.obtainSign(source, name);
    }

    public void queryOrder(String thirdOrder) {
        Initialization.queryOrder(thirdOrder);
    }

    public void commonPayVerify(String jsonStr) {
        Initialization.commonPayVerify(jsonStr);
    }

    public void renewPostCommonPayVerify(String jsonStr) {
        Initialization.renewPostCommonPayVerify(jsonStr);
    }

    public void accountAuthToGameTime() {
        Initialization.accountAuthToGameTime();
    }

    public void getHotUpdateConfig(int type) {
        Initialization.getHotUpdateConfig(type);
    }

    public void getABTestVersion() {
        Initialization.getABTestVersion();
    }

    /**
     * The share methods make one SDK call named by platform; the facebook overloads pass an empty
     * message type, and the one without a user also passes an empty user id.
     */
    public void googleShare(String toUserId, String messages, String messageType) {
        Initialization.share("google", toUserId, messages, messageType);
    }

    public void facebookShare(String toUserId, String messages) {
        Initialization.share("facebook", toUserId, messages, "");
    }

    public void facebookShare(String messages) {
        Initialization.share("facebook", "", messages, "");
    }

    public void twitterShare(String toUserId, String messages, String messageType) {
        Initialization.share("twitter", toUserId, messages, messageType);
    }

    /**
     * Order overloads: each builds the order JSON the user center creates its order from.
     */
    public void launchPurchase(String product, String orderId, String ext, int amount,
                               String currencyCode, int serverId, String roleId, String cpOpenId,
                               String roleName, int roleCreateTime, int roleLevel, int vipLevel,
                               String paymentType, String goodsName) {
        // paymentType goes into the order as given.
        launchPurchase(order(product, orderId, ext, amount, currencyCode, serverId, roleId, cpOpenId,
                roleName, roleCreateTime, roleLevel, vipLevel, paymentType, goodsName));
    }

    public void launchPurchase(String product, String orderId, String ext, int amount,
                               String currencyCode, int serverId, String roleId, String cpOpenId,
                               String roleName, int roleCreateTime, int roleLevel, int vipLevel,
                               String goodsName) {
        // payment_type gets null, and org.json's put removes a key whose value is null, so the
        // order has no payment_type.
        launchPurchase(order(product, orderId, ext, amount, currencyCode, serverId, roleId, cpOpenId,
                roleName, roleCreateTime, roleLevel, vipLevel, null, goodsName));
    }

    /**
     * Called with the role name (launchPay) or the access token (showPay) in the eighth place,
     * and the goods name or notify url last.
     */
    public void launchPurchase(String product, String orderId, String ext, int amount,
                               String currencyCode, int serverId, String roleId, String roleName,
                               int roleCreateTime, int roleLevel, int vipLevel, String goodsName) {
        // cp_open_id and payment_type are both null here and so are left out of the order.
        launchPurchase(order(product, orderId, ext, amount, currencyCode, serverId, roleId, null,
                roleName, roleCreateTime, roleLevel, vipLevel, null, goodsName));
    }

    public void launchPurchase(String data) {
        LogUtils.d("UserCenterImpl--launchPurchase " + data);
        // The built JSON goes to the SDK as is; every other overload ends here.
        Initialization.launchPurchase(data);
    }

    /**
     * For example, product gem_100, amount 600 and currency USD give iap_id gem_100,
     * real_currency_amount 600 and currency_code USD, and a null string leaves its key out.
     */
    private static String order(String product, String orderId, String ext, int amount,
                                String currencyCode, int serverId, String roleId, String cpOpenId,
                                String roleName, int roleCreateTime, int roleLevel, int vipLevel,
                                String paymentType, String goodsName) {
        JSONObject json = new JSONObject();
        try {
            json.put("iap_id", product);
            json.put("cp_order_id", orderId);
            json.put("ext", ext);
            json.put("real_currency_amount", amount);
            json.put("currency_code", currencyCode);
            json.put("server_id", serverId);
            json.put("role_id", roleId);
            json.put("cp_open_id", cpOpenId);
            json.put("role_name", roleName);
            json.put("role_create_time", roleCreateTime);
            json.put("role_level", roleLevel);
            json.put("vip_level", vipLevel);
            json.put("payment_type", paymentType);
            json.put("goods_name", goodsName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Tracking: every call is reported to the user center as its name and values.

    public void customizeEvent(int eventCode) {
        Initialization.track("customizeEvent", eventCode);
    }

    public void customizeEvent(int eventCode, String jsonData) {
        // Only this overload calls the SDK's customizeEvent directly; the other tracking calls go
        // through track by name.
        Initialization.customizeEvent(eventCode, jsonData);
    }

    public void customizeEvent(int eventCode, long value) {
        Initialization.track("customizeEvent", eventCode, value);
    }

    public void adCustomizeEvent(int eventCode) {
        Initialization.track("adCustomizeEvent", eventCode);
    }

    public void adCustomizeEvent(int eventCode, String jsonData) {
        Initialization.track("adCustomizeEvent", eventCode, jsonData);
    }

    public void stepStart(int i, String s, int i1) {
        Initialization.track("stepStart", i, s, i1);
    }

    public void stepEnd(int i, String s, int i1) {
        Initialization.track("stepEnd", i, s, i1);
    }

    public void roleLogin(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5,
                          int i6, int i7, String s2, int i8) {
        // roleLogin and roleRegister send the same twelve values in declared order, so a change to
        // one layout belongs in both.
        Initialization.track("roleLogin", i, s, s1, i1, i2, i3, i4, i5, i6, i7, s2, i8);
    }

    public void roleRegister(int i, String s, String s1, int i1, int i2, int i3, int i4, int i5,
                             int i6, int i7, String s2, int i8) {
        Initialization.track("roleRegister", i, s, s1, i1, i2, i3, i4, i5, i6, i7, s2, i8);
    }

    /**
     * taskStart and taskFinish send five values after the name, and taskProcessing sends six.
     */
    public void taskStart(int i, String s, int i1, int i2, int i3) {
        Initialization.track("taskStart", i, s, i1, i2, i3);
    }

    public void taskProcessing(int i, String s, int i1, int i2, int i3, int i4) {
        Initialization.track("taskProcessing", i, s, i1, i2, i3, i4);
    }

    public void taskFinish(int i, String s, int i1, int i2, int i3) {
        Initialization.track("taskFinish", i, s, i1, i2, i3);
    }

    public void payRequest(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds,
                           String roleName, int payCurrency, String thirdPayCurrency,
                           String thirdOrderId, String payDate, int currencyMode) {
        // The four pay calls send the same eleven values in the same order and differ only in
        // event name, so a new field must be added to all four.
        Initialization.track("payRequest", serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate, currencyMode);
    }

    public void paySuccess(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds,
                           String roleName, int payCurrency, String thirdPayCurrency,
                           String thirdOrderId, String payDate, int currencyMode) {
        Initialization.track("paySuccess", serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate, currencyMode);
    }

    public void payFail(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds,
                        String roleName, int payCurrency, String thirdPayCurrency,
                        String thirdOrderId, String payDate, int currencyMode) {
        Initialization.track("payFail", serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate, currencyMode);
    }

    public void payCancel(int serverId, String roleId, int roleLevel, int vipLevel, int loginSeconds,
                          String roleName, int payCurrency, String thirdPayCurrency,
                          String thirdOrderId, String payDate, int currencyMode) {
        Initialization.track("payCancel", serverId, roleId, roleLevel, vipLevel, loginSeconds,
                roleName, payCurrency, thirdPayCurrency, thirdOrderId, payDate, currencyMode);
    }

    public void alterCurrency(int serverId, String roleId, String roleName, int vipLevel, String coinType,
                              int amount, int beforeAmount, int afterAmount, int loginSeconds, int event,
                              String reasonDesc, int beforeLevel, String afterLevel) {
        // Thirteen values in declared order; beforeLevel is an int but afterLevel a string, both
        // passed as given.
        Initialization.track("alterCurrency", serverId, roleId, roleName, vipLevel, coinType, amount,
                beforeAmount, afterAmount, loginSeconds, event, reasonDesc, beforeLevel, afterLevel);
    }

    public void postCrashLog(String log) {
        Initialization.track("postCrashLog", log);
    }

    public void postErrorLog(String log) {
        Initialization.track("postErrorLog", log);
    }

    public void operateFinal(int module, String operate) {
        Initialization.track("operateFinal", module, operate);
    }

    public void logAchievedLevelEvent(String levelTitle) {
        Initialization.track("logAchievedLevelEvent", levelTitle);
    }

    public void logJoinGroupEvent(String description, String descDetail, String info) {
        Initialization.track("logJoinGroupEvent", description, descDetail, info);
    }

    public void logCompletedTutorialEvent(String description, boolean success) {
        Initialization.track("logCompletedTutorialEvent", description, success);
    }

    public void logCreateGroupEvent(String description, String descDetail, String descInfo, String url) {
        Initialization.track("logCreateGroupEvent", description, descDetail, descInfo, url);
    }

    public void logPurchasedEvent(String description, int status, String category, String descDetail,
                                  String descInfo, double descCurrency) {
        // descCurrency passes through as a double.
        Initialization.track("logPurchasedEvent", description, status, category, descDetail, descInfo, descCurrency);
    }

    public void customizeEventToALiYun(int eventCode, String jsonData) {
        Initialization.track("customizeEventToALiYun", eventCode, jsonData);
    }

    public void initAliyunParameter(String endpoint, String json, String other) {
        Initialization.track("initAliyunParameter", endpoint, json, other);
    }

    public void sendAliyun(String ak, String sk, String key, String value, String path) {
        // All five values pass to the SDK in declared order.
        Initialization.track("sendAliyun", ak, sk, key, value, path);
    }

    public void setLogFileEnable(boolean enable, int level) {
        // enable and level reach the SDK as a boolean and an int.
        Initialization.track("setLogFileEnable", enable, level);
    }
}
