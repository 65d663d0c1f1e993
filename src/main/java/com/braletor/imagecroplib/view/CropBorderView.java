/*
 * Draws the crop overlay above the image: either a rectangular frame with rule-of-thirds lines, a
 * dimmed surround and white corner marks, or a dimmed surround with a circular hole. The frame
 * geometry is computed once, at the first onDraw, from the requested width, height and radius and
 * the view's own size, and every later draw reuses it. mCutRect is handed out by getCutRectF and
 * filled in place, so a holder of that object sees the centered frame only after the first draw.
 * All drawing shares one Paint, so each draw method sets the style and color it needs, and the two
 * masking methods clear the blend mode after use.
 */
package com.braletor.imagecroplib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 剪切框边界view
 */
public class CropBorderView extends View {

    /**
     * The crop frame in view pixels, centered in the view; initRect fills it and getCutRectF
     * shares it by reference.
     */
    private RectF mCutRect;
    // 上边矩形线条
    private RectF mTopRect;
    /**
     * Vertical arm of the top-left corner mark, with mTopRect as its horizontal arm; mTopRect2 and
     * mTopRightRect form the top-right mark.
     */
    private RectF mTopLeftRect;
    private RectF mTopRect2;
    private RectF mTopRightRect;
    // 下边矩形线条
    private RectF mBottomRect;
    /**
     * Vertical arm of the bottom-left mark; mBottomRect2 and mBottomRightRect form the
     * bottom-right mark.
     */
    private RectF mBottomLeftRect;
    private RectF mBottomRect2;
    private RectF mBottomRightRect;

    private Paint mPaint;
    /**
     * Guards the one-time geometry setup in onDraw; it is never cleared, so later size changes
     * don't move the frame.
     */
    private boolean isInitPoint = false;

    /**
     * End points of the four thirds lines: top/bottom pairs give the vertical lines, left/right
     * pairs the horizontal ones.
     */
    private PointF mTopPoint;
    private PointF mTopPoint2;
    private PointF mBottomPoint;
    private PointF mBottomPoint2;
    private PointF mRightPoint;
    private PointF mRightPoint2;
    private PointF mLeftPoint;
    private PointF mLeftPoint2;

    /**
     * Requested frame size and circle radius in pixels; initRect may shrink them to fit the view.
     */
    private int mWidth = 800;
    private int mHeight = 800;
    private int mRadius = 500;
    private boolean isShowDashCircle = false;


    /**
     * Offsets that center the frame; initRect sets them and initPoint reads them again.
     */
    private float mMarginLeft;
    private float mMarginTop;

    private int mScreenWidth;
    private int mScreenHeight;


    public CropBorderView(Context context) {
        this(context, null);
    }

    /**
     * The two-argument constructor runs first, allocating the shapes and clearing
     * isShowDashCircle, and only then are the given values applied.
     */
    public CropBorderView(Context context, int width, int height, int radius, boolean isShowDashCircle) {
        this(context, null);
        this.mWidth = width;
        this.mHeight = height;
        this.mRadius = radius;
        this.isShowDashCircle = isShowDashCircle;
    }


    public CropBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isShowDashCircle = false;

        mPaint = new Paint();

        mCutRect = new RectF();
        mTopRect = new RectF();
        mTopLeftRect = new RectF();
        mTopRect2 = new RectF();
        mTopRightRect = new RectF();

        mBottomRect = new RectF();
        mBottomLeftRect = new RectF();
        mBottomRect2 = new RectF();
        mBottomRightRect = new RectF();

        mTopPoint = new PointF();
        mTopPoint2 = new PointF();
        mBottomPoint = new PointF();
        mBottomPoint2 = new PointF();
        mRightPoint = new PointF();
        mRightPoint2 = new PointF();
        mLeftPoint = new PointF();
        mLeftPoint2 = new PointF();

