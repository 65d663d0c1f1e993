/*
 * Stand-in for the maker's privacy agreement SDK (com.jinke.demand.agreement.JkPrivacyAgreementSDK):
 * shows the agreement text found at a path (a file, else an asset of that name) in a plain dialog.
 */
package com.jinke.demand.agreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The text is read whole on the calling thread first, so an unreadable path only logs an error;
 * the one-button dialog is then posted to the UI thread.
 */
public class JkPrivacyAgreementSDK {
    private static final String TAG = "JkPrivacyAgreementSDK";

    public static void showPrivacyAgreement(final Activity activity, String path) {
        final String text;
        try {
            text = read(new File(path).isFile() ? new FileInputStream(path) : activity.getAssets().open(path));
        } catch (IOException e) {
            Log.e(TAG, "no privacy agreement at " + path);
            return;
        }
        Log.i(TAG, "showPrivacyAgreement " + path + " (" + text.length() + " chars)");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("隐私协议")
                        .setMessage(text)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
