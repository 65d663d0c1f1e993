/*
 * Receives a screen capture's outcome, success or failure, each with a path.
 */
package com.braletor.contract;

public interface CaptureScreenListener {
    void onGetCaptureScreenSucceed(String path);

    void onGetCaptureScreenFail(String path);
}
