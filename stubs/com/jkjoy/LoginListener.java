/*
 * Stand-in for the maker's user center SDK: the listener of its own (anonymous) login.
 */
package com.jkjoy;

public interface LoginListener {
    void onLoginSuccess(String openId, String token, int accountType, String nickname, String ext);

    void onLogoutSuccess();

    void onError(int code, String message);
}
