/*
 * Hosts the RevenueCat Customer Center screen inside a bare activity. On creation it fixes the
 * orientation from the screen size, registers itself as the shared Purchases listener and launches
 * the Customer Center UI. The activity finishes as soon as that UI is dismissed. The listener is
 * cleared again on destroy, and the listener callbacks only log events under one tag.
 */
package net.velnevo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.customercenter.CustomerCenterListener;
import com.revenuecat.purchases.customercenter.CustomerCenterManagementOption;
import com.revenuecat.purchases.ui.revenuecatui.customercenter.ShowCustomerCenter;

import kotlin.Unit;

public final class CustomerCenterActivity extends ComponentActivity implements CustomerCenterListener {

  private static final String TAG = "CustomerCenter";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // The result launcher is registered in onCreate, before the activity starts. Its result
    // callback closes this activity, so dismissing the Customer Center also returns to whatever
    // started it.
    ActivityResultLauncher<Unit> launcher = registerForActivityResult(new ShowCustomerCenter(), unit -> {
      Log.d(TAG, "Customer Center dismissed");
      finish();
    });
    // The listener is set before launching, so restore and management events from the screen reach
    // this activity's callbacks.
    Purchases.getSharedInstance().setCustomerCenterListener(this);
    launcher.launch(Unit.INSTANCE);
  }

  private boolean isTablet() {
    int screenLayout = getResources().getConfiguration().screenLayout;
    // Masking keeps only the size bits of screenLayout. LARGE and XLARGE count as tablet and get
    // landscape, while SMALL and NORMAL get portrait.
    int sizeCategory = screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
    return sizeCategory >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Anything thrown while clearing the listener is swallowed, so teardown always completes.
    try {
      Purchases.getSharedInstance().setCustomerCenterListener(null);
    } catch (Throwable ignored) {
      // ignore
    }
  }

  @Override
  public void onRestoreStarted() {
    Log.d(TAG, "Restore started");
  }

  @Override
  public void onRestoreCompleted(CustomerInfo customerInfo) {
    Log.d(TAG, "Restore completed. Active subs: " + customerInfo.getActiveSubscriptions().size());
  }

  @Override
  public void onRestoreFailed(PurchasesError error) {
    Log.d(TAG, "Restore failed: " + error);
  }

  @Override
  public void onManagementOptionSelected(CustomerCenterManagementOption option) {
    Log.d(TAG, "Management option: " + option);
  }

  @Override
  public void onFeedbackSurveyCompleted(String option) {
    Log.d(TAG, "Feedback survey completed: " + option);
  }

  @Override
  public void onShowingManageSubscriptions() {
    Log.d(TAG, "Opening Play subscription management");
  }
}
