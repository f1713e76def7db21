/*
 * Stand-in for RevenueCat's CustomerCenterListener (see Purchases): what the Customer Center
 * reports.
 */
package com.revenuecat.purchases.customercenter;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;

public interface CustomerCenterListener {
    void onRestoreStarted();

    void onRestoreCompleted(CustomerInfo customerInfo);

    void onRestoreFailed(PurchasesError error);

    void onManagementOptionSelected(CustomerCenterManagementOption option);

    void onFeedbackSurveyCompleted(String option);

    void onShowingManageSubscriptions();
}
