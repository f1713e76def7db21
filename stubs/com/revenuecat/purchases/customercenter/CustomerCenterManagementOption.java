/*
 * Stand-in for RevenueCat's CustomerCenterManagementOption (see Purchases): the option that the
 * stand-in Customer Center offers.
 */
package com.revenuecat.purchases.customercenter;

public enum CustomerCenterManagementOption { CANCEL }
