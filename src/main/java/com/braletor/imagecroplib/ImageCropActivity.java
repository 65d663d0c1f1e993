/*
 * Shows a CropImageLayout configured from the launching Intent's extras and returns the cropped
 * file's path to the caller. The crop button calls clip, and a successful clip is sent back as
 * "resultPath" with RESULT_OK before the screen closes; that is the extra ImageCrop reads. The
 * reset button calls resetMatrix. The cancel button finishes without setting a result, so the
 * caller gets RESULT_CANCELED and ImageCrop reports nothing.
 */
package com.braletor.imagecroplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletor.imagecroplib.listener.CropResultListener;
import com.braletor.imagecroplib.view.CropImageLayout;

public class ImageCropActivity extends Activity {
    private TextView mCropTv, mRecoverTv, mCancelTv;
    private CropImageLayout cropImageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        mCropTv = findViewById(R.id.tv_cropImage);
        mRecoverTv = findViewById(R.id.tv_recover);
        mCancelTv = findViewById(R.id.tv_cancel);
        cropImageLayout = findViewById(R.id.crop_layout);
        cropImageLayout.setCropResultListener(new CropResultListener() {
            @Override
            public void onSuccess(String resultPath) {
                Intent intent = new Intent();
                intent.putExtra("resultPath", resultPath);
                ImageCropActivity.this.setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel() {

            }

            // Left empty, so a failed clip keeps this screen open and returns no result.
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
        int width = intent.getIntExtra("width", 800);
        int height = intent.getIntExtra("height", 800);
        int radius = intent.getIntExtra("radius",400);   //半径

        int clipWidth = intent.getIntExtra("save_width", -1);
        int clipHeight = intent.getIntExtra("save_height", -1);
        int compressRate = intent.getIntExtra("save_quality", 0);   //质量
        int alpha = intent.getIntExtra("save_alpha", 0);   //透明度
        boolean isShowCircle = intent.getBooleanExtra("isShowCircle", false);

        cropImageLayout.setWidth(width);
        cropImageLayout.setHeight(height);
        cropImageLayout.setDrawCircle(isShowCircle);
        cropImageLayout.setCompressRate(compressRate);
        cropImageLayout.setAlpha(alpha);

        // The radius is passed on only when circle mode is on.
        if (isShowCircle)
            cropImageLayout.setRadius(radius);

        // The > 0 checks skip ImageCrop's -1 default, so without setSaveSize neither setClipWidth
        // nor setClipHeight is called.
        if (clipWidth > 0)
            cropImageLayout.setClipWidth(clipWidth);
        if (clipHeight > 0)
            cropImageLayout.setClipHeight(clipHeight);
        // The file path is passed last, after every size and mode setting is in place.
        cropImageLayout.setImageFilePath(filePath);
    }
}
