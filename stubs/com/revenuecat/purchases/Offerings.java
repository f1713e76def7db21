/*
 * Stand-in for RevenueCat's Offerings (see Purchases): every offering by id, the current one, and
 * the offering id of each placement.
 */
package com.revenuecat.purchases;

import java.util.Map;

public class Offerings {
    private final Offering current;
    private final Map<String, Offering> all;
    private final Map<String, String> placements;

    public Offerings(Offering current, Map<String, Offering> all, Map<String, String> placements) {
        this.current = current;
        this.all = all;
        this.placements = placements;
    }

    public Offering getCurrent() { return current; }
    public Offering get(String identifier) { return all.get(identifier); }

    public Offering getCurrentOfferingForPlacement(String placementId) {
        String offeringId = placements.get(placementId);
        return offeringId != null ? all.get(offeringId) : null;
    }
}
