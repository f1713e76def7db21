/*
 * Stand-in for RevenueCat purchases-ui's Customer Center, a billing screen that is not rebuilt
 * here. The contract opens a plain screen whose restore, manage-subscription and close controls
 * call the shared Purchases' CustomerCenterListener; closing it returns the result.
 */
package com.revenuecat.purchases.ui.revenuecatui.customercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.result.contract.ActivityResultContract;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.customercenter.CustomerCenterListener;
import com.revenuecat.purchases.customercenter.CustomerCenterManagementOption;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.function.Consumer;

import kotlin.Unit;

public class ShowCustomerCenter extends ActivityResultContract<Unit, Unit> {
    @Override
    public Intent createIntent(Context context, Unit input) {
        return new Intent(context, Screen.class);
    }

    @Override
    public Unit parseResult(int resultCode, Intent intent) {
        return Unit.INSTANCE;
    }

    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            addButton(layout, "Restore purchases", toListener(listener -> {
                listener.onRestoreStarted();
                Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                    @Override public void onReceived(CustomerInfo customerInfo) { listener.onRestoreCompleted(customerInfo); }
                    @Override public void onError(PurchasesError error) { listener.onRestoreFailed(error); }
                });
            }));
            addButton(layout, "Manage subscription", toListener(listener -> {
                listener.onManagementOptionSelected(CustomerCenterManagementOption.CANCEL);
                listener.onShowingManageSubscriptions();
            }));
            addButton(layout, "Close", v -> {
                setResult(RESULT_OK);
                finish();
            });
            setContentView(layout);
        }

        private View.OnClickListener toListener(Consumer<CustomerCenterListener> action) {
            return v -> {
                CustomerCenterListener listener = Purchases.getSharedInstance().getCustomerCenterListener();
                if (listener != null) action.accept(listener);
            };
        }

        private void addButton(LinearLayout layout, String text, View.OnClickListener onClick) {
            Button button = new Button(this);
            button.setText(text);
            button.setOnClickListener(onClick);
            layout.addView(button);
        }
    }
}
