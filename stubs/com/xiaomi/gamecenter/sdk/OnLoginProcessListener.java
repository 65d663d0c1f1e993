/*
 * Stand-in for the Xiaomi game center SDK's login callback (com.xiaomi.gamecenter.sdk.OnLoginProcessListener).
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    /**
     * @param code 0 success, -12 cancelled, -102 failed, -18006 a login is already running
     * @param info the account on success, else null
     */
    void finishLoginProcess(int code, MiAccountInfo info);
}
