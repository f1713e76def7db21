/*
 * Stand-in for Firebase In-App Messaging's text model (see FirebaseInAppMessaging).
 */
package com.google.firebase.inappmessaging.model;

public class Text {
    private final String text;
    private final String hexColor;

    public Text(String text, String hexColor) {
        this.text = text;
        this.hexColor = hexColor;
    }

    public String getText() { return text; }
    public String getHexColor() { return hexColor; }
}
