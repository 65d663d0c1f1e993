/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk.MiCommplatform): login, pay
 * and the exit dialog. Like the SDK it answers later, on the main looper (run it to get the answer).
 * Login succeeds with an account made up from a login counter and the time; pay answers unpaid
 * (-18003); exit answers 10001 (the player confirmed). Only a test's own setNext… call changes the
 * next answer, once.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static final long FIRST_UID = 3150000000L;
    private static MiCommplatform instance;
    private static int loginCount = 0;
    private static int nextLoginCode = 0;
    private static int nextPayCode = -18003;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    /** Test only: the code the next miLogin answers (0 success, -12, -102, -18006, …). */
    public static void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    /** Test only: the code the next miUniPay answers (0 paid, -18004, -18006, …). */
    public static void setNextPayCode(int code) {
        nextPayCode = code;
    }

    /** Test only: the uid the next successful login will get. */
    public static long nextUid() {
        return FIRST_UID + loginCount + 1;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed " + activity.getClass().getSimpleName());
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = nextLoginCode;
        nextLoginCode = 0;
        final MiAccountInfo info;
        if (code == 0) {
            long uid = nextUid();
            loginCount++;
            info = new MiAccountInfo(uid, "session-" + uid + "-" + System.currentTimeMillis(), "mi_player_" + loginCount);
            Log.i(TAG, "miLogin -> 0 uid=" + uid + " session=" + info.getSessionId());
        } else {
            info = null;
            Log.i(TAG, "miLogin -> " + code);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, info);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = nextPayCode;
        nextPayCode = -18003;
        Log.i(TAG, "miUniPay " + buyInfo + " -> " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        Log.i(TAG, "miAppExit -> 10001");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }
}
