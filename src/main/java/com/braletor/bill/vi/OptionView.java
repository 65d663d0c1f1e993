/*
 * A TextView styled as an option row, with 16sp dark text, a BorderDrawable background, 10dp
 * horizontal and 15dp vertical padding. It can show a left icon looked up by name, with a fixed
 * arrow on the right. Helper methods widen the left or right padding to a given pixel width.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.bill.drawable.BorderDrawable;
import com.braletor.bill.utils.ResourceUtils;
import com.braletor.lib_billing.common.util.DPUtils;

public class OptionView extends TextView {
    private Context mContext;
    private static final int PADDING_LEFT_DP = 10;
    private static final int PADDING_RIGHT_DP = 10;

    public OptionView(Context context) {
        this(context, null);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(16);
        setTextColor(0xff333333);
        // setBackground exists from API 16 on; older versions use setBackgroundDrawable with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(new BorderDrawable(0xffdedede, DPUtils.dip2px(mContext, 1), 0xfff7f7f7));
        } else {
            setBackgroundDrawable(new BorderDrawable(0xffdedede, DPUtils.dip2px(mContext, 1), 0xfff7f7f7));
        }
        setPadding(DPUtils.dip2px(mContext, PADDING_LEFT_DP),
                DPUtils.dip2px(mContext, 15),
                DPUtils.dip2px(mContext, PADDING_RIGHT_DP),
                DPUtils.dip2px(mContext, 15));
    }

    public void setIcon(String name) {
        // The right-hand arrow is always the same named drawable; only the left icon comes from
        // name.
        Drawable arrow = ResourceUtils.getDrawable(mContext, "icon_arrow_forward");
        setCompoundDrawablesWithIntrinsicBounds(
                ResourceUtils.getDrawable(mContext, name), null,
                arrow, null);
    }

    public void notchOnLeft(int width) {
        // getLeft only has a meaningful value after layout. If the left edge plus the default 10dp
        // padding already exceeds width, the padding is left unchanged. Otherwise the left padding
        // becomes width: with a left edge of 0, 10dp = 30 px at density 3 and width 90, the
        // padding becomes 90.
        if (getLeft() + DPUtils.dip2px(mContext, PADDING_LEFT_DP) > width) {
            return;
        }
        setPadding(width, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void notchOnRight(int width) {
        // The parent must be a laid-out ViewGroup.
        ViewGroup viewGroup = (ViewGroup) getParent();
        // The same rule, mirrored: the parent's right minus this view's right, plus the default
        // 10dp right padding, is compared with width before the right padding is replaced.
        if (viewGroup.getRight() - getRight() + DPUtils.dip2px(mContext, PADDING_RIGHT_DP) > width) {
            return;
        }

        setPadding(getPaddingLeft(), getPaddingTop(), width, getPaddingBottom());
    }
}