        setDrawingCacheEnabled(true); // 开启DrawingCache
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Geometry needs the laid-out size from getWidth and getHeight, so it is built at the
        // first draw; initPoint and initSmallRect read mCutRect, so initRect must run first.
        if (!isInitPoint) {
            initRect();
            initPoint();
            initSmallRect();
            isInitPoint = true;
        }
        // Corner marks are drawn after the mask so they sit on top of the dark veil undimmed; the
        // lines stay bright because the mask is cleared inside the frame.
        if (!isShowDashCircle) {
            // 绘制线段
            drawLine(canvas);
            // 绘制矩形
            drawRectMask(canvas);
            // 绘制边角小矩形
            drawSmallRect(canvas);
        }
        // 画半透明层和圆形框
        if (isShowDashCircle) {
            drawCircleMask(canvas);
        }

    }

    private void initRect() {
        // A size larger than the view becomes the view size minus 10 px: a 720 px wide view with
        // mWidth 800 gives 710 and a left margin of 5. A size equal to the view is kept, giving a
        // zero margin.
        if (mWidth > getWidth()) {
            mWidth = getWidth() - 10;
        }
        if (mHeight > getHeight()) {
            mHeight = getHeight() - 10;
        }
        // The radius is clamped only in circle mode: width 720 and radius 500 give 350.
        if (isShowDashCircle) {
            if (mRadius > getWidth() / 2) {
                mRadius = getWidth() / 2 - 10;
            }
        }
        // Integer division drops half a pixel on an odd leftover: height 1001 and mHeight 600 give
        // a top margin of 200.
        mMarginTop = (getHeight() - mHeight) / 2;
        mMarginLeft = (getWidth() - mWidth) / 2;
        mCutRect.left = mMarginLeft;
        mCutRect.right = mMarginLeft + mWidth;
        mCutRect.top = mMarginTop;
        mCutRect.bottom = mMarginTop + mHeight;
    }

    /**
     * Each corner mark is two bars about 2 dp thick and 20 dp long, placed just outside the frame
     * edges so they outline its corners without covering the image inside.
     */
    private void initSmallRect() {
        mTopRect.left = mCutRect.left - dip2pxFloat(getContext(), 2);
        mTopRect.top = mCutRect.top - dip2pxFloat(getContext(), 2);
        mTopRect.right = mCutRect.left + dip2pxFloat(getContext(), 20);
        mTopRect.bottom = mCutRect.top;

        mTopLeftRect.left = mTopRect.left;
        mTopLeftRect.top = mTopRect.top;
        mTopLeftRect.right = mTopLeftRect.left + dip2pxFloat(getContext(), 2);
        mTopLeftRect.bottom = mTopRect.top + dip2pxFloat(getContext(), 20);

        mTopRect2.left = mCutRect.right - dip2pxFloat(getContext(), 18);
        mTopRect2.top = mCutRect.top - dip2pxFloat(getContext(), 2);
        mTopRect2.right = mCutRect.right + dip2pxFloat(getContext(), 2);
        mTopRect2.bottom = mCutRect.top;

        // mTopRect2.left plus the same 18 dp offset lands back exactly on the frame's right edge.
        mTopRightRect.left = mTopRect2.left + dip2pxFloat(getContext(), 18);
        mTopRightRect.top = mTopRect2.top;
        mTopRightRect.right = mTopRightRect.left + dip2pxFloat(getContext(), 2);
        mTopRightRect.bottom = mTopRect2.top + dip2pxFloat(getContext(), 20);

        // 下边矩形
        mBottomRect.left = mCutRect.left - dip2pxFloat(getContext(), 2);
        mBottomRect.top = mCutRect.bottom;
        mBottomRect.right = mCutRect.left + dip2pxFloat(getContext(), 20);
        mBottomRect.bottom = mCutRect.bottom + dip2pxFloat(getContext(), 2);

        mBottomLeftRect.left = mBottomRect.left;
        // Runs up about 18 dp from the frame bottom; its bottom works out to mCutRect.bottom
        // because the 2 dp added and removed cancel.
        mBottomLeftRect.top = mBottomRect.top - dip2pxFloat(getContext(), 18);
        mBottomLeftRect.right = mBottomRect.left + dip2pxFloat(getContext(), 2);
        mBottomLeftRect.bottom = mBottomRect.bottom - dip2pxFloat(getContext(), 2);

        mBottomRect2.left = mCutRect.right - dip2pxFloat(getContext(), 18);
        mBottomRect2.top = mCutRect.bottom;
        mBottomRect2.right = mCutRect.right + dip2pxFloat(getContext(), 2);
        mBottomRect2.bottom = mCutRect.bottom + dip2pxFloat(getContext(), 2);

        mBottomRightRect.left = mCutRect.right;
        mBottomRightRect.top = mCutRect.bottom - dip2pxFloat(getContext(), 18);
        mBottomRightRect.right = mCutRect.right + dip2pxFloat(getContext(), 2);
        mBottomRightRect.bottom = mCutRect.bottom;
    }


    /**
     * The left/right y values reduce to mMarginTop plus a third of mHeight, since mCutRect.bottom
     * minus mMarginTop is mHeight: with a margin of 200 and mHeight 600 they are 400 and 600.
     */
    private void initPoint() {
        mTopPoint.x = mCutRect.left + mWidth * 0.33333334f;
        mTopPoint.y = mCutRect.top;
        mTopPoint2.x = mCutRect.left + mWidth * 0.66666667f;
        mTopPoint2.y = mCutRect.top;

        mLeftPoint.x = mCutRect.left;
        mLeftPoint.y = (mCutRect.bottom - mMarginTop) * 0.33333334f + mMarginTop;
        mLeftPoint2.x = mCutRect.left;
        mLeftPoint2.y = (mCutRect.bottom - mMarginTop) * 0.66666667f + mMarginTop;

        mBottomPoint.x = mCutRect.left + mWidth * 0.33333334f;
        mBottomPoint.y = mCutRect.bottom;
        mBottomPoint2.x = mCutRect.left + mWidth * 0.66666667f;
        mBottomPoint2.y = mCutRect.bottom;

        mRightPoint.x = mCutRect.right;
        mRightPoint.y = (mCutRect.bottom - mMarginTop) * 0.33333334f + mMarginTop;
        mRightPoint2.x = mCutRect.right;
        mRightPoint2.y = (mCutRect.bottom - mMarginTop) * 0.66666667f + mMarginTop;
    }

    private void drawSmallRect(Canvas canvas) {
        // Clears settings left on the shared paint by earlier draws; FILL makes each bar solid.
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);

        canvas.drawRect(mTopRect, mPaint);
        canvas.drawRect(mTopLeftRect, mPaint);

        canvas.drawRect(mTopRect2, mPaint);
        canvas.drawRect(mTopRightRect, mPaint);

        canvas.drawRect(mBottomRect, mPaint);
        canvas.drawRect(mBottomLeftRect, mPaint);

        canvas.drawRect(mBottomRect2, mPaint);
        canvas.drawRect(mBottomRightRect, mPaint);

    }

    private void drawCircleMask(Canvas canvas) {
        // The mask goes into an offscreen layer so DST_OUT erases only the mask, not what the
        // canvas already holds beneath this view.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        // 0.6 * 255 truncates to 153.
        mPaint.setAlpha((int) (0.6 * 255));//设定透明度
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setAntiAlias(true);//消除锯齿
        mPaint.setStyle(Paint.Style.STROKE);//空心
        // setColor also resets alpha to opaque, so the outline and the erasing circle are drawn at
        // full strength.
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//设置混合模式为DST_OUT
        mPaint.setStyle(Paint.Style.FILL);//实心
        // Filling with DST_OUT clears the mask inside the radius, including the inner half of the
        // centered outline stroke, so only the outer half of the ring stays visible.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);
        canvas.restoreToCount(count);//合并两层
        mPaint.setXfermode(null);//将混合模式置空
    }


    private void drawLine(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setPathEffect(null);
        // The stroke width sets line thickness even with FILL style; each line spans the whole
        // frame between paired edge points.
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1));
        canvas.drawLine(mTopPoint.x, mTopPoint.y, mBottomPoint.x, mBottomPoint.y, mPaint);
        canvas.drawLine(mTopPoint2.x, mTopPoint2.y, mBottomPoint2.x, mBottomPoint2.y, mPaint);
        canvas.drawLine(mLeftPoint.x, mLeftPoint.y, mRightPoint.x, mRightPoint.y, mPaint);
        canvas.drawLine(mLeftPoint2.x, mLeftPoint2.y, mRightPoint2.x, mRightPoint2.y, mPaint);
    }

    private void drawRectMask(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dip2pxFloat(getContext(), 1));
        // The outline goes on the main canvas before the layer opens.
        canvas.drawRect(mCutRect, mPaint); // 画矩形框
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLACK);
        mPaint.setAlpha((int) (0.6 * 255));//设定透明度
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));//设置混合模式为DST_OUT
        // White is opaque, so the DST_OUT rectangle removes the mask fully; with the 153 alpha
        // still set, 40% of the veil would remain inside the frame.
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);//消除锯齿
        canvas.drawRect(mCutRect, mPaint);
        canvas.restoreToCount(count);//合并两层
        mPaint.setXfermode(null);//将混合模式置空
    }

    /**
     * Takes effect only before the first draw, since the frame is computed once; the same holds
     * for setHeight.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 20 dp at density 2.75 is 55,
     * plus 0.5 truncates to 55.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Same scaling with the 0.5 kept: 1 dp at density 3 gives 3.5, so each offset built from it
     * carries that extra half pixel.
     */
    public static float dip2pxFloat(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    /**
     * The mode is read on every draw, but the radius clamp in initRect ran only if circle mode was
     * set before the first draw.
     */
    public void setShowDashCircle(boolean showDashCircle) {
        isShowDashCircle = showDashCircle;
    }

    /**
     * Returns the live object; its values stay zero until the first draw fills them.
     */
    public RectF getCutRectF() {
        return mCutRect;
    }

}
