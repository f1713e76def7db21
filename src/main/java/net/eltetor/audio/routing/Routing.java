/*
 * Tracks where Android audio output goes and reports it to Unity by name. `start` adds a retained,
 * view-less fragment to the Unity activity. While that fragment is resumed, it listens for
 * headset, HDMI and SCO broadcasts. Each broadcast resets the route string held by the inner
 * receiver. If an observer object and method are set, the new route is sent to that Unity object.
 * `getRoute` reads the same field, so it returns the last route worked out.
 */
package net.eltetor.audio.routing;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Routing extends Fragment {
    /**
     * Null until `start` runs, and replaced by a new fragment on each call.
     */
    public static Routing instance;

    public static final String TAG = "Unity";

    private String gameObjectName;

    public static final String OutputRouteSpeakers = "Speakers";
    public static final String OutputRouteHeadphones = "Headphones";
    public static final String OutputRouteBluetooth = "Bluetooth";
    public static final String OutputRouteOther = "Other";

    public static void start(String gameObjectName) {
        // Attach the routing fragment to the Unity activity
        instance = new Routing();
        instance.gameObjectName = gameObjectName;
        // `commit` only schedules the add, so `onCreate` and `onResume` run later and the receiver
        // is not registered when `start` returns.
        UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(instance, "Routing").commit();
    }

    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Holds the route and observer names, so they persist across pause and resume cycles.
     */
    private AudioStreamReceiver audioStreamReceiver = new AudioStreamReceiver();

    /**
     * Until both names are non-null, routes are still tracked but not sent to Unity.
     */
    public void setRoutingChangeObserver(String audioRoutingChangeObserver, String audioRoutingChangeMethod) {
        Log.i(TAG, "Registered routing observer: " + audioRoutingChangeObserver + "." + audioRoutingChangeMethod);
        audioStreamReceiver.audioRoutingChangeObserver = audioRoutingChangeObserver;
        audioStreamReceiver.audioRoutingChangeMethod = audioRoutingChangeMethod;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance through activity recreation, so the receiver state survives
        // configuration changes.
        setRetainInstance(true);
        // Define intents we are looking for
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts during a pause are missed and the route may
        // be stale until the next one.
        UnityPlayer.currentActivity.registerReceiver(audioStreamReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        UnityPlayer.currentActivity.unregisterReceiver(audioStreamReceiver);
    }

    public String getRoute() {
        return audioStreamReceiver.currentRoute;
    }

    private class AudioStreamReceiver extends BroadcastReceiver {

        public String audioRoutingChangeObserver;
        public String audioRoutingChangeMethod;
        /**
         * Reported until the first broadcast arrives.
         */
        public String currentRoute = OutputRouteSpeakers;

        // Detect if audio routing to device changes (wired headset, bluetooth or HDMI audio)
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG) || intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                Log.i(TAG, intent.getAction());
                // Checks run in order: wired, SCO, A2DP, then speakers. For example, a wired
                // headset plugged in while A2DP is on gives "Headphones".
                if (audioManager.isWiredHeadsetOn()) {
                    Log.i(TAG, "External wired audio");
                    currentRoute = OutputRouteHeadphones;
                } else if (audioManager.isBluetoothScoOn()) {
                    Log.i(TAG, "External bluetooth audio");
                    currentRoute = OutputRouteBluetooth;
                } else if (audioManager.isBluetoothA2dpOn()) {
                    Log.i(TAG, "External bluetooth audio");
                    currentRoute = OutputRouteBluetooth;
                } else {
                    Log.i(TAG, "Internal speakers");
                    currentRoute = OutputRouteSpeakers;
                }
            } else if (intent.getAction().equals(AudioManager.ACTION_HDMI_AUDIO_PLUG)) {
                Log.i(TAG, intent.getAction());
                // A plug state of 1 gives "Other". Any other state, or a missing extra (read as
                // 0), gives "Headphones".
                if (intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1) {
                    currentRoute = OutputRouteOther;
                } else {
                    currentRoute = OutputRouteHeadphones;
                }
            }
            Log.i(TAG, "Using " + currentRoute + " for audio output");
            // Sent on every received broadcast, even when the route is unchanged.
            if (audioRoutingChangeObserver != null && audioRoutingChangeMethod != null) {
                // Call Unity
                UnityPlayer.UnitySendMessage(audioRoutingChangeObserver, audioRoutingChangeMethod, currentRoute);
            }
        }
    }
}
