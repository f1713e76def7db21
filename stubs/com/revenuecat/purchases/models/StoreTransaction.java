/*
 * Stand-in for RevenueCat's StoreTransaction (see Purchases): a store order and its products.
 */
package com.revenuecat.purchases.models;

import java.util.List;

public class StoreTransaction {
    private final String orderId;
    private final List<String> productIds;

    public StoreTransaction(String orderId, List<String> productIds) {
        this.orderId = orderId;
        this.productIds = productIds;
    }

    public String getOrderId() { return orderId; }
    public List<String> getProductIds() { return productIds; }
}
