/*
 * Stand-in for the Xiaomi game center SDK's exit callback (com.xiaomi.gamecenter.sdk.OnExitListner).
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    /**
     * @param code 10001 when the player confirmed leaving the game
     */
    void onExit(int code);
}
