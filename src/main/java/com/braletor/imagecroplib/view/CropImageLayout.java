/*
 * Hosts the crop screen: an image view that shows the picture, a border view that draws the frame
 * overlay and, when the layout is made in code, a bottom bar with cancel, reset and crop buttons.
 * Each setImage path turns its input into a bitmap, rebuilds both child views from the current
 * size, radius and shape settings, hands the border's frame rectangle to the image view and shows
 * the layout. clip asks the image view for the cropped bitmap, writes it through BitmapUtils and
 * reports the path or a failure to the CropResultListener, which must be set first because it is
 * called without a null check.
 */
package com.braletor.imagecroplib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletor.imagecroplib.listener.CropResultListener;
import com.braletor.imagecroplib.util.BitmapUtils;

import java.io.File;

public class CropImageLayout extends RelativeLayout {

    /**
     * Cast from the constructor's context, which must be an Activity or the cast throws; the bar
     * uses it for addContentView.
     */
    private Activity mContext;
    //显示和缩放图片
    private CropImageView cropImageView;
    //裁剪框
    private CropBorderView cropBorderView;
    private CropResultListener mCropResultListener;

    /**
     * Frame size and radius given to both child views in initCropViews; changes apply at the next
     * setImage call.
     */
    private int mWidth = 800;
    private int mHeight = 800;
    private int mRadius = 400;
    private boolean isDrawCircle = false;
    /**
     * -1 means no output size; clip uses the sized save only when both are positive.
     */
    private int clipWidth = -1;
    private int clipHeight = -1;
    private int compressRate = 0;
    private int mAlpha = 0; //图片透明度 0-255


