/*
 * Stand-in for the maker's charge limit SDK (com.outfit7.talkingfriends.jinke.LimitUtils): the
 * month's charge total against a cap it holds, and its plain views (Toasts). Calls are logged
 * under the tag "LimitUtils".
 */
package com.outfit7.talkingfriends.jinke;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.jkjoy.Initialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LimitUtils {
    private static final String TAG = "LimitUtils";
    /** The monthly cap, in cents. */
    private static final int MONTH_CAP = 20000;
    private static LimitUtils sInstance;
    private Activity activity;

    public static LimitUtils getInstance() {
        if (sInstance == null) {
            sInstance = new LimitUtils();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        Log.i(TAG, "init, month total " + monthTotal());
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("jk_limit", Context.MODE_PRIVATE);
    }

    /** The total is kept per month, so a new month starts from 0. */
    private String monthKey() {
        return "total_" + new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    private int monthTotal() {
        return prefs().getInt(monthKey(), 0);
    }

    public boolean allowToCharge(int amount) {
        boolean allow = monthTotal() + amount <= MONTH_CAP;
        Log.i(TAG, "allowToCharge " + amount + " (month " + monthTotal() + ", cap " + MONTH_CAP + "): " + allow);
        if (!allow) {
            showTipView();
        }
        return allow;
    }

    public void updateMothTotalMoney(int amount) {
        int total = monthTotal() + amount;
        prefs().edit().putInt(monthKey(), total).apply();
        Log.i(TAG, "updateMothTotalMoney " + amount + ": month " + total);
    }

    /** The ID card view is due while the player has no real name. */
    public boolean isShowIDCardView() {
        boolean show = Initialization.getRealNameAge() < 0;
        Log.i(TAG, "isShowIDCardView " + show);
        return show;
    }

    public void showIDCardView() {
        show("请先完成实名认证");
    }

    public void showTipView() {
        show("本月充值已达上限（" + monthTotal() / 100 + "/" + MONTH_CAP / 100 + "元）");
    }

    public void showRemainTimeView(int viewType) {
        show("剩余游戏时间：" + Initialization.getRemainingMinutes() + "分钟（" + viewType + "）");
    }

    private void show(final String text) {
        Log.i(TAG, "show " + text);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
