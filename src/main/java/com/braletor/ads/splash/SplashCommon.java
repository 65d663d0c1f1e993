/*
 * Runs a splash-screen activity that initializes the tracking config on creation and then uses a
 * stored flag to choose between fetchSplashAd and next, both hooks that only log or do nothing
 * here. A permission path checks four runtime permissions and requests the missing ones. After the
 * result, it picks the ad or next() from two required permissions and the configured platform_id.
 * The public mCanJump flag, cleared in onPause and set at the end of onResume, gates a call to
 * next() on resume.
 */
package com.braletor.ads.splash;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.braletor.ads.config.TrackSdkConfig;
import com.braletor.ads.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashCommon extends Activity {

    private static final String TAG = SplashCommon.class.getSimpleName();
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    /**
     * Collects the permissions that checkAndRequestPermissions finds not granted; the array passed
     * to requestPermissions is built from it.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<String>();
    /**
     * Public, so other code can set it; onResume calls next() only when it is true at that moment.
     */
    public boolean mCanJump = false;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TrackSdkConfig.getInstance().init(getApplicationContext());
        // When the stored flag is false the splash ad is skipped and next() runs at once.
        boolean isOpenSplash = SharedPreferencesUtils.getSplashSpBoolean(this, "isOpenSplash");
        Log.i("LogUtils", "SplashCommon--isOpenSplash:" + isOpenSplash);
        if (isOpenSplash) {
            fetchSplashAd();
        } else {
            next();
        }
    }

    public void next() {
        Log.d(TAG, "next");
    }

    public void fetchSplashAd() {
    }

    /**
     * 检测应用程序所需要的权限
     */
    private void checkAndRequestPermissions() {
        // 检查是否拥有所需要的权限
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // An empty list means all four permissions were already granted, so no dialog is shown and
        // the ad is fetched directly.
        if (mNeedRequestPMSList.size() == 0) {
            fetchSplashAd();// 权限都已经有了，那么直接调用SDK
        } else {
            // 请求权限方法
            String[] temp = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(temp);//将List转为数组
            requestPermissions(temp, REQUEST_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            // String.valueOf turns a null config value into "null", which matches neither id and
            // so leads to fetchSplashAd.
            String platformId = String.valueOf(TrackSdkConfig.getInstance().get("platform_id"));
            // Only phone state and storage count here, so denying calendar or location alone still
            // fetches the ad. Example: storage denied with platform_id "60" goes to next(), while
            // the same denial with any other id still fetches the ad.
            if (hasNecessaryPMSGranted()) {
                fetchSplashAd();
            } else if (platformId.equals("6") || platformId.equals("60")) {
                next();
            } else {
                fetchSplashAd();
            }
        }
    }


    private boolean hasNecessaryPMSGranted() {
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume sees false and only sets the flag. onPause clears it, so a later resume
        // calls next() only if mCanJump was set to true after that pause.
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCanJump = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks Back and Home key-downs as handled, so the default Back action of
        // finishing the activity does not run; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
