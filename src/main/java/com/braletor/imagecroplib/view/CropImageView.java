package com.braletor.imagecroplib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示和缩放图片: shows the image under the crop frame, moved by one finger and scaled by two,
 * always covering the frame.
 */
public class CropImageView extends View {

    private static final String TAG = "LogUtils";

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    // The border's cut rect, shared with it; empty until the border's first draw.
    private RectF mCutRect = new RectF();
    // The frame's width and height as CropImageLayout hands them over.
    private int mFrameWidth;
    private int mFrameHeight;
    private int mRadius;
    private boolean isFitted = false;
    private float mLastX, mLastY, mLastSpan;

    public CropImageView(Context context) {
        super(context);
    }

    public void setFrameWidth(int frameWidth) {
        mFrameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        mFrameHeight = frameHeight;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public void setCutRectF(RectF cutRect) {
        mCutRect = cutRect;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        resetMatrix();
    }

    /**
     * The cut rect; before the border has drawn, the same centred rect the border will compute
     * from the frame size.
     */
    private RectF getFrame() {
        if (!mCutRect.isEmpty()) {
            return mCutRect;
        }
        int width = mFrameWidth > getWidth() ? getWidth() - 10 : mFrameWidth;
        int height = mFrameHeight > getHeight() ? getHeight() - 10 : mFrameHeight;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * 将图片复位: the smallest scale that covers the frame, centred on it. Before layout the fit
     * waits for onLayout.
     */
    public void resetMatrix() {
        isFitted = getWidth() > 0;
        if (isFitted) {
            RectF frame = getFrame();
            float scale = Math.max(frame.width() / mBitmap.getWidth(), frame.height() / mBitmap.getHeight());
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(frame.centerX() - mBitmap.getWidth() * scale / 2,
                    frame.centerY() - mBitmap.getHeight() * scale / 2);
            invalidate();
        }
    }

    /**
     * 旋转图片 90° about the frame centre.
     */
    public void rotateImage() {
        RectF frame = getFrame();
        mMatrix.postRotate(90, frame.centerX(), frame.centerY());
        keepCovering();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !isFitted) {
            resetMatrix();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    /**
     * Follows the centre of the fingers that stay down; with two or more, their spread scales the
     * image about that centre.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float x = 0, y = 0, span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != up) {
                span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / count;
            }
        }
        if (action == MotionEvent.ACTION_MOVE) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            if (count > 1 && mLastSpan > 0) {
                mMatrix.postScale(span / mLastSpan, span / mLastSpan, x, y);
            }
            keepCovering();
            invalidate();
        }
        mLastX = x;
        mLastY = y;
        mLastSpan = span;
        return true;
    }

    /**
     * Scales up and moves back so no part of the frame is left uncovered.
     */
    private void keepCovering() {
        RectF frame = getFrame();
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(image);
        if (image.width() < frame.width() || image.height() < frame.height()) {
            float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
            mMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(image);
        }
        float dx = image.left > frame.left ? frame.left - image.left
                : image.right < frame.right ? frame.right - image.right : 0;
        float dy = image.top > frame.top ? frame.top - image.top
                : image.bottom < frame.bottom ? frame.bottom - image.bottom : 0;
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * 裁剪: a new bitmap of the pixels under the cut rect. In circle mode what lies outside the
     * circle the border draws is transparent. alpha is the 透明度: 0 opaque, 255 fully clear.
     */
    public Bitmap clip(boolean circle, int alpha) {
        Log.d(TAG, "CropImageView--clip circle:" + circle + " alpha:" + alpha);
        RectF frame = getFrame();
        Bitmap bitmap = Bitmap.createBitmap(Math.round(frame.width()), Math.round(frame.height()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (circle) {
            // The border draws its circle at the view centre and clamps the radius the same way.
            int radius = mRadius > getWidth() / 2 ? getWidth() / 2 - 10 : mRadius;
            canvas.drawCircle(getWidth() / 2 - frame.left, getHeight() / 2 - frame.top, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        paint.setAlpha(255 - alpha);
        Matrix matrix = new Matrix(mMatrix);
        matrix.postTranslate(-frame.left, -frame.top);
        canvas.drawBitmap(mBitmap, matrix, paint);
        return bitmap;
    }
}
