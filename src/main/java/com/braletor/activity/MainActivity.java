/*
 * Hosts the Unity player as its content view and turns the results of the SDKs into messages to
 * the game object named GAME_OBJECT, always through send. The game first calls a set…Listener or
 * add…Listener method to route one kind of result, then calls the matching action (login, pay,
 * verify, permission, share, ads). Login state (isLoginSuccess, accessToken, cachedAge) is written
 * only by onLogin, onLogout and the verification listener, and is shared by the login and
 * real-name methods. Ad calls need initAd first: it fills the adapters map that every fetch, show
 * and close method looks up through adapter().
 */
package com.braletor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.braletor.ads.Constant;
import com.braletor.ads.JinkeAdType;
import com.braletor.ads.adapter.BannerAdapter;
import com.braletor.ads.adapter.BaseAdapter;
import com.braletor.ads.adapter.InterAdapter;
import com.braletor.ads.adapter.NativeAdapter;
import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.util.SharedPreferencesUtils;
import com.braletor.channel.ad.provider.XiaomiAdProvider;
import com.braletor.contract.CaptureScreenListener;
import com.braletor.engine_common.SdkImpl.CssImpl;
import com.braletor.engine_common.SdkImpl.HuaweianaImpl;
import com.braletor.engine_common.SdkImpl.MapImpl;
import com.braletor.engine_common.SdkImpl.PushImpl;
import com.braletor.engine_common.SdkImpl.UserCenterImpl;
import com.braletor.engine_common.event.EventBus;
import com.braletor.engine_common.listener.ICustomServiceListener;
import com.braletor.engine_common.utils.LogUtils;
import com.braletor.imagecroplib.ImageCrop;
import com.braletor.imagecroplib.listener.CropResultListener;
import com.braletor.lib_billing.common.BillStartUp;
import com.braletor.lib_billing.common.CommonPurchase;
import com.braletor.lib_billing.common.VerificationInfoListener;
import com.braletor.unityCall.UnityCallImpl;
import com.jkjoy.Initialization;
import com.jkjoy.JkCallback;
import com.jkjoy.LoginListener;
import com.outfit7.talkingfriends.jinke.LimitUtils;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Unity player and sends every SDK result to the game object GAME_OBJECT through
 * UnityPlayer.UnitySendMessage. Each set…Listener registers the listener for that kind of result.
 */
public class MainActivity extends Activity implements EventBus.OnEventListener {
    /**
     * UnitySendMessage finds its receiver by object name, so this must equal the name of the
     * receiving object in the Unity scene.
     */
    public static final String GAME_OBJECT = "SdkCallback";
    /**
     * onRequestPermissionsResult reports only results that carry this code.
     */
    private static final int REQUEST_PERMISSION = 2001;

    /**
     * True only between a successful login and the next logout; a failed login leaves it as it
     * was.
     */
    public boolean isLoginSuccess = false;
    private String accessToken;
    /**
     * The last age from a successful real-name check, or -1 for none known; it is reset on each
     * login and logout so one player's age never answers for the next player.
     */
    private int cachedAge = -1;
    private UnityPlayer mUnityPlayer;
    private UserCenterImpl userCenter;
    /**
     * One adapter per ad type, filled once by initAd; when a provider registers two adapters of
     * one type, the later one replaces the earlier one.
     */
    private final Map<JinkeAdType, BaseAdapter> adapters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player view is created and set as the content before the SDKs start, so the game can
        // receive messages as soon as they begin calling back.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        userCenter = UserCenterImpl.getInstance();
        userCenter.init(this);
        LimitUtils.getInstance().init(this);
        // Screenshot results go straight to the game as the saved path.
        UnityCallImpl.getInstance(this).setCaptureScreenListener(new CaptureScreenListener() {
            @Override
            public void onGetCaptureScreenSucceed(String path) {
                send("onCaptureScreenSucceed", path);
            }

            @Override
            public void onGetCaptureScreenFail(String path) {
                send("onCaptureScreenFail", path);
            }
        });
        BillStartUp.init(this);
        // Registered last, so events 1100 and 1104 arrive only after the user center and billing
        // have been set up; onDestroy removes the registration.
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HuaweianaImpl.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        HuaweianaImpl.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no event reaches an activity that is being torn down.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the cropper and the customer service SDK, each getting the
        // same request code.
        ImageCrop.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        CssImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private void send(String method, String message) {
        // A null message goes out as "", so the game's handler always gets a string.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message == null ? "" : message);
    }

