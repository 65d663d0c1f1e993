/*
 * A Dialog that can take a rounded white window background and keeps its window in sticky
 * immersive full-screen mode. It also ignores touches outside itself and posts the event code -10
 * to the shared EventBus on every key press.
 */
package com.braletor.bill.vi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.braletor.bill.drawable.CircleDrawable;
import com.braletor.engine_common.event.EventBus;

public class CustomDialog extends Dialog {
    private Context mContext;
    private Activity mActivity;

    public CustomDialog(Activity context) {
        // A theme id of 0 makes Dialog fall back to the context's default dialog theme. Only this
        // constructor sets mActivity, and only the two-argument one sets mContext.
        this(context, 0);
        mActivity = context;
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /*
    为Dialog设置圆角背景
     */
    public void setRadius(int radius) {
        // Replaces the whole window background, so a later call with another radius discards the
        // earlier drawable.
        getWindow().setBackgroundDrawable(new CircleDrawable(Color.WHITE, radius));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Applied in onStart, which runs on every show, so the system bars are hidden again each
        // time the dialog appears.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(attributes);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posted for every key, including Back, before the superclass decides whether the key
        // cancels the dialog.
        EventBus.getInstance().postEvent(-10);
        return super.onKeyDown(keyCode, event);
    }
}
