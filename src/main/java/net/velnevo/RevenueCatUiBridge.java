/*
 * Static entry points called from Unity that open RevenueCatBridgeActivity from Unity's current
 * activity. Each one sets exactly one of the three extras that the activity reads to pick its
 * flow. Blank entitlement and placement ids fall back to "premium" and "default", while an
 * offering id is passed through unchanged. Every launch is skipped if there is no current activity
 * or it is finishing or destroyed, and it is started on the UI thread.
 */
package net.velnevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

public final class RevenueCatUiBridge {
    private static final String TAG = "RCBridge";
    public static final String EXTRA_OFFERING_ID = "net.velnevo.extra.OFFERING_ID";
    public static final String EXTRA_REQUIRED_ENTITLEMENT_ID = "net.velnevo.extra.REQUIRED_ENTITLEMENT_ID";
    private static final String DEFAULT_REQUIRED_ENTITLEMENT_ID = "premium";
    public static final String EXTRA_PLACEMENT_ID = "net.velnevo.extra.PLACEMENT_ID";
    private static final String DEFAULT_PLACEMENT_ID = "default";

    /**
     * The placement id is trimmed, so " promo " becomes "promo", and a null or blank value becomes
     * "default".
     */
    public static void presentWithPlacement(String placementId) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) { Log.e(TAG,"currentActivity is null"); return; }
        String pid = isBlank(placementId) ? DEFAULT_PLACEMENT_ID : placementId.trim();
        Intent intent = new Intent(activity, RevenueCatBridgeActivity.class);
        // Clearing the extras leaves the placement id as the only extra, so the activity takes the
        // placement branch.
        intent.replaceExtras((Bundle) null);
        intent.putExtra(EXTRA_PLACEMENT_ID, pid);
        startOnUi(activity, intent);
    }

    /**
     * A null or blank id is not replaced here. The activity then skips its offering branch, finds
     * no placement and shows the default paywall.
     */
    public static void presentOffering(@Nullable String offeringId) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) { Log.e(TAG,"currentActivity is null"); return; }
        Intent intent = new Intent(activity, RevenueCatBridgeActivity.class);
        intent.replaceExtras((Bundle) null);
        intent.putExtra(EXTRA_OFFERING_ID, offeringId);
        startOnUi(activity, intent);
    }

    public static void presentIfNeeded(String entitlementId) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) { Log.e(TAG,"currentActivity is null"); return; }
        // An id given as "  " or null becomes "premium", so the entitlement gate always has an id
        // to check.
        String eid = isBlank(entitlementId) ? DEFAULT_REQUIRED_ENTITLEMENT_ID : entitlementId.trim();
        Intent intent = new Intent(activity, RevenueCatBridgeActivity.class);
        intent.replaceExtras((Bundle) null);
        intent.putExtra(EXTRA_REQUIRED_ENTITLEMENT_ID, eid);
        startOnUi(activity, intent);
    }

    /**
     * The state checks are repeated inside the posted runnable because the activity can start
     * finishing before that runnable runs.
     */
    private static void startOnUi(Activity activity, Intent intent) {
        if (activity.isFinishing()) return;
        if (activity.isDestroyed()) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            activity.startActivity(intent);
        } else {
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                activity.startActivity(intent);
            });
        }
    }
    private static boolean isBlank(String s){ return s==null || s.trim().isEmpty(); }
}