    /**
     * A layout made in code brings its own cancel, reset and crop bar and adds itself to the
     * activity.
     */
    public CropImageLayout(Context context) {
        this(context, null);
        // Only this constructor builds the bar and attaches to the activity; a layout inflated
        // with attrs gets neither.
        initFuncView();
    }

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (Activity) context;

    }


    /**
     * Reads mWidth, mHeight, mRadius and isDrawCircle at call time, so set them before any
     * setImage call. The views of an earlier image are taken away first.
     */
    private void initCropViews() {
        removeView(cropImageView);
        removeView(cropBorderView);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A new image view for each image, so no state of an earlier image view carries over.
        cropImageView = new CropImageView(mContext);
        cropBorderView = new CropBorderView(mContext, mWidth, mHeight, mRadius, isDrawCircle);
        cropImageView.setFrameWidth(mWidth);
        cropImageView.setFrameHeight(mHeight);
        cropImageView.setRadius(mRadius);
        // The same RectF object, which the border fills only at its first draw, so it holds zeros
        // until then.
        cropImageView.setCutRectF(cropBorderView.getCutRectF());
        // Added after the image view, so the border draws on top of the image; both go under the
        // bar of a layout made in code, so its buttons stay on top.
        addView(cropImageView, 0, layoutParams);
        addView(cropBorderView, 1, layoutParams);
    }


    private void initFuncView() {
        setBackgroundColor(Color.parseColor("#000000"));
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // A weight sum of 3 with weight 1 on each button splits the bar into three equal columns.
        linearLayout.setWeightSum(3);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        TextView cancel = new TextView(mContext);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(Color.parseColor("#FFFFFF"));
        cancel.setLayoutParams(layoutParams);
        linearLayout.addView(cancel, layoutParams);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides before notifying, so the listener finds the layout already gone.
                hideView();
                mCropResultListener.onCancel();
            }
        });
        TextView reset = new TextView(mContext);
        reset.setText("还原");
        reset.setTextSize(16);
        reset.setGravity(Gravity.CENTER);
        reset.setTextColor(Color.parseColor("#FFFFFF"));
        reset.setLayoutParams(layoutParams);
        linearLayout.addView(reset);
        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs an image to have been set, since cropImageView exists only after
                // initCropViews.
                resetMatrix();
            }
        });
        TextView finish = new TextView(mContext);
        finish.setText("裁剪");
        finish.setGravity(Gravity.CENTER);
        finish.setLayoutParams(layoutParams);
        finish.setTextSize(16);
        finish.setTextColor(Color.parseColor("#FFFFFF"));
        linearLayout.addView(finish, layoutParams);
        finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clip reports its result before the layout hides.
                clip();
                hideView();
            }
        });
        LayoutParams relativeParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, BitmapUtils.dip2px(getContext(), 60));
        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(CENTER_VERTICAL);
        addView(linearLayout, relativeParams);
        ViewGroup.LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Starts hidden, so being added to the activity shows nothing until an image is set.
        setVisibility(GONE);
        mContext.addContentView(this, contentParams);
    }

    public void showView() {
        setVisibility(VISIBLE);
    }

    public void hideView() {
        setVisibility(GONE);
    }

    public void setDrawCircle(boolean drawCircle) {
        isDrawCircle = drawCircle;
    }


    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    /**
     * 裁剪保存的图片宽度
     *
     * @param clipWidth 单位px
     */
    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    /**
     * 裁剪保存的图片高度
     * @param clipHeight 单位px
     */
    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    /**
     * 裁剪保存的图片质量
     * @param compressRate @range（0，100）
     */
    public void setCompressRate(int compressRate) {
        // Stored inverted: setCompressRate(80) keeps 20, which clip passes on to BitmapUtils.
        this.compressRate = 100 - compressRate;
    }

    /**
     * 设置裁剪后图片透明度
     *
     * @param alpha @range（0，255）
     */
    public void setAlpha(int alpha) {
        // An int overload, separate from View.setAlpha(float); it leaves this view unchanged and
        // only stores the value clip passes to the image view.
        this.mAlpha = alpha;
    }


    /**
     * 设置原始图
     *
     * @param imageFilePath 图片文件路径
     */
    public void setImageFilePath(String imageFilePath) {
        File imageFile = new File(imageFilePath);
        // A missing file is reported to the listener and then also thrown, so callers get both.
        if (!imageFile.exists()) {
            mCropResultListener.onFail("图片获取失败");
            throw new IllegalArgumentException("Image file does not exist");
        }
        // A file that exists but fails to decode is reported without throwing.
        Bitmap bitmap = BitmapUtils.decodeFromPath(imageFilePath);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            mCropResultListener.onFail("图片获取失败");
        }
    }

    /**
     * 设置原始图
     *
     * @param uri 图片资源uri
     */
    public void setImageUri(Uri uri) {
        Bitmap bitmap = BitmapUtils.decodeFromUri(getContext(), uri);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            mCropResultListener.onFail("图片获取失败");
        }
    }

    /**
     * 设置原始图
     *
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Runs on every call, so each image gets new child views built from the current
            // settings.
            initCropViews();
            cropImageView.setImageBitmap(bitmap);
            showView();
        } else {
            mCropResultListener.onFail("图片获取失败");
        }
    }

    /**
     * 将图片复位至原始大小和位置
     */
    public void resetMatrix() {
        cropImageView.resetMatrix();
    }

    /**
     * 旋转图片
     */
    public void rotateImage() {
        cropImageView.rotateImage();
    }


    /**
     * 裁剪图片
     */
    public void clip() {

        Bitmap bitmap = cropImageView.clip(isDrawCircle, mAlpha);
        String path;
        // Both sizes must be positive; setting only one, such as width 500 with height still -1,
        // falls back to the unsized save.
        if (clipWidth > 0 && clipHeight > 0) {
            path = BitmapUtils.bitmapConvertToFile(getContext(), bitmap, clipWidth, clipHeight, compressRate);
        } else {
            path = BitmapUtils.bitmapConvertToFile(getContext(), bitmap, compressRate);
        }
        // A null or empty path from BitmapUtils counts as failure.
        if (path != null && !path.isEmpty()) {
            mCropResultListener.onSuccess(path);
        } else {
            mCropResultListener.onFail("图片截取失败");
        }

    }

    public void setCropResultListener(CropResultListener listener) {
        this.mCropResultListener = listener;
    }
}
