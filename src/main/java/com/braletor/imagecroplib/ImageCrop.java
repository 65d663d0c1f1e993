/*
 * Runs a two-step pick-then-crop flow for a host Activity. jumpPhotoAlbum asks for storage
 * permissions and opens the system document picker. The host must forward its onActivityResult
 * here: the picked image's Uri becomes a file path, which is sent with the current crop settings
 * to ImageCropActivity, and that activity's "resultPath" goes to the listener's onSuccess. One
 * shared instance keeps the settings between calls and holds the Activity weakly, and each
 * getInstance call replaces that Activity. Failure paths call the listener directly, so
 * setCropResultListener must come first.
 */
package com.braletor.imagecroplib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.braletor.imagecroplib.listener.CropResultListener;
import com.braletor.imagecroplib.util.BitmapUtils;
import com.braletor.imagecroplib.util.ManiUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 裁剪图片类
 */

public class ImageCrop {

    private static final String TAG = "LogUtils";
    /**
     * Held weakly so the shared instance does not keep a finished Activity alive; a cleared
     * reference makes the flow report onFail instead of starting an activity.
     */
    private static WeakReference<Activity> weakReference;
    private static ImageCrop imageCrop = null;
    private CropResultListener cropResultListener;

    private int mWidth = 800;
    private int mHeight = 800;
    private int mRadius = 400;
    private boolean isDrawCircle = false;
    /**
     * -1 means unset; ImageCropActivity applies these only when greater than 0.
     */
    private int mSaveWidth = -1;
    private int mSaveHeight = -1;

    /**
     * These two codes tell the picker's result apart from the crop screen's result in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 10001;
    private static final int REQUEST_CROP_IMAGE = 10002;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private static final String IMAGE = "image/*";

    private static String[] sPermissionList = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private ImageCrop() {

    }

    public static ImageCrop getInstance(Activity activity) {
        // Replaced on every call, outside the lock, so the Activity passed in most recently is the
        // one used to start activities.
        weakReference = new WeakReference<>(activity);
        if (imageCrop == null) {
            synchronized (ImageCrop.class) {
                if (imageCrop == null) {
                    imageCrop = new ImageCrop();
                }
            }
        }
        return imageCrop;
    }

    public void setCropSize(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    public void setCircle(boolean isShowCircle, int radius) {
        this.isDrawCircle = isShowCircle;
        this.mRadius = radius;
    }

    /**
     * Size of the saved file in px; values of 0 or less keep the crop frame's size.
     */
    public void setSaveSize(int width, int height) {
        this.mSaveWidth = width;
        this.mSaveHeight = height;
    }

    public void jumpPhotoAlbum(int outputX, int outputY){
        // The size stays on the shared instance, so later plain jumpPhotoAlbum calls reuse it.
        this.mWidth = outputX;
        this.mHeight = outputY;
        jumpPhotoAlbum();
    }

    public void jumpPhotoAlbum(boolean isShowCircle,int radius){
        this.isDrawCircle = isShowCircle;
        this.mRadius = radius;
        jumpPhotoAlbum();
    }

    public void jumpPhotoAlbum(){
        Log.d(TAG,"ImageCrop--jumpPhotoAlbum");
        if (weakReference.get() != null) {
            // The returned flag is not used; the picker opens in this same call, and the
            // permission answer arrives in the host's onRequestPermissionsResult with
            // PERMISSION_REQUEST_CODE.
            ManiUtils.checkRequestPermissions(weakReference.get(),sPermissionList,PERMISSION_REQUEST_CODE);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            intent.setType(IMAGE);
            weakReference.get().startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }else {
            cropResultListener.onFail("获取相册照片失败,请重新选择相册照片");
        }
    }

    public void onActivityResult(Context context,int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"ImageCrop--onActivityResult");
        // Both branches need RESULT_OK, so a cancelled picker or crop screen produces no callback
        // at all.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Log.e(TAG,"ImageCrop--选择图片结果:" + data.getData());

                String filePath = BitmapUtils.getPathFromUri(context, data.getData());
                // getPathFromUri returns null for Uris it cannot map to a path, and a file that
                // cannot be read is reported the same way.
                if (TextUtils.isEmpty(filePath) || !new File(filePath).canRead()) {
                    cropResultListener.onFail("获取相册照片失败，请检查权限是否设置");
                } else {
                    Intent intent = new Intent(context, ImageCropActivity.class);
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("width", mWidth);
                    intent.putExtra("height", mHeight);
                    intent.putExtra("radius", mRadius);
                    intent.putExtra("isShowCircle",isDrawCircle);
                    // ImageCropActivity reads these extras under the same key names.
                    intent.putExtra("save_width", mSaveWidth);
                    intent.putExtra("save_height", mSaveHeight);
                    if (weakReference.get() != null) {
                        weakReference.get().startActivityForResult(intent, REQUEST_CROP_IMAGE);
                    }else {
                        cropResultListener.onFail("图片裁剪失败,请重新选择相册照片");
                    }
                }
            } else {
                cropResultListener.onFail("图片损坏，请重新选择");
            }
        }

        if (requestCode == REQUEST_CROP_IMAGE && resultCode == Activity.RESULT_OK) {
            // A null data Intent here ends the flow without any callback.
            if (data != null) {
                String resultPath = data.getStringExtra("resultPath");
                if (TextUtils.isEmpty(resultPath)) {
                    cropResultListener.onFail("图片裁剪失败");
                } else {
                    cropResultListener.onSuccess(resultPath);
                }
            }
        }
    }

    public void setCropResultListener(CropResultListener cropResultListener) {
        this.cropResultListener = cropResultListener;
    }
}
