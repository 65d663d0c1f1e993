package com.braletor.imagecroplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletor.imagecroplib.listener.CropResultListener;
import com.braletor.imagecroplib.view.CropImageLayout;

/**
 * Shows the chosen image for cropping. It returns the saved file path as "resultPath" with
 * RESULT_OK.
 */
public class ImageCropActivity extends Activity {
    private TextView mCropTv, mRecoverTv, mCancelTv;
    private CropImageLayout cropImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        mCropTv = (TextView) findViewById(R.id.tv_cropImage);
        mRecoverTv = (TextView) findViewById(R.id.tv_recover);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        cropImageLayout = (CropImageLayout)findViewById(R.id.crop_layout);
        cropImageLayout.setCropResultListener(new CropResultListener() {
            @Override
            public void onSuccess(String resultPath) {
                Intent intent = new Intent();
                intent.putExtra("resultPath", resultPath);
                ImageCropActivity.this.setResult(RESULT_OK, intent);
                finish();
            }

            // Cancel and failure reports from the layout are ignored, so the screen stays open and
            // no result is set.
            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String msg) {

            }
        });

        mCropTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageLayout.clip();
            }
        });

        mRecoverTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageLayout.resetMatrix();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult yields RESULT_CANCELED, which ImageCrop ignores.
                finish();
            }
        });

        /*
         * 获取其他Intent值
         */
        Intent intent = getIntent();
        // Keys and defaults mirror what ImageCrop sends. ImageCrop sends "save_width" and
        // "save_height" (-1 until setSaveSize), never "save_quality" or "save_alpha".
        String filePath = intent.getStringExtra("filePath");
        int mWidth = intent.getIntExtra("width", 800);
        int mHeight = intent.getIntExtra("height", 800);
        int mRadius = intent.getIntExtra("radius",400);   //半径

        int mClipWidth = intent.getIntExtra("save_width", -1);
        int mClipHeight = intent.getIntExtra("save_height", -1);
        int mCompress = intent.getIntExtra("save_quality", 0);   //质量
        int mAlpha = intent.getIntExtra("save_alpha", 0);   //透明度
        boolean isShowCircle = intent.getBooleanExtra("isShowCircle", false);

        cropImageLayout.setWidth(mWidth);
        cropImageLayout.setHeight(mHeight);
        cropImageLayout.setDrawCircle(isShowCircle);
        cropImageLayout.setCompressRate(mCompress);
        cropImageLayout.setAlpha(mAlpha);

        // The radius is applied only in circle mode.
        if (isShowCircle)
            cropImageLayout.setRadius(mRadius);

        // Non-positive values keep the layout's own clip size.
        if (mClipWidth > 0)
            cropImageLayout.setClipWidth(mClipWidth);
        if (mClipHeight > 0)
            cropImageLayout.setClipHeight(mClipHeight);
        // The file is handed over after every setter has run.
        cropImageLayout.setImageFilePath(filePath);
    }
}
