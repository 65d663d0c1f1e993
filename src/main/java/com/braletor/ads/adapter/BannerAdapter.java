package com.braletor.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.braletor.ads.JinkeAdType;
import com.braletor.engine_common.utils.LogUtils;

import java.util.Map;

/**
 * A banner: its view is placed in the activity's decor view at a gravity.
 */
public abstract class BannerAdapter extends BaseAdapter {
    /**
     * Whether the banner's view is placed in an activity.
     */
    protected boolean isShowBanner = false;

    public BannerAdapter(Context context, String name, JinkeAdType type) {
        super(context, name, type);
    }

    public void realShow(Activity activity, int gravity, String adPositionId) {
        place(activity, gravity, 0);
    }

    /**
     * y moves the banner away from the edge of its gravity (down from the top, up from the bottom).
     */
    public void realShow(Activity activity, int gravity, int y, String adPositionId) {
        place(activity, gravity, y);
    }

    private void place(Activity activity, int gravity, int y) {
        View view = getView();
        if (view == null) {
            return;
        }
        // A view has one parent: a banner shown again is moved.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        FrameLayout.LayoutParams params = old == null
                ? new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity)
                : new FrameLayout.LayoutParams(old.width, old.height, gravity);
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            params.bottomMargin = y;
        } else {
            params.topMargin = y;
        }
        ((FrameLayout) activity.getWindow().getDecorView()).addView(view, params);
        isShowBanner = true;
        LogUtils.d("BannerAdapter--placed gravity=" + gravity + " y=" + y);
    }

    public abstract void showBanner(boolean showBanner);

    public abstract View getView();

    /**
     * Reports the show with the banner's place on screen and size.
     */
    public void getViewConfig(View view, Map<Object, Object> resultMap) {
        if (view == null) {
            onAdShowFail(resultMap);
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        resultMap.put("x", location[0]);
        resultMap.put("y", location[1]);
        resultMap.put("width", view.getWidth());
        resultMap.put("height", view.getHeight());
        onAdShowSuccess(resultMap);
    }
}
