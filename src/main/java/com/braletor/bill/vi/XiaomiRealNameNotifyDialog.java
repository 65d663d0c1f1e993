/*
 * Shows an overlay asking the user to complete real-name verification. Its OK button requests
 * verification info and relays the result to the caller's VerificationInfoListener. start moves to
 * the main thread and builds an instance, whose constructor adds the overlay window at once.
 * Nothing keeps the instance except the click and result listeners it creates. On either result
 * the caller's listener runs first, and then the overlay is removed from the WindowManager.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.braletor.bill.XiaomiPurchaseManager;
import com.braletor.lib_billing.R;
import com.braletor.lib_billing.common.VerificationInfoListener;

public class XiaomiRealNameNotifyDialog {
    private VerificationInfoListener listener;
    private View realNameNotifyView;
    private View loadingView;


    public static void start(final Context context, final VerificationInfoListener listener) {
        // The overlay window is created on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new XiaomiRealNameNotifyDialog(context, listener);
            }
        });
    }

    public XiaomiRealNameNotifyDialog(final Context context, VerificationInfoListener listener) {
        this.listener = listener;

        // Shows the real-name notice as a panel window added directly to the WindowManager
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Not focusable, so key input stays with the window behind the overlay. The no-limits flag
        // lets the window extend past the screen bounds.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.CENTER;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        Display display = windowManager.getDefaultDisplay();
        // Uses integer division: on a 1080 x 1920 display the window is 1920 - 192 = 1728 px high
        // and 1080 - 360 = 720 px wide.
        params.height = display.getHeight() - (display.getHeight() / 10);
        params.width = display.getWidth() - (display.getWidth() / 3);
        params.format = PixelFormat.RGBA_8888;
        windowManager.addView(getRealNameView(context, params.width, params.height), params);

    }

    private View getRealNameView(Context context, int width, int height) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.billing_xiaomi_activity_real_name_notify, null, false);
        // The view is inflated without a parent, so the window's size is set on it directly to
        // make its layout params match the window.
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        realNameNotifyView = view.findViewById(R.id.billing_xiaomi_real_name_notify_relative);
        loadingView = view.findViewById(R.id.billing_xiaomi_real_name_loading);
        ((TextView) view.findViewById(R.id.billing_xiaomi_real_name_notify_text)).setText("亲，请点击悬浮球\n进入个人中心\n进行实名认证");
        view.findViewById(R.id.billing_xiaomi_real_name_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // INVISIBLE keeps the notice's space, so the layout does not shift while the
                // loading view is shown.
                realNameNotifyView.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                XiaomiPurchaseManager.getVerifyInfoCommon(new VerificationInfoListener() {
                    @Override
                    public void verificationSuccess(int age) {
                        // The caller's listener may be null. The overlay is removed in either
                        // case, after the listener has run.
                        if (XiaomiRealNameNotifyDialog.this.listener != null) {
                            XiaomiRealNameNotifyDialog.this.listener.verificationSuccess(age);
                        }
                        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        w.removeView(view);
                    }

                    @Override
                    public void verificationFail(final String reason, final int errorCode) {
                        if (XiaomiRealNameNotifyDialog.this.listener != null) {
                            XiaomiRealNameNotifyDialog.this.listener.verificationFail(reason, errorCode);
                        }
                        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        w.removeView(view);
                    }
                });
            }
        });
        return view;
    }
}
