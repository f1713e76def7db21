/*
 * Stand-in for Firebase In-App Messaging's modal message model (see FirebaseInAppMessaging).
 */
package com.google.firebase.inappmessaging.model;

/**
 * Holds the constructor's arguments unchecked; campaign metadata and action are kept by
 * InAppMessage.
 */
public class ModalMessage extends InAppMessage {
    private final Text title;
    private final Text body;
    private final ImageData imageData;
    private final String backgroundHexColor;

    public ModalMessage(CampaignMetadata campaignMetadata, Text title, Text body, ImageData imageData, Action action, String backgroundHexColor) {
        super(campaignMetadata, action);
        this.title = title;
        this.body = body;
        this.imageData = imageData;
        this.backgroundHexColor = backgroundHexColor;
    }

    public Text getTitle() { return title; }
    public Text getBody() { return body; }
    public ImageData getImageData() { return imageData; }
    public String getBackgroundHexColor() { return backgroundHexColor; }
}
