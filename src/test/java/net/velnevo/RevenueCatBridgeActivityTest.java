/*
 * Robolectric tests of the paywall path. RevenueCatUiBridge's static entry points start
 * RevenueCatBridgeActivity from UnityPlayer.currentActivity. The activity picks an offering from
 * its intent extras, shows each package as a button, and sends events to Unity as JSON, which the
 * tests read back through UnityMessages.sent(). Setup gives Purchases two offerings, standard as
 * the current one and promo, and two placements. After each test the shared Purchases instance and
 * an empty customer info are put back by reflection, because some tests replace them. Further
 * tests check the precedence of entitlement, offering and placement, and the restore overlay,
 * purchases and dismissal.
 */
package net.velnevo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;
import com.unity3d.player.UnityMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RevenueCatBridgeActivityTest {
    /**
     * Button texts of the standard offering: each package as "identifier (product)", then restore
     * and close.
     */
    private static final List<String> STANDARD = List.of("$rc_monthly (monthly)", "$rc_annual (annual)", "Restore purchases", "Close");
    private static final List<String> PROMO = List.of("$rc_lifetime (lifetime)", "Restore purchases", "Close");
    /**
     * Read when the test object is made, before any test swaps the shared instance, so the After
     * method can put this one back.
     */
    private final Purchases purchases = Purchases.getSharedInstance();
    private Offerings offerings;
    private Activity unity;

    @Before
    public void startUnity() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        Offering standard = new Offering("standard", List.of(new Package("$rc_monthly", new StoreProduct("monthly")),
                new Package("$rc_annual", new StoreProduct("annual"))));
        Offering promo = new Offering("promo", List.of(new Package("$rc_lifetime", new StoreProduct("lifetime"))));
        // The placement "empty" points at "gone", which is not among the offerings, so that
        // placement must fall back to the current offering.
        offerings = new Offerings(standard, Map.of("standard", standard, "promo", promo), Map.of("sale", "promo", "empty", "gone"));
        purchases.setOfferings(offerings);
    }

    @After
    public void unpaid() throws Exception {
        set(Purchases.class, "sharedInstance", purchases);
        setCustomerInfo(new CustomerInfo(Set.of(), Set.of()));
    }

    /**
     * A Class target sets a static field, with a null receiver; any other target sets a field
     * declared on its own exact class, since getDeclaredField does not look at superclasses.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** Test code alone makes the stand-in paid. */
    private void setCustomerInfo(CustomerInfo customerInfo) throws Exception {
        set(purchases, "customerInfo", customerInfo);
    }

    /** Starts the paywall activity that the Unity activity asked for, as the system would. */
    private RevenueCatBridgeActivity started() {
        // getNextStartedActivity takes the oldest recorded start, so each call uses up one request
        // from the bridge.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        RevenueCatBridgeActivity activity = Robolectric.buildActivity(RevenueCatBridgeActivity.class, intent).setup().get();
        // Runs any work the activity queued on the main looper before the caller inspects it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private RevenueCatBridgeActivity start(String extra, String value) {
        // Builds the activity straight from an intent with one extra, skipping the bridge and its
        // trimming and defaults, and without idling.
        return Robolectric.buildActivity(RevenueCatBridgeActivity.class,
                new Intent(unity, RevenueCatBridgeActivity.class).putExtra(extra, value)).setup().get();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Removes the prefix that names the Unity receiver and method, leaving only each JSON
        // payload.
        for (String message : UnityMessages.sent()) events.add(message.replace("RevenueCatPaywall.OnRcEvent: ", ""));
        return events;
    }

    @Test
    public void presentIfNeededShowsTheDefaultPaywallWithoutTheEntitlement() {
        RevenueCatUiBridge.presentIfNeeded("premium");
        RevenueCatBridgeActivity paywall = started();
        assertEquals(STANDARD, Buttons.texts(paywall));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void anActiveEntitlementSendsDismissedAndFinishesWithoutAPaywall() throws Exception {
        setCustomerInfo(new CustomerInfo(Set.of("premium"), Set.of()));
        // A blank id still ends in dismissal here, while a blank entitlement extra put on the
        // intent directly shows a paywall (see the precedence test), so the bridge replaces the
        // blank id before the activity reads it.
        RevenueCatUiBridge.presentIfNeeded(" ");
        RevenueCatBridgeActivity activity = started();
        assertEquals(List.of("{\"type\":\"dismissed\",\"data\":{}}"), events());
        assertTrue(activity.isFinishing());
        // No paywall buttons are shown when the entitlement is already active.
        assertEquals(List.of(), Buttons.texts(activity));
    }

    @Test
    public void aFailedEntitlementLookupStillShowsThePaywall() throws Exception {
        // A Purchases whose customer info lookup always fails; it is made the shared instance for
        // this test only.
        Purchases failing = new Purchases() {
            @Override public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
                callback.onError(new PurchasesError(PurchasesErrorCode.UnknownError, "offline"));
            }
        };
        // The new instance needs the offerings too, or it would have nothing to show.
        failing.setOfferings(offerings);
        set(Purchases.class, "sharedInstance", failing);
        RevenueCatUiBridge.presentIfNeeded("premium");
        assertEquals(STANDARD, Buttons.texts(started()));
    }

    @Test
    public void presentOfferingShowsThatOfferingAndTheDefaultForAnUnknownOrBlankId() {
        RevenueCatUiBridge.presentOffering("promo");
        assertEquals(PROMO, Buttons.texts(started()));
        // An id that is neither a known offering nor given by a placement falls back to the
        // current offering, and so does a blank id.
        RevenueCatUiBridge.presentOffering("unknown");
        assertEquals(STANDARD, Buttons.texts(started()));
        RevenueCatUiBridge.presentOffering("  ");
        assertEquals(STANDARD, Buttons.texts(started()));
    }

    @Test
    public void presentWithPlacementShowsThePlacementsOfferingOrTheDefault() {
        // The padded placement is trimmed to "sale", which leads to promo.
        RevenueCatUiBridge.presentWithPlacement(" sale ");
        assertEquals(PROMO, Buttons.texts(started()));
        RevenueCatUiBridge.presentWithPlacement("empty");
        assertEquals(STANDARD, Buttons.texts(started()));
    }

    @Test
    public void theEntitlementComesFirstThenTheOfferingThenThePlacementAndBlanksFallThrough() throws Exception {
        setCustomerInfo(new CustomerInfo(Set.of("premium"), Set.of()));
        Intent all = new Intent(unity, RevenueCatBridgeActivity.class)
                .putExtra(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID, "premium")
                .putExtra(RevenueCatUiBridge.EXTRA_OFFERING_ID, "promo")
                .putExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID, "sale");
        // With premium active, the entitlement check finishes the activity even though an offering
        // and a placement are given.
        assertTrue(Robolectric.buildActivity(RevenueCatBridgeActivity.class, all).setup().get().isFinishing());
        // putExtra replaces the earlier values. An empty entitlement skips the check although
        // premium is active, and promo is shown; since "empty" alone would give standard, the
        // offering must win over the placement.
        all.putExtra(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID, "").putExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID, "empty");
        assertEquals(PROMO, Buttons.texts(Robolectric.buildActivity(RevenueCatBridgeActivity.class, all).setup().get()));
        // A blank offering falls through to the placement "sale"; taking the blank as an offering
        // id would have given standard, so PROMO shows the fall-through.
        all.putExtra(RevenueCatUiBridge.EXTRA_OFFERING_ID, " ").putExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID, "sale");
        assertEquals(PROMO, Buttons.texts(Robolectric.buildActivity(RevenueCatBridgeActivity.class, all).setup().get()));
    }

    @Test
    public void purchaseEventsReachUnityAsJson() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        // Cancelled before any purchase started, so the product is written as the string "null".
        paywall.onPurchaseCancelled();
        // The tap sends purchase_started, and the purchase then fails with code 1; the later
        // cancel names "annual", the last product started.
        Buttons.tap(paywall, "$rc_annual (annual)");
        paywall.onPurchaseCancelled();
        assertEquals(List.of("{\"type\":\"purchase_cancelled\",\"data\":{\"storeProductId\":\"null\"}}",
                "{\"type\":\"purchase_started\",\"data\":{\"packageId\":\"$rc_annual\",\"storeProductId\":\"annual\"}}",
                "{\"type\":\"purchase_error\",\"data\":{\"storeProductId\":\"annual\",\"code\":1,\"codeName\":\"PurchaseNotAllowedError\",\"message\":\"Purchases are not available\"}}",
                "{\"type\":\"purchase_cancelled\",\"data\":{\"storeProductId\":\"annual\"}}"), events());
        // Neither a cancel nor a purchase error closes the paywall.
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void aCompletedPurchaseReportsItsArraysAndClosesThePaywall() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        // The transaction has no id, which is written as "null", and two product ids, which are
        // sent as an array.
        paywall.onPurchaseCompleted(new CustomerInfo(Set.of("premium"), Set.of("annual")), new StoreTransaction(null, List.of("annual", "extra")));
        // A second of looper time lets delayed main-looper work, such as the closing, run before
        // the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("{\"type\":\"purchase_completed\",\"data\":{\"transactionId\":\"null\",\"storeProductId\":[\"annual\",\"extra\"],"
                + "\"entitlementsActive\":[\"premium\"],\"activeSubscriptions\":[\"annual\"]}}"), events());
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void aRestoreThatFindsNothingKeepsThePaywallAndSaysSo() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        Buttons.tap(paywall, "Restore purchases");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("{\"type\":\"restore_started\",\"data\":{}}",
                "{\"type\":\"restore_completed\",\"data\":{\"hasActiveSubscriptions\":false,\"entitlementsActive\":[],\"activeSubscriptions\":[]}}"), events());
        // A restore with nothing active gives a toast, leaves no overlay and keeps the paywall
        // open.
        assertEquals("No active subscriptions found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), overlay(paywall));
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void theRestoreOverlayIsPutUpOnceAndOffersCancelAfter30Seconds() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        // Two starts must still give a single overlay with one restoring text.
        paywall.onRestoreStarted();
        paywall.onRestoreStarted();
        assertEquals(List.of(RevenueCatBridgeActivity.RESTORING_PURCHASES), overlay(paywall));
        // At 29 seconds the overlay is unchanged; one more second reaches 30, when it switches to
        // the slow message and a Cancel button.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(List.of(RevenueCatBridgeActivity.RESTORING_PURCHASES), overlay(paywall));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Taking longer than normally", "Cancel"), overlay(paywall));
        Buttons.tap(paywall, "Cancel");
        assertTrue(paywall.isFinishing());
    }

    /** The texts that show over the paywall's content frame. */
    private static List<String> overlay(RevenueCatBridgeActivity paywall) {
        // The loop starts at index 1, so only overlays count and not the content frame at index 0.
        ViewGroup root = root(paywall);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < root.getChildCount(); i++) shownTexts(root.getChildAt(i), texts);
        return texts;
    }

    /** The paywall activity's root frame: its content frame first, then any overlay. */
    private static ViewGroup root(RevenueCatBridgeActivity paywall) {
        // The first child of android.R.id.content is the root view the activity set as its
        // content.
        return (ViewGroup) ((ViewGroup) paywall.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void shownTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, so hidden overlay parts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels are collected as well, for example "Cancel".
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void aRestoreWithAnythingActiveClosesAndAnErrorShowsRestoreFailed() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        paywall.onRestoreStarted();
        paywall.onRestoreError(new PurchasesError(PurchasesErrorCode.UnknownError, "offline"));
        // An error gives the "Restore failed" toast and takes the overlay away.
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), overlay(paywall));
        paywall.onRestoreStarted();
        // Only an entitlement is active and the subscriptions are empty, yet
        // hasActiveSubscriptions comes out true and the paywall closes.
        paywall.onRestoreCompleted(new CustomerInfo(Set.of("premium"), Set.of()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("{\"type\":\"restore_started\",\"data\":{}}",
                "{\"type\":\"restore_error\",\"data\":{\"code\":0,\"codeName\":\"UnknownError\",\"message\":\"offline\"}}",
                "{\"type\":\"restore_started\",\"data\":{}}",
                "{\"type\":\"restore_completed\",\"data\":{\"hasActiveSubscriptions\":true,\"entitlementsActive\":[\"premium\"],\"activeSubscriptions\":[]}}"),
                events());
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void closeAndBackSendDismissedAndSlideThePaywallDown() {
        RevenueCatBridgeActivity paywall = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The paywall view is the first child of the content frame; after a second it rests at
        // translation 0.
        View paywallView = ((ViewGroup) root(paywall).getChildAt(0)).getChildAt(0);
        assertEquals(0f, paywallView.getTranslationY(), 0f);
        Buttons.tap(paywall, "Close");
        // The second tap still finds Close, because the slide has not run yet, and it sends a
        // second dismissed event.
        Buttons.tap(paywall, "Close");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(paywall.isFinishing());
        // After closing, the view has moved down by the full display height.
        assertEquals(paywall.getResources().getDisplayMetrics().heightPixels, paywallView.getTranslationY(), 0f);
        RevenueCatBridgeActivity backed = start(RevenueCatUiBridge.EXTRA_OFFERING_ID, "standard");
        // Back sends dismissed and finishes as well, which makes the third dismissed event.
        backed.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(backed.isFinishing());
        assertEquals(List.of("{\"type\":\"dismissed\",\"data\":{}}", "{\"type\":\"dismissed\",\"data\":{}}",
                "{\"type\":\"dismissed\",\"data\":{}}"), events());
    }
}
