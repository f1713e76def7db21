/*
 * Robolectric tests of the intents that RevenueCatUiBridge's static entry points start. Each entry
 * point starts RevenueCatBridgeActivity from UnityPlayer.currentActivity with exactly one string
 * extra. Entitlement ids are trimmed and a null one becomes "premium"; a blank placement becomes
 * "default"; an offering id is passed exactly as given. Nothing is started when there is no Unity
 * activity or when it is finishing.
 */
package net.velnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RevenueCatUiBridgeTest {
    private Activity unity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
    }

    private void assertStartedWithOnly(String extra, String value) {
        // Each call takes the oldest recorded start, so the checks follow the order of the bridge
        // calls.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(RevenueCatBridgeActivity.class.getName(), intent.getComponent().getClassName());
        // Comparing the whole key set shows that no other extra was added.
        assertEquals(Set.of(extra), intent.getExtras().keySet());
        assertEquals(value, intent.getStringExtra(extra));
    }

    @Test
    public void eachEntryPointSetsOneExtraWithItsDefault() {
        RevenueCatUiBridge.presentIfNeeded(null);
        assertStartedWithOnly(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID, "premium");
        RevenueCatUiBridge.presentIfNeeded(" gold ");
        assertStartedWithOnly(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID, "gold");
        RevenueCatUiBridge.presentWithPlacement("  ");
        assertStartedWithOnly(RevenueCatUiBridge.EXTRA_PLACEMENT_ID, "default");
        RevenueCatUiBridge.presentOffering("  ");
        // The offering id is passed on untrimmed, even when blank; the activity itself falls back
        // to the current offering.
        assertStartedWithOnly(RevenueCatUiBridge.EXTRA_OFFERING_ID, "  ");
    }

    @Test
    public void nothingStartsWithoutALiveUnityActivity() {
        // With no activity the call must simply start nothing, and must not throw.
        UnityPlayer.currentActivity = null;
        RevenueCatUiBridge.presentOffering("promo");
        UnityPlayer.currentActivity = unity;
        unity.finish();
        RevenueCatUiBridge.presentOffering("promo");
        // Null covers both calls: neither the missing activity nor the finishing one led to a
        // start.
        assertNull(shadowOf(unity).getNextStartedActivity());
    }
}
