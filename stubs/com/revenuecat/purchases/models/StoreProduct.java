/*
 * Stand-in for RevenueCat's StoreProduct (see Purchases): the store's product id.
 */
package com.revenuecat.purchases.models;

public class StoreProduct {
    private final String id;

    public StoreProduct(String id) {
        this.id = id;
    }

    public String getId() { return id; }
}
