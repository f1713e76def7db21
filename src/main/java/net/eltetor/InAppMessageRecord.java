/*
 * Pairs an in-app message with the display callbacks the SDK supplied for it, so later Unity
 * events can report back to the SDK about that message.
 */
package net.eltetor;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;

public class InAppMessageRecord {
  private InAppMessage message;
  private FirebaseInAppMessagingDisplayCallbacks callback;

  public InAppMessageRecord(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks callback) {
    this.message = message;
    this.callback = callback;
  }

  public InAppMessage getMessage() { return this.message; }
  public FirebaseInAppMessagingDisplayCallbacks getCallback() { return this.callback; }
}
