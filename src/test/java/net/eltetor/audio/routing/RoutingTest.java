/*
 * Tests Routing, which reports the current audio route to Unity. Each test sets the shadow
 * AudioManager's flags and sends a broadcast that makes Routing read them again. The route is then
 * checked through getRoute(), or through the "object.method: route" messages sent once an observer
 * is registered. Every test starts from a resumed activity, set as UnityPlayer.currentActivity,
 * and a started Routing.
 */
package net.eltetor.audio.routing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * The HDMI plug action, given as a string; its AUDIO_PLUG_STATE extra decides the route.
     */
    private static final String HDMI_AUDIO_PLUG = "android.media.action.HDMI_AUDIO_PLUG";
    private ActivityController<Activity> unity;
    private AudioManager audio;

    @Before
    public void startRouting() {
        // setup() leaves the activity resumed, which the receiver needs to hear broadcasts. The
        // controller is kept so a test can pause and resume it.
        unity = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = unity.get();
        audio = unity.get().getSystemService(AudioManager.class);
        Routing.start("Audio");
        // Runs whatever Routing.start posted to the main thread before any test sends a broadcast.
        shadowOf(getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        unity.get().sendBroadcast(intent);
        // Idling delivers the broadcast and runs anything posted while handling it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void startedRoutingReportsAHeadsetPlugToUnity() {
        Routing.instance.setRoutingChangeObserver("Audio", "OnRoute");
        audio.setWiredHeadsetOn(true);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals(List.of("Audio.OnRoute: Headphones"), UnityMessages.sent());
    }

    @Test
    public void eachHandledBroadcastReportsTheRouteAndNothingGoesOutBeforeAnObserver() {
        audio.setBluetoothScoOn(true);
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        // The route changes to Bluetooth, but nothing is sent without an observer. The repeated
        // SCO broadcast is then reported although the route stays the same.
        assertEquals(List.of(), UnityMessages.sent());
        Routing.instance.setRoutingChangeObserver("Audio", "OnRoute");
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals(List.of("Audio.OnRoute: Bluetooth", "Audio.OnRoute: Other"), UnityMessages.sent());
    }

    @Test
    public void getRouteIsSpeakersUntilABroadcastThenTheLastRoute() {
        assertEquals("Speakers", Routing.instance.getRoute());
        audio.setBluetoothA2dpOn(true);
        // A2DP alone counts as Bluetooth. Switching it off and broadcasting again brings the route
        // back to Speakers.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals("Bluetooth", Routing.instance.getRoute());
        audio.setBluetoothA2dpOn(false);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals("Speakers", Routing.instance.getRoute());
    }

    @Test
    public void wiredComesBeforeScoAndScoBeforeA2dp() {
        audio.setWiredHeadsetOn(true);
        audio.setBluetoothScoOn(true);
        audio.setBluetoothA2dpOn(true);
        // With all three flags on, the route is Headphones. Once wired and A2DP are off, SCO alone
        // gives Bluetooth.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        assertEquals("Headphones", Routing.instance.getRoute());
        audio.setWiredHeadsetOn(false);
        audio.setBluetoothA2dpOn(false);
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        assertEquals("Bluetooth", Routing.instance.getRoute());
    }

    @Test
    public void hdmiPlugStateOneIsOtherAndAnythingElseHeadphones() {
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals("Other", Routing.instance.getRoute());
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 0));
        assertEquals("Headphones", Routing.instance.getRoute());
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        // A broadcast without the extra counts as a state other than 1, so the route is
        // Headphones.
        broadcast(new Intent(HDMI_AUDIO_PLUG));
        assertEquals("Headphones", Routing.instance.getRoute());
    }

    @Test
    public void theReceiverListensOnlyWhileResumed() {
        unity.pause();
        // While paused, the broadcast is not handled, so the route stays at its starting value,
        // Speakers.
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals("Speakers", Routing.instance.getRoute());
        unity.resume();
        broadcast(new Intent(HDMI_AUDIO_PLUG).putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        assertEquals("Other", Routing.instance.getRoute());
    }
}
