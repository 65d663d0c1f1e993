package com.braletor.lib_billing.common;

/**
 * Answer of a real-name (anti-addiction) query.
 */
public interface VerificationInfoListener {
    /**
     * @param age the player's age, a positive number
     */
    void verificationSuccess(int age);

    void verificationFail(String reason, int errorCode);
}