    /**
     * A user-center callback that tells the game method + "Success" or method + "Fail".
     */
    private JkCallback callback(final String method) {
        // A code of 0 counts as success: callback("onPay") sends "onPaySuccess" for code 0 and
        // "onPayFail" for code 3, with the SDK's message unchanged.
        return new JkCallback() {
            @Override
            public void onResult(int code, String message) {
                send(method + (code == 0 ? "Success" : "Fail"), message);
            }
        };
    }

    /**
     * 1100: the channel's platform login is logged in to the user center as a third account.
     * 1104: the channel paid an order.
     */
    @Override
    public void onEvent(int eventId, Object data) {
        // The third-login callback is installed before loginThirdAccount runs, so the user
        // center's answer reaches setThirdLoginListener; a missing key becomes the text "null".
        if (eventId == 1100 && data instanceof Map) {
            setThirdLoginListener();
            userCenter.loginThirdAccount(String.valueOf(((Map) data).get("third_login_message")));
        } else if (eventId == 1104 && data instanceof Map) {
            // The order's map is sent as one JSON object, for example {"order_id":"a1"} arrives as
            // that text.
            send("onPaySuccess", new JSONObject((Map) data).toString());
        }
    }

    public UnityPlayer getUnityPlayer() {
        return mUnityPlayer;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private void onLogin(String token, String message) {
        // Every successful login, whether from the channel, the user center or a third account,
        // ends here; loginFinish runs before the game hears of it.
        isLoginSuccess = true;
        accessToken = token;
        cachedAge = -1;
        UnityCallImpl.loginFinish();
        send("onLoginSuccess", message);
    }

    private void onLoginFail(String message) {
        UnityCallImpl.loginFinish();
        send("onLoginFail", message);
    }

    private void onLogout() {
        // Clears the token and the cached age so later real-name checks ask the channel again.
        isLoginSuccess = false;
        accessToken = null;
        cachedAge = -1;
        send("onLogoutSuccess", "");
    }

    /**
     * The channel's login and logout; in user-center mode the user center's login too.
     */
    public void setLoginListener() {
        // Channel login success and error both lead to onLogin or onLoginFail, so the game gets
        // the same two messages whichever route logged in.
        BillStartUp.setLoginListener(new CommonPurchase.BillLoginListener() {
            @Override
            public void loginSuccess(String openId, String token, int accountType, String nickname, String ext, String thirdInfo) {
                onLogin(token, CommonPurchase.getLoginMessage(openId, token, accountType, nickname, ext, 0, ""));
            }
        });
        BillStartUp.setPlatformListener(new CommonPurchase.PlatformListener() {
            @Override
            public void onLoginError(String message) {
                onLoginFail(message);
            }

            @Override
            public void onLogoutSuccess() {
                onLogout();
            }
        });
        // The user-center login listener is added only for this channel flag or when the setting
        // "single" or "channel_type" is the text "1"; otherwise only the channel's login reports.
        if (BillStartUp.isJinke || "1".equals(TrackSdkConfig.getInstance().get("single"))
                || "1".equals(TrackSdkConfig.getInstance().get("channel_type"))) {
            Initialization.setLoginListener(new LoginListener() {
                @Override
                public void onLoginSuccess(String openId, String token, int accountType, String nickname, String ext) {
                    onLogin(token, CommonPurchase.getLoginMessage(openId, token, accountType, nickname, ext, 0, ""));
                }

                @Override
                public void onLogoutSuccess() {
                    onLogout();
                }

                @Override
                public void onError(int code, String message) {
                    onLoginFail(message);
                }
            });
        }
    }

    /**
     * A third-account login is the player's login: success marks the login, keeps the token,
     * tells the game and lets the channel go on (1105).
     */
    public void setThirdLoginListener() {
        // Any non-zero code is a login failure; code 0 carries the account as JSON.
        Initialization.setCallback(Initialization.THIRD_LOGIN, new JkCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code != 0) {
                    onLoginFail(message);
                    return;
                }
                JSONObject login = new JSONObject();
                try {
                    // When the message is not JSON the empty object stays, so the token is null
                    // and the other fields are empty or 0, and the login is still reported.
                    login = new JSONObject(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null default keeps a missing token as null rather than "".
                String token = login.optString("access_token", null);
                onLogin(token, CommonPurchase.getLoginMessage(login.optString("open_id"), token,
                        login.optInt("account_type"), login.optString("nickname"), login.optString("ext"), 0, ""));
                // Posted after onLogin, so the game is told of the login before the channel
                // continues its own flow with the raw message.
                EventBus.getInstance().postEvent(1105, message);
            }
        });
    }

