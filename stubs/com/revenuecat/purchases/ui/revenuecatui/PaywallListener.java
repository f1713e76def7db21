/*
 * Stand-in for RevenueCat purchases-ui's PaywallListener (see PaywallView).
 */
package com.revenuecat.purchases.ui.revenuecatui;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

public interface PaywallListener {
    void onPurchaseStarted(Package rcPackage);

    void onPurchaseCompleted(CustomerInfo customerInfo, StoreTransaction storeTransaction);

    void onPurchaseError(PurchasesError error);

    void onPurchaseCancelled();

    void onRestoreStarted();

    void onRestoreCompleted(CustomerInfo customerInfo);

    void onRestoreError(PurchasesError error);
}
