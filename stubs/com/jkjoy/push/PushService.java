/*
 * Stand-in for the push service's registration server, which hands an app installed on a device
 * its registration token. The token is derived from the package name and the device's Android id,
 * so one app on one device always gets the same token.
 */
package com.jkjoy.push;

import android.content.Context;
import android.provider.Settings;

import com.braletor.engine_common.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushService {

    public interface RegisterCallback {
        void onRegister(int code, String token);
    }

    public static void register(Context context, RegisterCallback callback) {
        String packageName = context.getPackageName();
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtils.d("PushService--register package:" + packageName + " device:" + device);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((packageName + "/" + device).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            callback.onRegister(0, token.toString());
        } catch (NoSuchAlgorithmException e) {
            callback.onRegister(-1, null);
        }
    }
}
