/*
 * Robolectric tests of CustomerCenterActivity. When set up, it registers itself as the customer
 * center listener of the shared Purchases instance and starts the customer center screen for a
 * result. The screen's events are written to the log under the tag "CustomerCenter", and the
 * activity finishes when the screen's result comes back. The activity asks for portrait on a
 * normal screen and landscape on a large one, and it removes the listener when it is destroyed.
 */
package net.velnevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.ui.revenuecatui.customercenter.ShowCustomerCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerCenterActivityTest {
    @Test
    public void opensTheCustomerCenterHearsItsEventsAndFinishesWhenItCloses() {
        CustomerCenterActivity activity = Robolectric.buildActivity(CustomerCenterActivity.class).setup().get();
        assertSame(activity, Purchases.getSharedInstance().getCustomerCenterListener());
        // The activity starts the customer center screen for a result; the test builds that screen
        // from the same intent, as the system would.
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(ShowCustomerCenter.Screen.class, opened).setup().get();
        // Each tap reaches the activity as a listener call; "Manage subscription" is reported as
        // the CANCEL management option followed by opening subscription management.
        Buttons.tap(screen, "Restore purchases");
        Buttons.tap(screen, "Manage subscription");
        Buttons.tap(screen, "Close");
        // Robolectric does not pass the screen's result back by itself, so the test hands over the
        // screen's result code and data.
        shadowOf(activity).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CustomerCenter")) logged.add(item.msg);
        // The log messages must come in this exact order: restore, then management, then
        // dismissal.
        assertEquals(List.of("Restore started", "Restore completed. Active subs: 0", "Management option: CANCEL",
                "Opening Play subscription management", "Customer Center dismissed"), logged);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portraitOnAPhoneAndLandscapeOnALargeScreen() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                Robolectric.buildActivity(CustomerCenterActivity.class).setup().get().getRequestedOrientation());
        // The qualifier holds only for activities built after it, so the first activity, on the
        // default screen size, gets portrait.
        RuntimeEnvironment.setQualifiers("large");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                Robolectric.buildActivity(CustomerCenterActivity.class).setup().get().getRequestedOrientation());
    }

    @Test
    public void clearsTheListenerOnDestroy() {
        ActivityController<CustomerCenterActivity> controller = Robolectric.buildActivity(CustomerCenterActivity.class).setup();
        controller.destroy();
        // After destroy the listener is null, so the shared instance keeps no reference to the
        // dead activity.
        assertNull(Purchases.getSharedInstance().getCustomerCenterListener());
    }
}
