/*
 * Stand-in for RevenueCat's EntitlementInfo (see Purchases): one entitlement.
 */
package com.revenuecat.purchases;

public class EntitlementInfo {
    private final String identifier;

    public EntitlementInfo(String identifier) {
        this.identifier = identifier;
    }
}
