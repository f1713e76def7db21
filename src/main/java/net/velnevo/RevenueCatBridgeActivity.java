/*
 * Shows a RevenueCat paywall in a full-screen immersive activity launched from Unity. The launch
 * intent extras pick the flow, in a fixed order of precedence: an entitlement check that can close
 * the activity without showing anything, then a specific offering, then a placement, then the
 * default offering. The paywall view slides up into a content frame inside a root frame. A restore
 * covers it with a blocking spinner overlay, and after 30 seconds a cancel button appears.
 * Purchase, restore and dismissal events go to a Unity GameObject as JSON {type, data}, and every
 * close through dismissWithSlideDown runs at most once, finishing the activity when the slide-out
 * ends.
 */
package net.velnevo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener;
import com.revenuecat.purchases.ui.revenuecatui.views.PaywallView;
import com.unity3d.player.UnityPlayer;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RevenueCatBridgeActivity extends ComponentActivity implements PaywallListener {
    private static final String TAG = "RCBridge";
    private static final String UNITY_GO = "RevenueCatPaywall";
    private static final String UNITY_METHOD = "OnRcEvent";

    /**
     * Set in onPurchaseStarted so the error and cancel callbacks, which get no package, can still
     * report the product. It stays null until a purchase starts and is then sent as "null" through
     * safe.
     */
    private String storeProductId;
    /**
     * root holds content, the optional scrim and the optional overlay. content holds at most one
     * paywall view. overlay is non-null only while the restore spinner is showing.
     */
    private FrameLayout root, content, overlay;
    /**
     * Set once by dismissWithSlideDown and never cleared, since the activity finishes at the end
     * of that animation.
     */
    private boolean isAnimatingOut;
    private Handler handler;
    private Runnable timeoutRunnable;
    private TextView overlayMessage;
    private Button overlayCancel;
    public static final String RESTORING_PURCHASES = "Restoring purchases…";
    public static final String CANCEL = "Cancel";
    public static final String TAKING_LONGER_THAN_NORMALLY = "Taking longer than normally";
    /**
     * The view that the slide animations move. While it is null, for example on a back press
     * before an async fetch has called showPaywall, dismissal animates content instead.
     */
    private View paywallHost;
    /**
     * Created only when presentWithSlideUp gets transparent=true. showPaywall always passes false,
     * so on that path it stays null and every scrim branch is skipped.
     */
    private View scrim;

    /**
     * Wraps data as {"type":type,"data":data} and substitutes an empty object for null data, so
     * sendToUnity("dismissed", null) sends {"type":"dismissed","data":{}}. The send itself is
     * posted to the UI thread. Any exception is logged and swallowed, so callers never see a
     * failure.
     */
    private void sendToUnity(String type, JSONObject data) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("type", type);
            msg.put("data", data != null ? data : new JSONObject());
            runOnUiThread(() -> UnityPlayer.UnitySendMessage(UNITY_GO, UNITY_METHOD, msg.toString()));
            Log.i(TAG,"UnitySendMessage "+ type +" -> "+ msg);
        } catch (Throwable t) { Log.e(TAG,"Failed to send to Unity: "+ t); }
    }
    /**
     * Keeps the iteration order of the input. An empty input gives [].
     */
    private static JSONArray toJsonArray(Iterable<String> it){ JSONArray a=new JSONArray(); for(String s: it) a.put(s); return a; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge and immersive mode are set before any content is attached. root and content
        // are built before any async fetch starts, so the callbacks always find a container for
        // showPaywall.
        super.onCreate(savedInstanceState);
        enableEdgeToEdge(getWindow());
        enterImmersive();
        root = new FrameLayout(this);
        setContentView(root);
        content = new FrameLayout(this);
        content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content);
        Intent intent = getIntent();
        boolean hasOfferingExtra = intent.hasExtra(RevenueCatUiBridge.EXTRA_OFFERING_ID);
        boolean hasPlacementExtra = intent.hasExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID);
        boolean hasRequiredExtra = intent.hasExtra(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID);
        // Each extra is read only if present. Empty or whitespace-only values count as absent in
        // the checks below, so the flow falls through to the next branch.
        final String requiredEntitlementId = hasRequiredExtra ? intent.getStringExtra(RevenueCatUiBridge.EXTRA_REQUIRED_ENTITLEMENT_ID) : null;
        final String offeringIdForFlow  = hasOfferingExtra ? intent.getStringExtra(RevenueCatUiBridge.EXTRA_OFFERING_ID) : null;
        final String placementIdForFlow = hasPlacementExtra ? intent.getStringExtra(RevenueCatUiBridge.EXTRA_PLACEMENT_ID) : null;
        Log.i(TAG, "onCreate extras entitlementId = " + requiredEntitlementId + " placementId = " + placementIdForFlow + " offeringId = " + offeringIdForFlow);
        // Entitlement gate. It takes precedence over the offering and placement branches, and the
        // early return keeps only one async flow running.
        if (requiredEntitlementId != null && !requiredEntitlementId.isEmpty()) {
            Log.i(TAG, "Entitlement gate path. Checking entitlementId=" + requiredEntitlementId);
            Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                @Override public void onReceived(CustomerInfo customerInfo) {
                    // Active entitlements are keyed by identifier. When the required one is
                    // active, Unity gets "dismissed" and the activity finishes without ever
                    // showing the paywall.
                    boolean hasAccess = customerInfo.getEntitlements().getActive().containsKey(requiredEntitlementId);
                    Log.i(TAG, "CustomerInfo received. Active entitlements=" + customerInfo.getEntitlements().getActive().keySet() + " hasRequired=" + hasAccess);
                    if (hasAccess) {
                        Log.i(TAG, "Entitlement active; not showing paywall");
                        try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable ignored) {}
                        finish();
                    } else {
                        showPaywall(null);
                    }
                }
                // A lookup failure still shows the default paywall instead of closing.
                @Override public void onError(@NonNull PurchasesError error) {
                    Log.e(TAG, "getCustomerInfo error code=" + error.getCode() + " message=" + error.getMessage());
                    showPaywall(null);
                }
            });
            return;
        }
        // The trim check means an offering id of "  " skips this branch and falls through to the
        // placement or default path.
        if (hasOfferingExtra && offeringIdForFlow != null && offeringIdForFlow.trim().length() > 0) {
            Log.i(TAG, "Open specific offering. offeringId = " + offeringIdForFlow);
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override public void onReceived(Offerings offerings) {
                    // get returns null for an unknown id, and showPaywall(null) then shows the
                    // default offering.
                    Offering offering = offerings.get(offeringIdForFlow);
                    if (offering != null) {
                        Log.i(TAG, "Showing offering id = " + offering.getIdentifier());
                    } else {
                        Log.w(TAG, "Offering with id " + offeringIdForFlow + " not found");
                    }
                    showPaywall(offering);
                }
                @Override public void onError(@NonNull PurchasesError error) {
                    Log.e(TAG, "getOfferings error code = " + error.getCode() + " message=" + error.getMessage());
                    showPaywall(null);
                }
            });
            return;
        }
        if (hasPlacementExtra && placementIdForFlow != null && placementIdForFlow.trim().length() > 0) {
            Log.i(TAG, "Placement path. placementId = " + placementIdForFlow);
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override public void onReceived(Offerings offerings) {
                    // The placement's current offering may be null, and the default paywall is
                    // then shown.
                    Offering offeringForPlacement = offerings.getCurrentOfferingForPlacement(placementIdForFlow);
                    Log.i(TAG, "Show byPlacement(" + placementIdForFlow + ") = " + (offeringForPlacement != null ? offeringForPlacement.getIdentifier() : "null"));
                    showPaywall(offeringForPlacement);
                }
                @Override public void onError(PurchasesError error) {
                    Log.e(TAG, "getOfferings error code = " + error.getCode() + " message=" + error.getMessage());
                    showPaywall(null);
                }
            });
            return;
        }
        Log.i(TAG, "No entitlement or placement provided. Showing default paywall (null offering).");
        showPaywall(null);
    }

    /**
     * Immersive mode is re-applied on resume and on regaining focus, because the system bars can
     * come back after either event.
     */
    @Override protected void onResume() { super.onResume(); enterImmersive(); }
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if (hasFocus) enterImmersive(); }

    /**
     * Builds the paywall with this activity as its PaywallListener. Its dismiss callback sends
     * "dismissed", starts the slide-down and returns Unit.INSTANCE to satisfy the Kotlin function
     * type. If creation throws, the activity finishes with no event sent to Unity.
     */
    private void showPaywall(@Nullable Offering offering) {
        try {
            Log.i(TAG,"showPaywall "+ (offering!=null? offering.getIdentifier() : "null"));
            PaywallView v = new PaywallView(this, offering, this, null, true, () -> {
                try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable ignored) {}
                dismissWithSlideDown();
                return Unit.INSTANCE;
            });
            if (offering != null) v.setOfferingId(offering.getIdentifier());
            // Clearing first keeps content at a single paywall view.
            content.removeAllViews();
            content.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Passing false means no scrim is added behind the paywall.
            presentWithSlideUp(v, false);
        } catch (Throwable t) {
            Log.e(TAG,"Failed to create/show PaywallView", t);
            finish();
        }
    }

    /**
     * Unity is told "dismissed" before the slide-out animation starts.
     */
    @Override public void onBackPressed() {
        try { sendToUnity("dismissed", new JSONObject()); } catch (Throwable ignored) {}
        dismissWithSlideDown();
    }

    /**
     * Lets content draw behind transparent system bars. enterImmersive then hides those bars.
     */
    private void enableEdgeToEdge(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }
    /**
     * Uses the AndroidX insets controller when one is available, with bars that reappear briefly
     * on a swipe. Without a controller it falls back to the equivalent legacy system UI flags.
     */
    private void enterImmersive() {
        View decor = getWindow().getDecorView();
        WindowInsetsControllerCompat c = ViewCompat.getWindowInsetsController(decor);
        if (c != null) {
            c.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
            c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
    /**
     * Turns null into the string "null" so every JSON field is always present.
     */
    private static String safe(String s) { return s == null ? "null" : s; }

    /**
     * Replaces any earlier overlay rather than stacking a second one. The clickable, focusable
     * 0xCC-alpha black layer takes all touches so the paywall beneath can't be used during a
     * restore. The Cancel button stays hidden until the timeout fires. Tapping it calls finish()
     * directly, with no "dismissed" event and no slide animation.
     */
    private void showSpinnerOverlay() {
        Log.i(TAG,"showSpinnerOverlay");
        if (overlay != null) root.removeView(overlay);
        overlay = new FrameLayout(this);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(0xCC000000);
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setFocusableInTouchMode(true);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams boxLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxLP.gravity = Gravity.CENTER;
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        overlayMessage = new TextView(this);
        overlayMessage.setText(RESTORING_PURCHASES);
        overlayMessage.setTextColor(Color.WHITE);
        overlayMessage.setTextSize(18);
        overlayMessage.setPadding(0,32,0,0);
        overlayCancel = new Button(this);
        overlayCancel.setText(CANCEL);
        overlayCancel.setVisibility(View.GONE);
        overlayCancel.setOnClickListener(v -> {
            Log.i(TAG,"Restore cancel tapped");
            finish();
        });
        box.addView(spinner);
        box.addView(overlayMessage);
        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLP.topMargin = 32;
        box.addView(overlayCancel, btnLP);
        overlay.addView(box, boxLP);
        root.addView(overlay);
        overlay.bringToFront();
        startTimeout();
    }

    /**
     * Stops the timeout first so the delayed runnable doesn't run after the overlay is gone, then
     * clears all overlay references.
     */
    private void hideSpinnerOverlay() {
        Log.i(TAG,"hideSpinnerOverlay");
        stopTimeout();
        if (overlay != null) {
            root.removeView(overlay);
            overlay = null; overlayMessage = null; overlayCancel = null;
        }
    }

    /**
     * Records targetView as the view to animate on dismissal. The pre-draw listener waits until
     * layout has given root a height, then removes itself so it runs only once. The translation is
     * set before the frame is drawn, so the view never appears in place. For example, with a root
     * height of 2400 px the view starts at translationY 2400 and slides to 0 over 280 ms. If root
     * reports 0, the display height is used instead.
     */
    private void presentWithSlideUp(@NonNull View targetView, boolean transparent) {
        paywallHost = targetView;
        if (transparent && scrim == null) {
            scrim = new View(this);
            scrim.setBackgroundColor(Color.BLACK);
            scrim.setAlpha(0f);
            scrim.setClickable(true);
            root.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.bringToFront();
        }
        // Start off-screen below once laid out, then slide up into place.
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);
                int rootH = root.getHeight();
                if (rootH == 0) rootH = getResources().getDisplayMetrics().heightPixels;
                targetView.setTranslationY(rootH);
                if (scrim != null && transparent) scrim.animate().alpha(0.4f).setDuration(220).setInterpolator(new DecelerateInterpolator()).start();
                targetView.animate().translationY(0f).setDuration(280).setInterpolator(new DecelerateInterpolator()).start();
                return true;
            }
        });
    }

    /**
     * The guard makes repeated triggers, such as back press plus the paywall's own dismiss, start
     * only one animation. The view slides down by the full display height over 220 ms. The end
     * action removes the scrim, finishes the activity and disables the default exit transition,
     * since the slide has already moved the view out.
     */
    private void dismissWithSlideDown() {
        if (isAnimatingOut) return;
        isAnimatingOut = true;
        float end = getResources().getDisplayMetrics().heightPixels;
        if (scrim != null) scrim.animate().alpha(0f).setDuration(180).setInterpolator(new AccelerateInterpolator()).start();
        View v = paywallHost != null ? paywallHost : content;
        v.animate().translationY(end).setDuration(220).setInterpolator(new AccelerateInterpolator())
         .withEndAction(() -> {
             if (scrim != null) { root.removeView(scrim); scrim = null; }
             super.finish(); overridePendingTransition(0, 0);
         }).start();
    }

    /**
     * Calls stopTimeout first so repeated restore starts never leave more than one pending
     * runnable. The runnable is posted on the main looper and fires after 30,000 ms, changing the
     * message and showing Cancel if the overlay still exists.
     */
    private void startTimeout() {
        Log.i(TAG,"startTimeout 30s");
        stopTimeout();
        handler = new Handler(Looper.getMainLooper());
        timeoutRunnable = () -> {
            Log.w(TAG,"Restore taking longer than expected; showing cancel");
            if (overlayMessage != null) overlayMessage.setText(TAKING_LONGER_THAN_NORMALLY);
            if (overlayCancel != null) overlayCancel.setVisibility(View.VISIBLE);
        };
        handler.postDelayed(timeoutRunnable, 30_000);
    }
    /**
     * Clears both references, so a later stopTimeout call does nothing.
     */
    private void stopTimeout() {
        if (handler != null && timeoutRunnable != null) handler.removeCallbacks(timeoutRunnable);
        handler = null; timeoutRunnable = null;
    }
    @Override protected void onDestroy() { stopTimeout(); super.onDestroy(); }

    @Override public void onPurchaseStarted(@NonNull Package pkg) {
        try { storeProductId = pkg.getProduct().getId();
            sendToUnity("purchase_started", new JSONObject().put("packageId", pkg.getIdentifier()).put("storeProductId", pkg.getProduct().getId()));
        } catch (Throwable ignored) {}
    }
    /**
     * storeProductId is sent as an array of every product id in the transaction. The paywall is
     * dismissed even if building the JSON fails.
     */
    @Override public void onPurchaseCompleted(@NonNull CustomerInfo customerInfo, @NonNull StoreTransaction tx) {
        try { sendToUnity("purchase_completed", new JSONObject()
                .put("transactionId", safe(tx.getOrderId()))
                .put("storeProductId", toJsonArray(tx.getProductIds()))
                .put("entitlementsActive", toJsonArray(customerInfo.getEntitlements().getActive().keySet()))
                .put("activeSubscriptions", toJsonArray(customerInfo.getActiveSubscriptions())));
        } catch (Throwable ignored) {}
        dismissWithSlideDown();
    }
    /**
     * The code is sent both as its enum ordinal and as its name. The paywall stays open after an
     * error.
     */
    @Override public void onPurchaseError(@NonNull PurchasesError error) {
        try { sendToUnity("purchase_error", new JSONObject().put("storeProductId", safe(storeProductId))
            .put("code", error.getCode().ordinal()).put("codeName", error.getCode().name())
            .put("message", safe(error.getMessage())));
        } catch (Throwable ignored) {}
    }
    @Override public void onPurchaseCancelled() { try { sendToUnity("purchase_cancelled", new JSONObject().put("storeProductId", safe(storeProductId))); } catch (Throwable ignored) {} }

    /**
     * The overlay appears before Unity is notified.
     */
    @Override public void onRestoreStarted() { Log.i(TAG,"onRestoreStarted"); showSpinnerOverlay(); sendToUnity("restore_started", new JSONObject()); }
    @Override public void onRestoreCompleted(@NonNull CustomerInfo customerInfo) {
        // Either active subscriptions or active entitlements count as success. For example, an
        // active entitlement with no subscription still sends hasActiveSubscriptions true and
        // closes the paywall.
        boolean hasActive = !customerInfo.getActiveSubscriptions().isEmpty();
        boolean hasEntitlements = !customerInfo.getEntitlements().getActive().isEmpty();
        Log.i(TAG,"onRestoreCompleted hasActiveSubs = " + hasActive);
        try { sendToUnity("restore_completed", new JSONObject()
                .put("hasActiveSubscriptions", (hasActive || hasEntitlements))
                .put("entitlementsActive", toJsonArray(customerInfo.getEntitlements().getActive().keySet()))
                .put("activeSubscriptions", toJsonArray(customerInfo.getActiveSubscriptions())));
        } catch (Throwable ignored) {}
        hideSpinnerOverlay();
        // With nothing active, a toast is shown and the paywall stays open. Otherwise it slides
        // down with no separate "dismissed" event, since Unity already has "restore_completed".
        if (!hasActive && !hasEntitlements) {
            Toast.makeText(this, "No active subscriptions found", Toast.LENGTH_SHORT).show();
        } else {
            Log.i(TAG,"Active subscriptions or entitlements after restore; closing paywall");
            dismissWithSlideDown();
        }
    }
    /**
     * Reports the failure with a toast and an event, then removes the overlay. The paywall stays
     * open for another attempt.
     */
    @Override public void onRestoreError(@NonNull PurchasesError error) {
        Toast.makeText(this, "Restore failed", Toast.LENGTH_SHORT).show();
        try { sendToUnity("restore_error", new JSONObject()
                .put("code", error.getCode().ordinal())
                .put("codeName", error.getCode().name())
                .put("message", safe(error.getMessage())));
        } catch (Throwable ignored) {}
        hideSpinnerOverlay();
    }
}
