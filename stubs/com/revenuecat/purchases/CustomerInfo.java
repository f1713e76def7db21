/*
 * Stand-in for RevenueCat's CustomerInfo (see Purchases): the active entitlements and subscriptions.
 */
package com.revenuecat.purchases;

import java.util.Set;

public class CustomerInfo {
    private final EntitlementInfos entitlements;
    private final Set<String> activeSubscriptions;

    public CustomerInfo(Set<String> activeEntitlementIds, Set<String> activeSubscriptions) {
        this.entitlements = new EntitlementInfos(activeEntitlementIds);
        this.activeSubscriptions = activeSubscriptions;
    }

    public EntitlementInfos getEntitlements() { return entitlements; }
    public Set<String> getActiveSubscriptions() { return activeSubscriptions; }
}
