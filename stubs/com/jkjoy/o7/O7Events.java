/*
 * Stand-in for the O7 event service that O7SdkImpl reports to: logs each event under the tag
 * "O7Events".
 */
package com.jkjoy.o7;

import android.util.Log;

public class O7Events {
    public static void addEvent(String eventCode, String eventName, String company, String account,
                                Long chatDate, Long chatStartTime, String chatMessage,
                                Long assessmentScore, String evaluation, boolean isUrgentType) {
        Log.i("O7Events", "addEvent " + eventCode + " " + eventName + " company=" + company
                + " account=" + account + " chatDate=" + chatDate + " chatStartTime=" + chatStartTime
                + " message=" + chatMessage + " score=" + assessmentScore + " evaluation=" + evaluation
                + " urgent=" + isUrgentType);
    }
}
