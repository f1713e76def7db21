/*
 * Stand-in for RevenueCat's EntitlementInfos (see Purchases): the active entitlements by id.
 */
package com.revenuecat.purchases;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EntitlementInfos {
    private final Map<String, EntitlementInfo> active = new LinkedHashMap<>();

    public EntitlementInfos(Set<String> activeIds) {
        for (String id : activeIds) active.put(id, new EntitlementInfo(id));
    }

    public Map<String, EntitlementInfo> getActive() { return active; }
}
