/*
 * Bridges Firebase in-app messaging's headless display hook to a Unity game object through
 * reflection. onSdkInitialized stores the SDK instance and installs a display component. Each
 * incoming message is either forwarded at once or, while Unity has not yet registered, held in a
 * single queued slot that registerCallbackObject later delivers. Modal messages get a numeric
 * string id, are stored with their callbacks in a shared table, and are sent to Unity as JSON.
 * Unity then reports impressions, clicks, dismissals and errors by that id; every report except an
 * impression also removes the entry.
 */
package net.eltetor;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.ModalMessage;
import com.google.gson.JsonObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

// Handles communication between Firebase in-app messaging and Unity
@Keep
public class FiamNativeInterface {
  /**
   * Log tag shared by every log call in this class.
   */
  private static String TAG = "fiam";

  // Unity
  private static String unityObjectName;
  /**
   * Together with unityObjectName, set by registerCallbackObject and passed as the target of every
   * UnitySendMessage call.
   */
  private static String unityMethodName;
  /**
   * Looked up by name at run time, so this class needs no compile-time Unity dependency; stays
   * null if the lookup fails.
   */
  private static Class unityPlayerClass;
  /**
   * Static UnitySendMessage(String, String, String), invoked by sendUnityMessage.
   */
  private static Method unitySendMessageMethod;

  // Fiam
  private static Hashtable<String, InAppMessageRecord> inAppMessageRecords = new Hashtable<>();
  /**
   * Incremented before each use, so the first id is "1"; the keys of inAppMessageRecords are these
   * numbers as decimal strings.
   */
  private static int lastMessageId = 0;

  /**
   * Set by onSdkInitialized; a non-null value is what isSdkInitialized reports as ready.
   */
  private static FirebaseInAppMessaging headless;
  /**
   * Becomes true only after both reflective lookups succeed; read and written under the class
   * lock.
   */
  private static boolean isUnityInitialized;

  /**
   * Replaces the SDK's display component, so messages come to this class instead of being rendered
   * by the SDK.
   */
  private static void setupFiamListener() {
    Log.d(TAG, "FiamNativeInterface, setupFiamListener");
    FirebaseInAppMessagingDisplay displayListener = new FirebaseInAppMessagingDisplay() {
      @Override
      public void displayMessage(@NonNull InAppMessage message, @NonNull FirebaseInAppMessagingDisplayCallbacks callbacks) {
        Log.d(TAG, "FiamNativeInterface, displayMessage: " + message);
        // Holds the class lock that registerCallbackObject takes, so a message can't be queued
        // between its check and its delivery of the queue.
        synchronized (FiamNativeInterface.class) {
          if (isUnityInitialized) {
            processIncomingMessage(message, callbacks);
          } else {
            Log.d(TAG, "FiamNativeInterface, displayMessage, saved message to queuedMessageRecord");
            // Only one message is kept here, so a later message arriving before Unity registers
            // overwrites this slot.
            queuedMessageRecord = new InAppMessageRecord(message, callbacks);
          }
        }
      }
    };

    // Needs headless to be set; onSdkInitialized assigns it just before calling this method.
    headless.setMessageDisplayComponent(displayListener);
  }

  // Only modal messages are passed on to Unity; other types are reported as display errors
  private static void processIncomingMessage(@NonNull InAppMessage message, @NonNull FirebaseInAppMessagingDisplayCallbacks callbacks) {
    Log.d(TAG, "FiamNativeInterface, processIncomingMessage");
    if (message instanceof ModalMessage) {
      sendInAppMessageToUnity((ModalMessage) message, callbacks);
    } else {
      // Non-modal messages never reach Unity. The SDK is told that rendering failed.
      callbacks.displayErrorEncountered(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason.UNSPECIFIED_RENDER_ERROR);
    }
  }


