/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): a plain view for the
 * host activity, and UnitySendMessage, which prints and logs each message meant for the game.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 44, 52));
    }

    public View getView() {
        return this;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        System.out.println("game <- " + line);
        Log.i(TAG, line);
    }
}
