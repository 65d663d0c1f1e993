/*
 * Stand-in for the Xiaomi game center SDK's pay callback (com.xiaomi.gamecenter.sdk.OnPayProcessListener).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    /**
     * @param code 0 paid, -18003 failed (unpaid), -18004 cancelled, -18006 a payment is running
     */
    void finishPayProcess(int code);
}
