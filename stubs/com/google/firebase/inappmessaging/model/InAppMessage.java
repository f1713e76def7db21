/*
 * Stand-in for Firebase In-App Messaging's base message model (see FirebaseInAppMessaging). A plain
 * InAppMessage stands for any type that is not modal.
 */
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
    private final CampaignMetadata campaignMetadata;
    private final Action action;

    public InAppMessage(CampaignMetadata campaignMetadata, Action action) {
        this.campaignMetadata = campaignMetadata;
        this.action = action;
    }

    public CampaignMetadata getCampaignMetadata() { return campaignMetadata; }
    public Action getAction() { return action; }
}
