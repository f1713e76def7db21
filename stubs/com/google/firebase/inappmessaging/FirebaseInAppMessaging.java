/*
 * Stand-in for Firebase In-App Messaging, which no registry here serves: a small working
 * replacement of the members that the plug-in calls. The campaigns that the Firebase console would
 * serve are handed to it by the host through addCampaign. triggerEvent has the display component
 * show each campaign of that event, unless display is suppressed, and the callbacks that go with
 * each message record what the display reports under the log tag "FIAM".
 */
package com.google.firebase.inappmessaging;

import android.util.Log;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseInAppMessaging {
    private static final String TAG = "FIAM";
    private static final FirebaseInAppMessaging instance = new FirebaseInAppMessaging();

    private final Map<String, List<InAppMessage>> campaigns = new HashMap<>();
    private FirebaseInAppMessagingDisplay displayComponent;
    private boolean messagesSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return instance;
    }

    /** Adds a campaign, as the Firebase console serves it, shown when the event is triggered. */
    public void addCampaign(String triggeringEvent, InAppMessage message) {
        campaigns.computeIfAbsent(triggeringEvent, event -> new ArrayList<>()).add(message);
    }

    public void setMessageDisplayComponent(FirebaseInAppMessagingDisplay displayComponent) {
        this.displayComponent = displayComponent;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    public void triggerEvent(String eventName) {
        if (messagesSuppressed || displayComponent == null) {
            Log.i(TAG, "event " + eventName + ": display suppressed or no display component");
            return;
        }
        for (InAppMessage message : campaigns.getOrDefault(eventName, new ArrayList<>())) {
            displayComponent.displayMessage(message, new DisplayCallbacks(message));
        }
    }

    private static class DisplayCallbacks implements FirebaseInAppMessagingDisplayCallbacks {
        private final String campaignId;

        DisplayCallbacks(InAppMessage message) {
            campaignId = message.getCampaignMetadata() != null ? message.getCampaignMetadata().getCampaignId() : null;
        }

        @Override
        public void impressionDetected() {
            Log.i(TAG, "impression, campaign " + campaignId);
        }

        @Override
        public void messageDismissed(InAppMessagingDismissType dismissType) {
            Log.i(TAG, "dismissed " + dismissType + ", campaign " + campaignId);
        }

        @Override
        public void messageClicked(Action action) {
            Log.i(TAG, "clicked " + (action != null ? action.getActionUrl() : null) + ", campaign " + campaignId);
        }

        @Override
        public void displayErrorEncountered(InAppMessagingErrorReason reason) {
            Log.i(TAG, "display error " + reason + ", campaign " + campaignId);
        }
    }
}
