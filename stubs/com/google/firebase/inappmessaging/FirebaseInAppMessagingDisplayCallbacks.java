/*
 * Stand-in for Firebase In-App Messaging's display callbacks (see FirebaseInAppMessaging), through
 * which a display reports what became of a message.
 */
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;

public interface FirebaseInAppMessagingDisplayCallbacks {
    enum InAppMessagingDismissType { UNKNOWN_DISMISS_TYPE, AUTO, CLICK, SWIPE }

    enum InAppMessagingErrorReason { UNSPECIFIED_RENDER_ERROR }

    void impressionDetected();

    void messageDismissed(InAppMessagingDismissType dismissType);

    void messageClicked(Action action);

    void displayErrorEncountered(InAppMessagingErrorReason reason);
}
