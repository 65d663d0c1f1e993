/*
 * Captures the screen as a Bitmap through MediaProjection. Constructing an instance launches the
 * system consent screen and sizes an ImageReader to the default display. The host activity must
 * forward onActivityResult so that the granted Intent is kept. startScreenShot then creates the
 * projection and a virtual display that mirrors into the reader, makes up to ten attempts to
 * acquire a frame, and crops row padding. It returns the bitmap, or null with a toast. onDestroy
 * releases the display and the projection.
 */
package com.braletor.bill.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.nio.ByteBuffer;

public class ScreenCaptureUtils {
    /**
     * Request code for the consent screen; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 18;
    private final Activity mActivity;

    /**
     * The field is static, so a grant received by one instance is reused by later ones; until it
     * is set, setUpMediaProjection does nothing.
     */
    private static Intent mResultData = null;
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private int mScreenDensity;
    private int mScreenWidth;
    private int mScreenHeight;
    private MediaProjectionManager mediaProjectionManager;
    private VirtualDisplay mVirtualDisplay;
    private Bitmap mBitmap = null;
    private WindowManager mWindowManager;
    private int count = 0;

    public ScreenCaptureUtils(Activity activity) {
        mActivity = activity;
        initScreenCapture();
    }

    /**
     * The reader holds at most one image at a time, in RGBA_8888 at the display's full pixel size.
     */
    public void initScreenCapture() {
        mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        mActivity.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A denied or cancelled request leaves any earlier grant in place.
                mResultData = data;
            }
        }
    }

    /**
     * 开始截屏
     */
    public Bitmap startScreenShot() {
        Log.d("LogUtils", "startScreenShot");
        // Reset so each shot gets up to 10 acquire attempts, and a failed one returns no earlier
        // shot.
        count = 0;
        mBitmap = null;
        try {
            // Without a grant, mMediaProjection stays null and createVirtualDisplay throws a
            // NullPointerException; it lands here, everything is released and null is returned.
            startCapture();
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
            Toast.makeText(mActivity, "截图失败,请重试", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (mBitmap == null) {
            Log.d("LogUtils", "截图失败");
            Toast.makeText(mActivity, "截图失败,请重试", Toast.LENGTH_SHORT).show();
        }
        return mBitmap;
    }

    /**
     * 开始虚拟窗口
     */
    public void startVirtual() {
        // Once created, the projection is reused, but each call builds a fresh virtual display.
        if (mMediaProjection != null) {
            virtualDisplay();
        } else {
            setUpMediaProjection();
            virtualDisplay();
        }
    }

    /**
     * When no frame is ready yet, it recreates the virtual display, gives it a moment and tries
     * again.
     */
    private Bitmap startCapture() {
        // count is shared across the recursive calls. Attempts 1 to 9 that find no image rebuild
        // the display, sleep 100 ms on the calling thread and recurse, while the tenth attempt
        // gives up with mBitmap still null. The result reaches startScreenShot through the field,
        // not through the return value.
        count += 1;
        Log.d("LogUtils", "startCapture");
        Image image = mImageReader.acquireLatestImage();
        if (image == null) {
            if (count < 10) {
                startVirtual();
                SystemClock.sleep(100);
                startCapture();
            }
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than width * pixelStride. For example, width 1080, pixelStride 4
            // and rowStride 4352 give 32 bytes of padding, so the first bitmap is 1088 pixels wide
            // and is then cropped back to 1080.
            int rowPadding = rowStride - pixelStride * width;
            mBitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(buffer);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height);
            // Closing frees the reader's only image slot, so a later acquire can get a new frame.
            image.close();
        }
        return mBitmap;

    }

    private void virtualDisplay() {
        // The display of an earlier attempt is released before its field is replaced.
        stopVirtual();
        mImageReader.getSurface();
        // Mirrors the default display into the reader's surface at the size and density recorded
        // in initScreenCapture.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror", mScreenWidth, mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    public void setUpMediaProjection() {
        if (mResultData != null) {
            mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mResultData);
        }
    }

    private MediaProjectionManager getMediaProjectionManager() {
        return (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }


    /**
     * After this call, the next startVirtual builds a new projection from the stored grant.
     */
    public void onDestroy() {
        try {
            stopVirtual();
            tearDownMediaProjection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no display, so onDestroy and virtualDisplay can both call it
     * repeatedly.
     */
    private void stopVirtual() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;
    }

    /**
     * Clearing the field makes startVirtual create a new projection the next time it runs.
     */
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }
}
