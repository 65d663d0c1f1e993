/*
 * Push kept as one instance. initPush stores the application context and creates the notification
 * channel, and registerPush needs that context. Registration answers reach the push listener. Each
 * local notification gets a new id, is recorded, and is announced to the message listener, so that
 * clearLocalNotifications can later cancel only those. Each listener slot holds one listener, and
 * setting it again replaces the old one.
 */
package com.braletor.engine_common.SdkImpl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braletor.engine_common.utils.LogUtils;
import com.jkjoy.push.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push: registration with the push service (its token goes to the push listener) and local
 * notifications, which Android shows and the push message listener hears of.
 */
public class PushImpl {
    /**
     * The channel that local notifications use on Android 8 and later, created when missing by
     * getNotificationManager.
     */
    private static final String CHANNEL_ID = "jk_push";

    public interface PushListener {
        void onPushResult(String method, String message);
    }

    private static volatile PushImpl sPushImpl = null;
    private Context mContext;
    private PushListener mPushListener;
    private PushListener mMessageListener;
    /**
     * Ids of the local notifications shown, which clearLocalNotifications cancels.
     */
    private final List<Integer> mLocalIds = new ArrayList<>();
    /**
     * Starts at 1 and only grows, so the first notification gets id 1 and the second id 2, and ids
     * are not reused within the process.
     */
    private int mNextId = 1;

    private PushImpl() {
    }

    public static PushImpl getInstance() {
        if (sPushImpl == null) {
            synchronized (PushImpl.class) {
                if (sPushImpl == null) {
                    sPushImpl = new PushImpl();
                }
            }
        }
        return sPushImpl;
    }

    public void setPushListener(PushListener listener) {
        mPushListener = listener;
    }

    public void addPushMessageListener(PushListener listener) {
        mMessageListener = listener;
    }

    public void initPush(Context context) {
        LogUtils.d("PushImpl--initPush");
        mContext = context.getApplicationContext();
        // Called for its side effect of creating the channel early.
        getNotificationManager(mContext);
    }

    public void registerPush() {
        LogUtils.d("PushImpl--registerPush");
        if (mContext == null) {
            // Before initPush there is no context, so the push listener gets code -1.
            send(mPushListener, "onRegisterPush", result(-1, "initPush first", null));
            return;
        }
        PushService.register(mContext, new PushService.RegisterCallback() {
            @Override
            public void onRegister(int code, String token) {
                // Code 0 is success; the token is added only when non-null, as in
                // {"code":0,"msg":"success","token":...}.
                send(mPushListener, "onRegisterPush", result(code, code == 0 ? "success" : "register fail", token));
            }
        });
    }

    public void addLocalNotification(Context context, String message) {
        LogUtils.d("PushImpl--addLocalNotification : " + message);
        NotificationManager manager = getNotificationManager(context);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // Tapping opens the app's launch activity; every notification uses request code 0 with
            // the immutable flag.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        int id = mNextId++;
        manager.notify(id, builder.build());
        mLocalIds.add(id);
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The message listener hears the id and the text, for example id 3 for the third
        // notification.
        send(mMessageListener, "onLocalNotification", data.toString());
    }

    public void clearLocalNotifications(Context context) {
        LogUtils.d("PushImpl--clearLocalNotifications");
        NotificationManager manager = getNotificationManager(context);
        for (int id : mLocalIds) {
            manager.cancel(id);
        }
        // Ids are forgotten after cancelling, so a second call cancels nothing.
        mLocalIds.clear();
    }

    public void cancelAllNotifaction(Context context) {
        LogUtils.d("PushImpl--cancelAllNotifaction");
        getNotificationManager(context).cancelAll();
        // Cancels every notification of the app, pushed ones too, and drops the recorded ids to
        // match.
        mLocalIds.clear();
    }

    private NotificationManager getNotificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when the lookup finds none, so repeated calls do not
        // recreate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    private String result(int code, String msg, String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            if (token != null) json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void send(PushListener listener, String method, String message) {
        LogUtils.d("PushImpl--" + method + " : " + message);
        if (listener != null) {
            listener.onPushResult(method, message);
        }
    }
}