  /**
   * Lets triggerEvent and setMessageDisplaySuppressed ignore calls made before onSdkInitialized.
   */
  private static boolean isSdkInitialized() {
    if (headless != null) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * No message reaches Unity until this has run, since the display component is installed here.
   */
  public static void onSdkInitialized(FirebaseInAppMessaging headlessFiamInstance) {
    Log.d(TAG, "FiamNativeInterface, onSdkInitialized, headless = " + headlessFiamInstance);
    headless = headlessFiamInstance;
    setupFiamListener();
  }

  // Called from Unity on startup
  @Keep
  public static synchronized void registerCallbackObject(@NonNull String objectName, @NonNull String methodName) {
    Log.d(TAG, "FiamNativeInterface, registerCallbackObject: " + objectName + ", " + methodName);
    unityObjectName = objectName;
    unityMethodName = methodName;
    try {
      // If either lookup throws, the error is only printed, isUnityInitialized stays false and any
      // queued message waits for a later successful call.
      unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
      unitySendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
      isUnityInitialized = true;
      Log.d(TAG, "FiamNativeInterface, initialize, unityPlayerClass = " + unityPlayerClass + ", unitySendMessageMethod = " + unitySendMessageMethod);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
    Log.d(TAG, "FiamNativeInterface, registerCallbackObject, isUnityInitialized = " + isUnityInitialized + ", queuedMessageRecord = " + queuedMessageRecord);
    // Delivers the message held while Unity was not ready, then clears the slot so it is not
    // delivered twice.
    if (isUnityInitialized && queuedMessageRecord != null) {
      processIncomingMessage(queuedMessageRecord.getMessage(), queuedMessageRecord.getCallback());
      queuedMessageRecord = null;
    }
  }

  // Called from Unity on startup
  @Keep
  public static void initialize() {
    // Only logs; the real setup happens in registerCallbackObject.
    Log.d(TAG, "FiamNativeInterface, initialize");
  }

  /**
   * Returns null for an unknown id, including one already removed by an earlier call with delete
   * true, so a repeated click or dismissal does nothing.
   */
  private static synchronized InAppMessageRecord getInAppMessageRecord(@NonNull String messageId, boolean delete) {
    Log.d(TAG, "FiamNativeInterface, getInAppMessageRecord start, messageId = " + messageId + ", delete = " + delete + ", inAppMessageRecords.size() = " + inAppMessageRecords.size());
    InAppMessageRecord inAppMessageRecord = null;
    if (inAppMessageRecords.containsKey(messageId)) {
      Log.d(TAG, "FiamNativeInterface, containsKey: " + messageId);
      inAppMessageRecord = inAppMessageRecords.get(messageId);
      if (delete) {
        Log.d(TAG, "FiamNativeInterface, getInAppMessageRecord delete");
        inAppMessageRecords.remove(messageId);
      }
    }
    Log.d(TAG, "FiamNativeInterface, getInAppMessageRecord end, inAppMessageRecords.size() = " + inAppMessageRecords.size());
    return inAppMessageRecord;
  }

  /**
   * Maps Unity's integer code: 0 swipe, 1 click, 2 auto; any other value, such as -1 or 3, gives
   * UNKNOWN_DISMISS_TYPE.
   */
  private static FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType convertIntToInAppMessagingDismissType(int value) {
    switch (value) {
      case 0:
        return FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.SWIPE;
      case 1:
        return FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.CLICK;
      case 2:
        return FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.AUTO;
    }
    return FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.UNKNOWN_DISMISS_TYPE;
  }

  /**
   * Holds at most one message that arrived before Unity registered; accessed only under the class
   * lock.
   */
  static private InAppMessageRecord queuedMessageRecord;

  // Called from Unity on closing
  @Keep
  public static void messageDismissed(@NonNull String messageId, int dismissTypeInt) {
    Log.d(TAG, "FiamNativeInterface, messageDismissed: " + messageId + ", " + dismissTypeInt);
    // Removing the record ends the message, so later calls with the same id are ignored.
    InAppMessageRecord inAppMessageRecord = getInAppMessageRecord(messageId, true);
    if (inAppMessageRecord != null) {
      inAppMessageRecord.getCallback().messageDismissed(convertIntToInAppMessagingDismissType(dismissTypeInt));
      Log.d(TAG, "FiamNativeInterface, impressionDetectedForMessage, messageDismissed() called");
    }
  }

  // Called from Unity on closing
  @Keep
  public static void messageClicked(@NonNull String messageId, String buttonPressed, String buttonUrl) {
    Log.d(TAG, "FiamNativeInterface, messageClicked: " + messageId + ", " + buttonPressed + ", " + buttonUrl);
    InAppMessageRecord inAppMessageRecord = getInAppMessageRecord(messageId, true);
    if (inAppMessageRecord != null) {
      // Reports the message's own action; buttonPressed and buttonUrl are only logged.
      inAppMessageRecord.getCallback().messageClicked(inAppMessageRecord.getMessage().getAction());
      Log.d(TAG, "FiamNativeInterface, impressionDetectedForMessage, messageClicked() called");
    }
  }

  // Called from Unity when the message has been shown
  @Keep
  public static void impressionDetectedForMessage(@NonNull String messageId) {
    Log.d(TAG, "FiamNativeInterface, impressionDetectedForMessage: " + messageId);
    // An impression keeps the record, so a later click, dismissal or error for the same id can
    // still find it.
    InAppMessageRecord inAppMessageRecord = getInAppMessageRecord(messageId, false);
    if (inAppMessageRecord != null) {
      inAppMessageRecord.getCallback().impressionDetected();
      Log.d(TAG, "FiamNativeInterface, impressionDetectedForMessage, impressionDetected() called");
    }
  }


  // Called from Unity on error
  @Keep
  public static void displayErrorForMessage(@NonNull String messageId, String campaignId) {
    Log.d(TAG, "FiamNativeInterface, displayErrorForMessage: " + messageId + ", " + campaignId);

    // campaignId is only logged; the record is found by messageId alone.
    InAppMessageRecord inAppMessageRecord = getInAppMessageRecord(messageId, true);
    if (inAppMessageRecord != null) {
      inAppMessageRecord.getCallback().displayErrorEncountered(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason.UNSPECIFIED_RENDER_ERROR);
      Log.d(TAG, "FiamNativeInterface, displayErrorEncountered() called");
    }
  }

  @Keep
  // Triggers the specified event
  public static void triggerEvent(@NonNull String eventId) {
    Log.d(TAG, "FiamNativeInterface, triggerEvent: " + eventId);
    if (isSdkInitialized()) {
      // Sent to the default instance rather than the stored one; the check above only ensures
      // onSdkInitialized has run.
      FirebaseInAppMessaging.getInstance().triggerEvent(eventId);
      Log.d(TAG, "FiamNativeInterface, triggerEvent() called: " + eventId);
    }
  }

  @Keep
  // Suppresses or allows the display of messages
  public static void setMessageDisplaySuppressed(boolean value) {
    Log.d(TAG, "FiamNativeInterface, setMessageDisplaySuppressed: " + value);
    if (isSdkInitialized()) {
      // Like triggerEvent, silently does nothing before the SDK is initialized.
      FirebaseInAppMessaging.getInstance().setMessagesSuppressed(value);
      Log.d(TAG, "FiamNativeInterface, setMessageDisplaySuppressed() called: " + value);
    }
  }

  /**
   * Synchronized so that the id increment and the table insert happen together, giving each
   * message a unique id across threads.
   */
  @Keep
  // Processes message and passes it off to Unity
  public static synchronized void sendInAppMessageToUnity(@NonNull ModalMessage message, @NonNull FirebaseInAppMessagingDisplayCallbacks callbacks) {
    Log.d(TAG, "FiamNativeInterface, sendInAppMessageToUnity: " + message.toString());
    InAppMessageRecord inAppMessageRecord = new InAppMessageRecord(message, callbacks);
    lastMessageId++;
    String messageId = lastMessageId + "";
    // Stored before Unity is told, so a quick reply from Unity finds the record.
    inAppMessageRecords.put(messageId, inAppMessageRecord);

    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty("messageType", "ModalView");
    jsonObject.addProperty("messageId", messageId);
    // Campaign metadata may be null
    if (message.getCampaignMetadata() != null) {
      jsonObject.addProperty("fiamMessageId", message.getCampaignMetadata().getCampaignId());
      jsonObject.addProperty("fiamCampaignName", message.getCampaignMetadata().getCampaignName());
    }
    jsonObject.addProperty("displayBackgroundColorString", message.getBackgroundHexColor());
    // The title is read without a null check, so each modal message reaching here must carry one.
    jsonObject.addProperty("textColorString", message.getTitle().getHexColor());
    // Image, body and action (with its button) are optional in a modal campaign. Each is left out
    // when absent.
    if (message.getImageData() != null) {
      jsonObject.addProperty("imageUrl", message.getImageData().getImageUrl());
    }
    jsonObject.addProperty("title", message.getTitle().getText());
    if (message.getBody() != null) {
      jsonObject.addProperty("bodyText", message.getBody().getText());
    }
    if (message.getAction() != null) {
      // When an action is present, its button and button text are read without further null
      // checks.
      jsonObject.addProperty("buttonText", message.getAction().getButton().getText().getText());
      jsonObject.addProperty("buttonBackgroundColorString", message.getAction().getButton().getButtonHexColor());
      jsonObject.addProperty("buttonTextColorString", message.getAction().getButton().getText().getHexColor());
      jsonObject.addProperty("actionUrl", message.getAction().getActionUrl());
    }

    // For example, the first message with only a title yields
    // {"messageType":"ModalView","messageId":"1",...,"title":...}.
    sendUnityMessage(jsonObject.toString());
  }

  /**
   * Method.invoke ignores its first argument for a static method; on failure the exception is
   * printed, the JSON is lost and the stored record stays in the table.
   */
  private static void sendUnityMessage(String message) {
    Log.i(TAG, "FiamNativeInterface, sendUnityMessage: " + message);
    try {
      unitySendMessageMethod.invoke(unityPlayerClass, unityObjectName, unityMethodName, message);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

}
