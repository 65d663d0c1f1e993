/*
 * Stand-in for the maker's user center SDK: the answer of one user center call
 * (code 0 = success, message = its JSON or the reason).
 */
package com.jkjoy;

public interface JkCallback {
    void onResult(int code, String message);
}
