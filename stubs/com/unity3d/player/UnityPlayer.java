/*
 * Stand-in for the Unity player, the host program that loads these plug-ins and can't be had here.
 * It holds the activity that the game runs in and logs each message sent to a GameObject, so a run
 * or a test reads them in the log under the tag "UnityPlayer".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
