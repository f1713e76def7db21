/*
 * Stand-in for RevenueCat purchases-ui's PaywallView, a billing screen that is not rebuilt here: a
 * plain view with a button per package of its offering (the current offering when it gets none), a
 * restore button and, when asked for, a close button that runs the dismiss handler. It answers
 * unpaid: every purchase is refused with a PurchasesError, and a restore completes with the
 * shared Purchases' CustomerInfo.
 */
package com.revenuecat.purchases.ui.revenuecatui.views;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.ui.revenuecatui.PaywallListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class PaywallView extends LinearLayout {
    private final PaywallListener listener;
    private final boolean shouldDisplayDismissButton;
    private final Function0<Unit> dismissHandler;

    /** fontProvider is taken and not used: the stand-in draws with the default font. */
    public PaywallView(Context context, Offering offering, PaywallListener listener, Object fontProvider,
                       boolean shouldDisplayDismissButton, Function0<Unit> dismissHandler) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
        this.shouldDisplayDismissButton = shouldDisplayDismissButton;
        this.dismissHandler = dismissHandler;
        show(offering);
    }

    public void setOfferingId(String offeringId) {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override public void onReceived(Offerings offerings) { show(offerings.get(offeringId)); }
            @Override public void onError(PurchasesError error) { }
        });
    }

    private void show(Offering offering) {
        if (offering == null) {
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override public void onReceived(Offerings offerings) { if (offerings.getCurrent() != null) show(offerings.getCurrent()); }
                @Override public void onError(PurchasesError error) { }
            });
            return;
        }
        removeAllViews();
        for (Package pkg : offering.getAvailablePackages()) {
            addButton(pkg.getIdentifier() + " (" + pkg.getProduct().getId() + ")", () -> {
                listener.onPurchaseStarted(pkg);
                listener.onPurchaseError(new PurchasesError(PurchasesErrorCode.PurchaseNotAllowedError, "Purchases are not available"));
            });
        }
        addButton("Restore purchases", () -> {
            listener.onRestoreStarted();
            Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
                @Override public void onReceived(CustomerInfo customerInfo) { listener.onRestoreCompleted(customerInfo); }
                @Override public void onError(PurchasesError error) { listener.onRestoreError(error); }
            });
        });
        if (shouldDisplayDismissButton) addButton("Close", dismissHandler::invoke);
    }

    private void addButton(String text, Runnable onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> onClick.run());
        addView(button);
    }
}
