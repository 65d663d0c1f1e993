/*
 * Asks a remote service, on a background thread, whether a user has passed real-name verification,
 * and reports the result through a callback. The request is a form POST of appId, session and uid
 * plus an HMAC-SHA1 signature of those fields made with the caller's key. The URL comes from
 * PlatformConfig under "real_name_verify_url". The reply's JSON fields errcode, adult and age
 * decide between hasRealName with an age and notRealName. readStream drains a response stream into
 * text.
 */
package com.braletor.bill.utils;

import android.text.TextUtils;
import android.util.Log;

import com.braletor.lib_billing.common.config.PlatformConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RealNameVerifyUtils {
    /**
     * 提供实名认证的回调接口
     */
    public interface RealNameVerifyCallback {
        /**
         * 已实名
         *
         * @param age    正数，年龄
         */
        void hasRealName(int age);

        /**
         * 未实名或者校验失败
         */
        void notRealName();
    }

    /**
     * A single worker thread runs the requests one at a time, in the order they are submitted; the
     * callbacks from the request are invoked on that thread.
     */
    private static final ExecutorService sNetPool = Executors.newSingleThreadExecutor();

    public static void getRealNameInfo(final String appId, final String session, final String uid,
                                       final String key, final RealNameVerifyCallback callback) {
        // An empty or null key skips the network and reports notRealName at once, on the caller's
        // thread.
        if (TextUtils.isEmpty(key)) {
            callback.notRealName();
            return;
        }

        sNetPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The signed string uses the raw values in the order appId, session, uid,
                    // while the body below sends URL-encoded copies of them.
                    final String origin = "appId=" + appId + "&session=" + session + "&uid=" + uid;
                    String signature = HmacSHA1EncryptionUtils.HmacSHA1Encrypt(origin, key);

                    String params = "appId=" + URLEncoder.encode(appId, "UTF-8")
                            + "&session=" + URLEncoder.encode(session, "UTF-8")
                            + "&uid=" + URLEncoder.encode(uid, "UTF-8")
                            + "&signature=" + URLEncoder.encode(signature, "UTF-8");



                    URL url = new URL(PlatformConfig.getInstance().get("real_name_verify_url"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    // Timeouts are in milliseconds (50 s to connect, 10 s to read); hitting either
                    // throws into the catch below and so ends in notRealName.
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.connect();

                    conn.getOutputStream().write(params.getBytes());
                    conn.getOutputStream().flush();
                    conn.getOutputStream().close();

                    int httpCode = conn.getResponseCode();
                    Log.i("UNITYCALL", "XiaomiPurchaseManager--getRealNameInfo loginvalidate httpCode:" + httpCode);
                    // On a non-200 status the error stream is read instead, so the body can still
                    // be parsed for errcode.
                    String data = httpCode == HttpURLConnection.HTTP_OK ? RealNameVerifyUtils.readStream(conn.getInputStream()) : RealNameVerifyUtils.readStream(conn.getErrorStream());
                    Log.d("UNITYCALL", "XiaomiPurchaseManager--debug  return msg:" +  data);
                    JSONObject respJsonData = new JSONObject(data);
                    // getInt throws when errcode is missing or not a number, which leads to
                    // notRealName through the catch; only errcode 200 goes on to the adult check.
                    int errcode = respJsonData.getInt("errcode");
                    if (errcode != 200) {
                        String errMsg = respJsonData.optString("errMsg", "");
                        Log.e("UNITYCALL", "XiaomiPurchaseManager--getRealNameInfo loginvalidate fail, errcode:" +  errcode
                                +  "  msg:" + errMsg);
                        callback.notRealName();
                        return;
                    }

                    // A missing adult field defaults to 409, which matches neither 407 nor 408 and
                    // so reports notRealName.
                    int adult = respJsonData.optInt("adult", 409);
                    Log.i("UNITYCALL", "XiaomiPurchaseManager--getRealNameInfo loginvalidate adult:" + adult);
                    if (adult == 407 || adult == 408) {
                        int age = respJsonData.optInt("age", -1);
                        Log.i("UNITYCALL", "XiaomiPurchaseManager--getRealNameInfo loginvalidate age:" + age);
                        // A positive age from the server is passed through unchanged.
                        if(age > 0) {
                            callback.hasRealName(age);
                        }
                        else {
                            // Without a positive age the result falls back on adult: 407 gives 19
                            // and 408 gives 17. For example, {"errcode":200,"adult":408} gives
                            // hasRealName(17).
                            if(adult == 407)
                                callback.hasRealName(19);
                            else
                                callback.hasRealName(17);
                        }
                    } else {
                        callback.notRealName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("UNITYCALL", "XiaomiPurchaseManager--getRealNameInfo exception", e);
                    callback.notRealName();
                }
            }
        });
    }

    /**
     * Reads line by line with the platform default charset and appends "\n" after each line, so
     * text that is not empty ends with a newline. An IOException while reading returns whatever
     * was read so far. Both streams are closed on every path that gets past the reader's
     * construction.
     */
    public static String readStream(InputStream inStream) {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
        StringBuilder builder = new StringBuilder();
        String line ;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            bufferedReader.close();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
