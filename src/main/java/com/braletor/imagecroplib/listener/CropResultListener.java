/*
 * Callbacks for a crop's outcome: a path, a cancel, or a failure message.
 */
package com.braletor.imagecroplib.listener;

/**
 * 裁剪结果回调
 */
public interface CropResultListener {

    void onSuccess(String path);

    void onCancel();

    void onFail(String msg);
}
