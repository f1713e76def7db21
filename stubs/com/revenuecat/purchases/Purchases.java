/*
 * Stand-in for RevenueCat's Purchases, a billing service that is not rebuilt here. It answers
 * unpaid: a CustomerInfo with no active entitlement or subscription. The offerings and placements
 * that RevenueCat's dashboard would serve are handed to it by the host through setOfferings.
 */
package com.revenuecat.purchases;

import com.revenuecat.purchases.customercenter.CustomerCenterListener;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;

import java.util.HashMap;
import java.util.HashSet;

public class Purchases {
    private static Purchases sharedInstance = new Purchases();

    private Offerings offerings = new Offerings(null, new HashMap<>(), new HashMap<>());
    private CustomerInfo customerInfo = new CustomerInfo(new HashSet<>(), new HashSet<>());
    private CustomerCenterListener customerCenterListener;

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    /** The offerings and placements, as RevenueCat's dashboard serves them. */
    public void setOfferings(Offerings offerings) {
        this.offerings = offerings;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        callback.onReceived(offerings);
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(customerInfo);
    }

    public void setCustomerCenterListener(CustomerCenterListener listener) {
        customerCenterListener = listener;
    }

    public CustomerCenterListener getCustomerCenterListener() {
        return customerCenterListener;
    }
}
