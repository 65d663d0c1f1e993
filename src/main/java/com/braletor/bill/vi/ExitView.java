/*
 * Builds a white vertical confirmation panel made of a header text, a divider, a body prompt,
 * another divider and a two-column DivideLayout of three OptionViews. The options are for
 * switching account, exiting and continuing. The switch option starts GONE, so the exit and
 * continue options fill the single visible row. A click turns the tapped option's text red and
 * resets the others to grey. It then passes that option's id constant to the ExitCallback, if one
 * has been registered; without a callback a click only changes the colors.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.lib_billing.common.util.DPUtils;

public class ExitView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private TextView mHeaderTextView;
    private TextView mBodyTextView;
    private View mHeaderLineView;
    private DivideLayout mDlLandItemBox;
    private OptionView exitOption;

    private FrameLayout.LayoutParams mDlLandItemBoxParams;
    /**
     * Passed to DivideLayout.setColumn, so two visible options share one row.
     */
    private final int COLUMN = 2;

    /**
     * These constants are also set as the option views' ids, and onClick switches on the id to
     * know which option was tapped.
     */
    public static final int SWITCH_VIEW_ID = 0;
    public static final int EXIT_VIEW_ID = 1;
    public static final int CONTINUE_VIEW_ID = 2;

    public ExitView(Context context) {
        this(context, null);
    }

    private OptionView switchOption;
    private OptionView continueOption;

    public interface ExitCallback {
        void exit(int index);
    }

    private ExitCallback mExitCallback;

    public ExitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        initView();
    }

    /**
     * 初始化并且添加子元素
     */
    private void initView() {
        // Order matters because each step appends to this LinearLayout: first the header and its
        // divider, then the body and its divider, then the option grid.
        headerView();
        bodyView();
        tailView();
    }

    /**
     * HeaderView
     */
    private void headerView() {
        mHeaderTextView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.topMargin = DPUtils.dip2px(mContext, 10);
        mHeaderTextView.setLayoutParams(layoutParams);
        mHeaderTextView.setText("温馨提示");
        mHeaderTextView.setTextSize(19);
        mHeaderTextView.setTextColor(Color.BLACK);
        addView(mHeaderTextView);
        lineView(10);
    }

    /**
     * BodyView
     */
    private void bodyView() {
        mBodyTextView = new TextView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.topMargin = DPUtils.dip2px(mContext, 28);
        mBodyTextView.setLayoutParams(layoutParams);
        mBodyTextView.setText("请确认是否退出游戏？");
        mBodyTextView.setTextSize(15);
        mBodyTextView.setTextColor(0xff929292);
        addView(mBodyTextView);
        lineView(28);
    }

    /**
     * tailView
     */
    private void tailView() {
        mDlLandItemBox = new DivideLayout(mContext);

        mDlLandItemBoxParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, DPUtils.dip2px(mContext, 50));
        // Orientation is read only once, while the view is built, so the 3dp vertical margins
        // follow the orientation at construction and are not updated on rotation.
        Configuration config = mContext.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDlLandItemBoxParams.topMargin = DPUtils.dip2px(mContext, 3);
            mDlLandItemBoxParams.bottomMargin = DPUtils.dip2px(mContext, 3);
        }
        mDlLandItemBox.setLayoutParams(mDlLandItemBoxParams);
        mDlLandItemBox.setColumn(COLUMN);
        mDlLandItemBox.setColumnDivideSize(DPUtils.dip2px(mContext, 1));
        // This grey background shows through the 1dp column gap between the white options and acts
        // as their separator.
        mDlLandItemBox.setBackgroundColor(0xffd4d4d4);
        switchOption = new OptionView(mContext);
        // Because DivideLayout skips GONE children, the exit option takes column 0 and the
        // continue option takes column 1.
        switchOption.setVisibility(View.GONE);
        switchOption.setId(SWITCH_VIEW_ID);
        switchOption.setGravity(Gravity.CENTER);
        switchOption.setText("切换账号");
        switchOption.setBackgroundColor(Color.WHITE);
        switchOption.setOnClickListener(this);
        mDlLandItemBox.addView(switchOption, generateOptionLayoutParams());

        exitOption = new OptionView(mContext);
        exitOption.setId(EXIT_VIEW_ID);
        exitOption.setGravity(Gravity.CENTER);
        exitOption.setText("退出游戏");
        exitOption.setBackgroundColor(Color.WHITE);
        exitOption.setOnClickListener(this);
        mDlLandItemBox.addView(exitOption, generateOptionLayoutParams());

        continueOption = new OptionView(mContext);
        continueOption.setId(CONTINUE_VIEW_ID);
        continueOption.setGravity(Gravity.CENTER);
        continueOption.setText("继续玩");
        continueOption.setBackgroundColor(Color.WHITE);
        continueOption.setOnClickListener(this);
        mDlLandItemBox.addView(continueOption, generateOptionLayoutParams());

        addView(mDlLandItemBox);
    }

    /**
     * 横向Option父布局的参数
     */
    private ViewGroup.LayoutParams generateOptionLayoutParams() {
        // Full width lets DivideLayout size each option to exactly one column.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * HeaderLineView
     */
    private void lineView(int margin) {
        // Reassigned on every call, so the field holds only the most recently added divider.
        mHeaderLineView = new View(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DPUtils.dip2px(mContext, 1));
        layoutParams.gravity = Gravity.CENTER;
        // margin is in dp and is converted here, so callers pass 10 and 28 directly.
        layoutParams.topMargin = DPUtils.dip2px(mContext, margin);
        layoutParams.leftMargin = DPUtils.dip2px(mContext, 2);
        layoutParams.rightMargin = DPUtils.dip2px(mContext, 2);
        mHeaderLineView.setLayoutParams(layoutParams);
        mHeaderLineView.setBackgroundColor(0xffd4d4d4);
        addView(mHeaderLineView);
    }

    @Override
    public void onClick(View view) {
        // Any id other than the three constants falls through with no effect.
        switch (view.getId()) {
            case SWITCH_VIEW_ID:
                switchOption.setTextColor(0xffbb2010);
                exitOption.setTextColor(0xff333333);
                continueOption.setTextColor(0xff333333);
                if (null != mExitCallback) {
                    mExitCallback.exit(SWITCH_VIEW_ID);
                }

                break;
            case EXIT_VIEW_ID:
                switchOption.setTextColor(0xff333333);
                exitOption.setTextColor(0xffbb2010);
                continueOption.setTextColor(0xff333333);
                if (null != mExitCallback) {
                    mExitCallback.exit(EXIT_VIEW_ID);
                }
                break;

            case CONTINUE_VIEW_ID:
                switchOption.setTextColor(0xff333333);
                exitOption.setTextColor(0xff333333);
                continueOption.setTextColor(0xffbb2010);
                if (null != mExitCallback) {
                    mExitCallback.exit(CONTINUE_VIEW_ID);
                }
                break;
        }
    }

    /**
     * onClick reads this field on each click, so it can be set or replaced at any time. A null
     * value stops the callbacks.
     */
    public void setExitCallback(ExitCallback exitCallback) {
        this.mExitCallback = exitCallback;
    }
}