    public void setPayListener() {
        // Channel failure, cancel and pending states each map to their own game method, while the
        // user center's pay result goes through callback as onPaySuccess or onPayFail.
        BillStartUp.setPayListener(new CommonPurchase.PayListener() {
            @Override
            public void payFail(String message) {
                send("onPayFail", message);
            }

            @Override
            public void payCancel(String message) {
                send("onPayCancel", message);
            }

            @Override
            public void paying(String message) {
                send("onPaying", message);
            }
        });
        Initialization.setCallback(Initialization.PAY, callback("onPay"));
    }

    /**
     * An order the user center created goes to the channel to be paid (1106).
     */
    public void setCreateOrderListener() {
        // Only a created order (code 0) is passed on through event 1106; a failed creation reaches
        // the game as onPayFail, the same method as a failed payment.
        Initialization.setCallback(Initialization.CREATE_ORDER, new JkCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    EventBus.getInstance().postEvent(1106, message);
                } else {
                    send("onPayFail", message);
                }
            }
        });
    }

    public void sendFakeChargeResult(String json) {
        send("onFakeChargeResult", json);
    }

    public void setObtainSignListener() {
        Initialization.setCallback(Initialization.SIGN, callback("onObtainSign"));
    }

    public void setForeignShareListener() {
        Initialization.setCallback(Initialization.SHARE, callback("onShare"));
    }

    public void setLoaderListener() {
        Initialization.setCallback(Initialization.LOADER, callback("onLoader"));
    }

    public void setRealNameSuccessListener() {
        Initialization.setCallback(Initialization.REAL_NAME, callback("onRealName"));
    }

    public void setRemainingTimeCallback() {
        Initialization.setCallback(Initialization.REMAINING_TIME, callback("onRemainingTime"));
    }

    public void getFriendList() {
        Initialization.getFriendList();
    }

    public void IdCardVerification(String name, String number) {
        Initialization.idCardVerification(name, number);
    }

    public void cancelAccountData() {
        Initialization.cancelAccountData();
    }

    public void setRestart() {
        LogUtils.d("MainActivity--setRestart");
        send("onRestart", "");
    }

    /**
     * Shared by isRealNameVerify and startVerifyActivity, so both report through the same two game
     * methods.
     */
    private final VerificationInfoListener verifyListener = new VerificationInfoListener() {
        @Override
        public void verificationSuccess(final int age) {
            // The age is stored and the game told on the UI thread, whatever thread the channel
            // calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cachedAge = age;
                    send("onRealNameVerifySuccess", String.valueOf(age));
                }
            });
        }

        @Override
        public void verificationFail(final String reason, final int errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failure goes out as {"code":errorCode,"msg":reason}, for example
                    // {"code":5,"msg":"timeout"}.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", errorCode);
                        json.put("msg", reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    send("onRealNameVerifyFail", json.toString());
                }
            });
        }
    };

    public void isRealNameVerify() {
        BillStartUp.getVerificationInfo(verifyListener);
    }

    /**
     * Answers with the last age heard for the logged-in player, asking the channel only when none
     * is known.
     */
    public void isRealNameVerifyUseCache() {
        // An age of 0 or the reset value -1 counts as unknown, so the channel is asked again; an
        // age of 18 is answered at once with "18".
        if (cachedAge > 0) {
            send("onRealNameVerifySuccess", String.valueOf(cachedAge));
        } else {
            isRealNameVerify();
        }
    }

    public void startVerifyActivity() {
        BillStartUp.startVerifyActivity(verifyListener);
    }

    public void requestPermission(String permission) {
        // One permission per request, under the code checked in onRequestPermissionsResult.
        requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to whoever made that request.
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // One message per permission, for example
        // {"permission":"android.permission.CAMERA","granted":true}.
        for (int i = 0; i < permissions.length; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("permission", permissions[i]);
                json.put("granted", grantResults[i] == PackageManager.PERMISSION_GRANTED);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send("onRequestPermissionResult", json.toString());
        }
    }

    public String checkPermissionGranted(String permission) {
        // Returns the text "true" or "false" rather than a boolean.
        return String.valueOf(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Hands the text and the url to Android's share sheet.
     */
    public void share(int type, String message, String messageDetail, String url, String msgType,
                      String sceneEvent, String srcData, String sharePlatform) {
        LogUtils.d("MainActivity--share " + type + " " + sharePlatform);
        // message is both the subject and the chooser title; the text is messageDetail, followed
        // by a space and url when url is not empty, for example "Join me" and "u" give "Join me
        // u".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, message);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? messageDetail : messageDetail + " " + url);
        startActivity(Intent.createChooser(intent, message));
    }

    public void setSensorListener() {
        userCenter.setSensorListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                JSONObject json = new JSONObject();
                try {
                    // A gyroscope event is labelled "gyroscope" and an event from any other sensor
                    // is labelled "gravity"; x, y and z are the first three values of the event.
                    json.put("type", event.sensor.getType() == Sensor.TYPE_GYROSCOPE ? "gyroscope" : "gravity");
                    json.put("x", event.values[0]);
                    json.put("y", event.values[1]);
                    json.put("z", event.values[2]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send("onSensorChanged", json.toString());
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        });
    }

    public void initMap() {
        // Each location update is sent as {"latitude":…, "longitude":…} in degrees.
        MapImpl.getInstance().init(this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                JSONObject json = new JSONObject();
                try {
                    json.put("latitude", location.getLatitude());
                    json.put("longitude", location.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                send("onLocationChanged", json.toString());
            }
        });
    }

    /**
     * The push SDK chooses the game method name; the message passes through unchanged.
     */
    private final PushImpl.PushListener pushListener = new PushImpl.PushListener() {
        @Override
        public void onPushResult(String method, String message) {
            send(method, message);
        }
    };

    /**
     * Both setters install this same listener object, so calling both leaves one route.
     */
    public void setPushListener() {
        PushImpl.getInstance().setPushListener(pushListener);
    }

    public void setUMengPushListener() {
        PushImpl.getInstance().setPushListener(pushListener);
    }

    public void addPushMessageListener() {
        PushImpl.getInstance().addPushMessageListener(pushListener);
    }

    public void addCustomServiceListener() {
        // As with push, the customer service SDK names the game method itself.
        CssImpl.getInstance().setListener(new ICustomServiceListener() {
            @Override
            public void onResult(String method, String message) {
                send(method, message);
            }
        });
    }

    public void setPhotoAlbumListener() {
        ImageCrop.getInstance(this).setCropResultListener(new CropResultListener() {
            @Override
            public void onSuccess(String path) {
                send("onPhotoAlbumSuccess", path);
            }

            @Override
            public void onCancel() {
                // A cancel carries no data, so the game receives "".
                send("onPhotoAlbumCancel", "");
            }

            @Override
            public void onFail(String msg) {
                send("onPhotoAlbumFail", msg);
            }
        });
    }

    public void initCropRect(int width, int height) {
        ImageCrop.getInstance(this).setCropSize(width, height);
    }

    public void drawCircle(boolean isDraw, int radius) {
        ImageCrop.getInstance(this).setCircle(isDraw, radius);
    }

    /**
     * The crop screen has a place for the saved size only; x and y have none.
     */
    public void initCropParams(int x, int y, int cropWidth, int cropHeight) {
        ImageCrop.getInstance(this).setSaveSize(cropWidth, cropHeight);
    }

    public void isOpenSplashAd(boolean isShow) {
        // Stored under the key "isOpenSplash" for the splash screen to read on later launches.
        SharedPreferencesUtils.putSplashSpBoolean(this, "isOpenSplash", isShow);
    }

    public String getO7Message() {
        return SharedPreferencesUtils.getSpString(this, "o7_ads_splash_event");
    }

    /**
     * Registers the provider's adapters once, sets each up with this activity and sends their
     * results to the game.
     */
    public void initAd() {
        // A filled map means the adapters are already set up; when the provider registered none, a
        // later call tries again.
        if (!adapters.isEmpty()) {
            return;
        }
        // The shared listener is set before any adapter is set up, so results raised during setUp
        // already reach the game, as the event name with the result map as JSON.
        BaseAdapter.setOnAdResultListener(new BaseAdapter.OnAdResultListener() {
            @Override
            public void onAdResult(String event, Map<Object, Object> resultMap) {
                send(event, new JSONObject(resultMap).toString());
            }
        });
        // Each adapter is set up with this activity before it is stored, so lookups never return
        // one that has not been set up.
        for (BaseAdapter adapter : new XiaomiAdProvider().register(this)) {
            adapter.setUp(this);
            adapters.put(adapter.getType(), adapter);
        }
    }

    public void initAd(String adName) {
        // Only this one ad name, compared ignoring case, starts the provider; any other name is
        // just logged.
        if ("xiaomi".equalsIgnoreCase(adName)) {
            initAd();
        } else {
            LogUtils.e("MainActivity--initAd unknown ad platform: " + adName);
        }
    }

    public boolean isOpeningAd(String adName) {
        // True when any registered adapter has this name, ignoring case, so it is false before
        // initAd.
        for (BaseAdapter adapter : adapters.values()) {
            if (adapter.getName().equalsIgnoreCase(adName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The adapter of that type, when one is registered for the platform (any, when empty).
     */
    private BaseAdapter adapter(JinkeAdType type, String platform) {
        // An empty platform accepts the adapter whatever its name; a non-empty one must equal the
        // adapter's name ignoring case, otherwise the lookup logs and returns null, just as when
        // no adapter of that type exists.
        BaseAdapter adapter = adapters.get(type);
        if (adapter == null || (!TextUtils.isEmpty(platform) && !platform.equalsIgnoreCase(adapter.getName()))) {
            LogUtils.e("MainActivity--no " + type + " ad for platform " + platform);
            return null;
        }
        return adapter;
    }

    private static JinkeAdType adType(String name) {
        try {
            // The name is upper-cased first, so "banner" gives BANNER; an unknown name such as
            // "video", or a null name, is logged and gives null.
            return JinkeAdType.valueOf(name.toUpperCase());
        } catch (Exception e) {
            LogUtils.e("MainActivity--unknown ad type: " + name);
            return null;
        }
    }

    public void fetchAd(String adType) {
        JinkeAdType type = adType(adType);
        // Works for any registered adapter of that type and fetches with an empty position.
        BaseAdapter adapter = type == null ? null : adapter(type, "");
        if (adapter != null) {
            adapter.realFetch("");
        }
    }

    public void showAd(String adType) {
        JinkeAdType type = adType(adType);
        BaseAdapter adapter = type == null ? null : adapter(type, "");
        // Banner and native adapters are checked first because they need the activity to show; a
        // banner goes to bottom centre and a native ad as a big image, while other types use the
        // position-less realShow.
        if (adapter instanceof BannerAdapter) {
            ((BannerAdapter) adapter).realShow(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, "");
        } else if (adapter instanceof NativeAdapter) {
            ((NativeAdapter) adapter).show(this, "", Constant.AdSubType.NATIVE_BIG_IMAGE_INTER.getTypeId(), "");
        } else if (adapter != null) {
            adapter.realShow("");
        }
    }

    public void closeAd(String adType) {
        JinkeAdType type = adType(adType);
        BaseAdapter adapter = type == null ? null : adapter(type, "");
        // Banner and native views are hidden through their own switches first; then every found
        // adapter is hidden and closed.
        if (adapter instanceof BannerAdapter) {
            ((BannerAdapter) adapter).showBanner(false);
        } else if (adapter instanceof NativeAdapter) {
            ((NativeAdapter) adapter).showNativeView(false);
        }
        if (adapter != null) {
            adapter.hide();
            adapter.close();
        }
    }

    public void fetchBannerAd() {
        // The shorter overloads fill in an empty position and platform, so they match any
        // registered banner.
        fetchBannerAd("", "");
    }

    public void fetchBannerAd(String position) {
        fetchBannerAd(position, "");
    }

    public void fetchBannerAd(String position, String ad_platform) {
        BaseAdapter banner = adapter(JinkeAdType.BANNER, ad_platform);
        if (banner != null) {
            banner.realFetch(position);
        }
    }

    /**
     * The width and height reach the adapter's sized fetch; an adapter that lacks one only logs.
     */
    public void fetchBannerAd(String position, String ad_platform, int w, int h) {
        BaseAdapter banner = adapter(JinkeAdType.BANNER, ad_platform);
        if (banner != null) {
            banner.realFetch(position, w, h);
        }
    }

    public void isShowBannerAd(boolean isShow) {
        isShowBannerAd(isShow, "");
    }

    public void isShowBannerAd(boolean isShow, String ad_platform) {
        // A platform that does not match gives null and the banner stays as it is.
        BannerAdapter banner = (BannerAdapter) adapter(JinkeAdType.BANNER, ad_platform);
        if (banner != null) {
            banner.showBanner(isShow);
        }
    }

    /**
     * Places the banner at a location of Constant.LOCATION.
     */
    public void showBannerAd(int type) {
        showBannerAd(type, "");
    }

    public void showBannerAd(int position, String ad_platform) {
        BannerAdapter banner = (BannerAdapter) adapter(JinkeAdType.BANNER, ad_platform);
        if (banner != null) {
            // position indexes Constant.LOCATION, so it must be 0 to 8, for example 7 for bottom
            // centre.
            banner.realShow(this, Constant.LOCATION[position], "");
        }
    }

    /**
     * Places the loaded banner's top left corner at pixel (x, y).
     */
    public void showBannerAd(int x, int y) {
        showBannerAd(x, y, "");
    }

    public void showBannerAd(int x, int y, String ad_platform) {
        // With top-left gravity, y becomes the top margin and x the horizontal shift, so (100, 50)
        // puts the banner 50 px below the top and 100 px from the left.
        placeBanner(ad_platform, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Places the loaded banner at the location type, moved by x and y.
     */
    public void showBannerAd(int x, int w, int y, int h, int type) {
        // y is the margin from the vertical edge of that location, for example type 7 with y 20
        // lifts a bottom-centre banner 20 px, while x shifts it sideways.
        placeBanner("", Constant.LOCATION[type], x, y);
    }

    private void placeBanner(String platform, int gravity, int x, int y) {
        BannerAdapter banner = (BannerAdapter) adapter(JinkeAdType.BANNER, platform);
        // getView reports the load failure itself when nothing is loaded.
        View view = banner == null ? null : banner.getView();
        if (view != null) {
            banner.realShow(this, gravity, y, "");
            // The layout params carry only a vertical margin, so the horizontal place is set as a
            // translation of the placed view.
            view.setTranslationX(x);
        }
    }

    public void fetchInterAd() {
        fetchInterAd("", "");
    }

    public void fetchInterAd(String position) {
        fetchInterAd(position, "");
    }

    public void fetchInterAd(String position, String ad_platform) {
        BaseAdapter inter = adapter(JinkeAdType.INTER, ad_platform);
        if (inter != null) {
            inter.realFetch(position);
        }
    }

    public void fetchInterAd(String position, String type, String w_h) {
        // Any registered interstitial adapter is used; type is passed on to its fetch.
        InterAdapter inter = (InterAdapter) adapter(JinkeAdType.INTER, "");
        if (inter != null) {
            inter.realFetch(position, type);
        }
    }

    public void showInterAd() {
        showInterAd("", "");
    }

    public void showInterAd(String position) {
        showInterAd(position, "");
    }

    public void showInterAd(String position, String ad_platform) {
        BaseAdapter inter = adapter(JinkeAdType.INTER, ad_platform);
        if (inter != null) {
            inter.realShow(position);
        }
    }

    public void fetchRewardAd() {
        fetchRewardAd("", "");
    }

    public void fetchRewardAd(String position) {
        fetchRewardAd(position, "");
    }

    public void fetchRewardAd(String position, String ad_platform) {
        BaseAdapter reward = adapter(JinkeAdType.REWARD, ad_platform);
        if (reward != null) {
            reward.realFetch(position);
        }
    }

    public void showRewardAd() {
        showRewardAd("");
    }

    public void showRewardAd(String position) {
        // Always the registered reward adapter of any platform.
        BaseAdapter reward = adapter(JinkeAdType.REWARD, "");
        if (reward != null) {
            reward.realShow(position);
        }
    }

    public void fetchNativeAd(String position, String ad_platform, String w_h) {
        NativeAdapter nativeAd = (NativeAdapter) adapter(JinkeAdType.NATIVE, ad_platform);
        if (nativeAd != null) {
            // The size text w_h is passed unchanged to the native adapter's fetch.
            nativeAd.realFetch(position, w_h);
        }
    }

    /**
     * No x_y shows the big image; otherwise x_y is the JSON (pixX, pixY, location) that places
     * the native banner.
     */
    public void showNativeAd(String position, String x_y, String ad_platform) {
        NativeAdapter nativeAd = (NativeAdapter) adapter(JinkeAdType.NATIVE, ad_platform);
        if (nativeAd == null) {
            return;
        }
        if (TextUtils.isEmpty(x_y)) {
            nativeAd.show(this, position, Constant.AdSubType.NATIVE_BIG_IMAGE_INTER.getTypeId(), "");
        } else {
            nativeAd.show(this, position, Constant.AdSubType.NATIVE_BANNER.getTypeId(), x_y);
        }
    }

    public void isShowNativeAd(String type, boolean isShow) {
        // Shows or hides the registered native view of any platform.
        NativeAdapter nativeAd = (NativeAdapter) adapter(JinkeAdType.NATIVE, "");
        if (nativeAd != null) {
            nativeAd.showNativeView(isShow);
        }
    }
}
