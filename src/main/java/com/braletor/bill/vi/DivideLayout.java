/*
 * Places visible children left to right in a grid with a fixed number of columns, with
 * configurable pixel gaps between columns and between rows. Every child gets the same column
 * width. An optional listener learns each child's row and column as soon as it is placed. Both
 * onMeasure and onLayout read the column count and gap sizes, so the setters must be called before
 * the view is measured.
 */
package com.braletor.bill.vi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class DivideLayout extends ViewGroup {

    private int mColumn = 2;
    private int mColumnDivideSize;
    private int mRowDivideSize;
    private LayoutChildrenListener mLayoutChildrenListener;

    public DivideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DivideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DivideLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Padding is added back because measureChildren subtracts it again, so a MATCH_PARENT
        // child ends up exactly one column wide. For example, 301 px of content, 2 columns and a 1
        // px gap give (301 - 1) / 2 = 150 px. The column count must be at least 1, since it is a
        // divisor here and in onLayout.
        int childSpecWidth = (originalWidth - mColumnDivideSize * (mColumn - 1)) / mColumn + getPaddingLeft() + getPaddingRight();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSpecWidth, MeasureSpec.EXACTLY);
        // The height spec is passed on unchanged, so each child is measured against the full
        // height given to this layout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int curTop = getPaddingTop();
        int curChildLeft = getPaddingLeft();
        int childCount = getChildCount();
        int curChildRight;
        int curChildBottom;
        for (int i = 0, index = 0; i < childCount; i++) {
            View itemView = getChildAt(i);
            int visibility = itemView.getVisibility();
            // GONE children are skipped without advancing index, so a hidden child leaves no empty
            // cell in the grid.
            if (visibility == View.GONE) {
                continue;
            }

            curChildRight = curChildLeft + itemView.getMeasuredWidth();
            curChildBottom = curTop + itemView.getMeasuredHeight();
            itemView.layout(curChildLeft, curTop, curChildRight, curChildBottom);
            if (null != mLayoutChildrenListener) {
                mLayoutChildrenListener.finishLayout(itemView, index / mColumn, index % mColumn);
            }
            if ((index % mColumn) == (mColumn - 1)) {
                // A row ends after its last column. The next row starts below this last child's
                // height only, not below the tallest child in the row.
                curTop = curTop + itemView.getMeasuredHeight() + mRowDivideSize;
                curChildLeft = getPaddingLeft();
            } else {
                curChildLeft = curChildLeft + itemView.getMeasuredWidth() + mColumnDivideSize;
            }
            ++index;
        }
    }

    public void setColumn(int column) {
        mColumn = column;
    }

    public void setColumnDivideSize(int px) {
        mColumnDivideSize = px;
    }

    public void setRowDivideSize(int px) {
        mRowDivideSize = px;
    }

    public void setLayoutChildrenListener(LayoutChildrenListener listener) {
        mLayoutChildrenListener = listener;
    }

    public static interface LayoutChildrenListener {
        void finishLayout(View child, int rowIndex, int columnIndex);
    }
}
