/*
 * Forwards each O7 event unchanged to O7Events, but only if the open_o7 setting equalled 1 when
 * the single instance was first built; otherwise each call is only logged.
 */
package com.braletor.engine_common.SdkImpl;

import com.braletor.engine_common.utils.LogUtils;
import com.braletor.engine_common.utils.SdkConfig;
import com.jkjoy.o7.O7Events;

/**
 * Hands the game's O7 events to the O7 event service when the setting open_o7 is "1".
 */
public class O7SdkImpl {
    private static final String OPEN_O7_SDK = "1";
    private static volatile O7SdkImpl sInstance = null;
    private boolean isOpenO7 = false;

    private O7SdkImpl() {
        // Read once in the constructor, so a setting that changes later, or is not yet loaded at
        // the first getInstance, is not seen by this instance.
        isOpenO7 = OPEN_O7_SDK.equals(SdkConfig.getInstance().getKey(SdkConfig.OPEN_O7));
        LogUtils.d("O7SdkImpl--openO7 : " + isOpenO7);
    }

    public static O7SdkImpl getInstance() {
        if (sInstance == null) {
            synchronized (O7SdkImpl.class) {
                if (sInstance == null) {
                    sInstance = new O7SdkImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * The Long values may be null where the game gave none.
     */
    public void addEvent(String eventCode, String eventName, String company, String account,
                         Long chatDate, Long chatStartTime, String chatMessage,
                         Long assessmentScore, String evaluation, boolean isUrgentType) {
        LogUtils.d("O7SdkImpl--addEvent " + eventCode);
        // The call is logged before this check, so calls can be traced even when O7 is off.
        if (!isOpenO7) return;
        O7Events.addEvent(eventCode, eventName, company, account, chatDate, chatStartTime,
                chatMessage, assessmentScore, evaluation, isUrgentType);
    }
}
