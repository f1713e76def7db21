/*
 * Tests FiamNativeInterface through its static entry points. Campaigns are served by event on the
 * shared SDK instance and triggered; the tests then check the JSON that reaches Unity and the
 * records the SDK logs under "FIAM" for impressions, clicks, dismissals and display errors. Before
 * each test, the bridge's statics are reset by reflection. Most tests begin with startUnity(),
 * which calls onSdkInitialized, initialize and registerCallbackObject in that order. Unity's
 * messages are read through UnityMessages, stripped of their "Fiam.OnMessage: " prefix and parsed
 * as JSON.
 */
package net.eltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.Button;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.ImageData;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.ModalMessage;
import com.google.firebase.inappmessaging.model.Text;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FiamNativeInterfaceTest {
    private final FirebaseInAppMessaging sdk = FirebaseInAppMessaging.getInstance();
    /**
     * Counter behind campaign()'s event names. Each call makes a new name, so a test never
     * triggers a campaign that was added for another event.
     */
    private static int events;

    /** FiamNativeInterface keeps its state in statics, which outlive a test: start each one afresh. */
    @Before
    public void resetStatics() throws Exception {
        // These names must match FiamNativeInterface's static fields exactly. getDeclaredField
        // throws if one is renamed, which fails every test here.
        for (String name : new String[]{"headless", "queuedMessageRecord", "unityObjectName", "unityMethodName"}) {
            setStatic(name, null);
        }
        setStatic("isUnityInitialized", false);
        // Reset to 0 so that the first message each test sends gets id "1", as the assertions
        // expect.
        setStatic("lastMessageId", 0);
        setStatic("inAppMessageRecords", new Hashtable<>());
        // Suppression is kept on the SDK itself. Without this reset, a test that turns it on would
        // hold back the messages of later tests.
        sdk.setMessagesSuppressed(false);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = FiamNativeInterface.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static ModalMessage modal(CampaignMetadata campaign) {
        return new ModalMessage(campaign, new Text("Title", "#111111"), new Text("Body", "#222222"),
                new ImageData("https://example.com/i.png"),
                new Action("https://example.com/go", new Button(new Text("Go", "#333333"), "#444444")), "#555555");
    }

    /** Serves the message as a campaign of a new event and returns that event. */
    private String campaign(InAppMessage message) {
        // Pre-increment, so the first event is "event1".
        String event = "event" + (++events);
        sdk.addCampaign(event, message);
        return event;
    }

    private static void startUnity() {
        FiamNativeInterface.onSdkInitialized(FirebaseInAppMessaging.getInstance());
        FiamNativeInterface.initialize();
        FiamNativeInterface.registerCallbackObject("Fiam", "OnMessage");
    }

    private static List<JsonObject> sentJson() {
        List<JsonObject> sent = new ArrayList<>();
        for (String message : UnityMessages.sent()) {
            sent.add(JsonParser.parseString(message.substring("Fiam.OnMessage: ".length())).getAsJsonObject());
        }
        return sent;
    }

    private static List<String> sdkRecords() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FIAM")) records.add(item.msg);
        return records;
    }

    @Test
    public void aDisplayedModalMessageReachesUnityAsJson() {
        startUnity();
        FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("c1", "Spring"))));
        JsonObject json = sentJson().get(0);
        // The whole serialized text is compared, so field order matters. The id is "1" because of
        // the reset counter.
        assertEquals("{\"messageType\":\"ModalView\",\"messageId\":\"1\",\"fiamMessageId\":\"c1\",\"fiamCampaignName\":\"Spring\","
                + "\"displayBackgroundColorString\":\"#555555\",\"textColorString\":\"#111111\",\"imageUrl\":\"https://example.com/i.png\","
                + "\"title\":\"Title\",\"bodyText\":\"Body\",\"buttonText\":\"Go\",\"buttonBackgroundColorString\":\"#444444\","
                + "\"buttonTextColorString\":\"#333333\",\"actionUrl\":\"https://example.com/go\"}", json.toString());
    }

    @Test
    public void idsCountUpAndCampaignFieldsAreLeftOutWithoutMetadata() {
        startUnity();
        FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("c1", "Spring"))));
        // The expected result is that null CampaignMetadata leaves out both campaign fields rather
        // than sending them as null.
        FiamNativeInterface.triggerEvent(campaign(modal(null)));
        List<JsonObject> sent = sentJson();
        assertEquals("2", sent.get(1).get("messageId").getAsString());
        assertTrue(sent.get(0).has("fiamMessageId"));
        assertFalse(sent.get(1).has("fiamMessageId") || sent.get(1).has("fiamCampaignName"));
    }

    @Test
    public void aModalWithoutImageBodyOrButtonReachesUnityWithoutThoseFields() {
        startUnity();
        // The title, background and text colour are expected; the body, image and action are null
        // and so are left out.
        FiamNativeInterface.triggerEvent(campaign(new ModalMessage(null, new Text("Title", "#111111"), null, null, null, "#555555")));
        assertEquals("{\"messageType\":\"ModalView\",\"messageId\":\"1\",\"displayBackgroundColorString\":\"#555555\","
                + "\"textColorString\":\"#111111\",\"title\":\"Title\"}", sentJson().get(0).toString());
    }

    @Test
    public void onlyTheLastMessageBeforeRegistrationWaitsAndGoesOutAtRegistration() {
        FiamNativeInterface.onSdkInitialized(sdk);
        // Both triggers come before registration. Only the later one, "late", is expected at
        // registration, and it still gets id 1, so an id is only used when a message is sent.
        FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("early", "Early"))));
        FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("late", "Late"))));
        assertEquals(List.of(), UnityMessages.sent());
        FiamNativeInterface.registerCallbackObject("Fiam", "OnMessage");
        List<JsonObject> sent = sentJson();
        assertEquals(1, sent.size());
        assertEquals("late", sent.get(0).get("fiamMessageId").getAsString());
        assertEquals("1", sent.get(0).get("messageId").getAsString());
    }

    @Test
    public void aMessageThatIsNotModalGoesBackAsADisplayError() {
        startUnity();
        // A plain InAppMessage is not modal. The expected outcome is a display error reported to
        // the SDK and nothing sent to Unity.
        FiamNativeInterface.triggerEvent(campaign(new InAppMessage(new CampaignMetadata("banner", "Banner"), null)));
        assertEquals(List.of(), UnityMessages.sent());
        assertEquals(List.of("display error UNSPECIFIED_RENDER_ERROR, campaign banner"), sdkRecords());
    }

    @Test
    public void unitysRepliesReachTheMessagesCallbacksAndClickForgetsTheId() {
        startUnity();
        FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("c1", "Spring"))));
        FiamNativeInterface.impressionDetectedForMessage("1");
        FiamNativeInterface.impressionDetectedForMessage("1");
        FiamNativeInterface.messageClicked("1", "Go", "https://example.com/go");
        FiamNativeInterface.messageClicked("1", "Go", "https://example.com/go");
        FiamNativeInterface.messageDismissed("1", 1);
        // Both impressions are recorded, since they are not deduplicated. The first click is
        // recorded and forgets id 1, so the second click, the dismissal and the last impression
        // record nothing.
        FiamNativeInterface.impressionDetectedForMessage("1");
        assertEquals(List.of("impression, campaign c1", "impression, campaign c1",
                "clicked https://example.com/go, campaign c1"), sdkRecords());
    }

    @Test
    public void dismissTypesAndDisplayErrorsReachTheSdkOnce() {
        startUnity();
        // The five messages get ids "1" to "5" and campaigns c1 to c5.
        for (int i = 0; i < 5; i++) FiamNativeInterface.triggerEvent(campaign(modal(new CampaignMetadata("c" + (i + 1), "C"))));
        // Types 0 to 3 map to SWIPE, CLICK, AUTO and UNKNOWN_DISMISS_TYPE. Each dismissal forgets
        // its id, so the repeated call records nothing.
        for (int type = 0; type < 4; type++) {
            FiamNativeInterface.messageDismissed(String.valueOf(type + 1), type);
            FiamNativeInterface.messageDismissed(String.valueOf(type + 1), type);
        }
        // A display error also forgets id 5, so the second error and the click after it add
        // nothing.
        FiamNativeInterface.displayErrorForMessage("5", "c5");
        FiamNativeInterface.displayErrorForMessage("5", "c5");
        FiamNativeInterface.messageClicked("5", "Go", "https://example.com/go");
        assertEquals(List.of("dismissed SWIPE, campaign c1", "dismissed CLICK, campaign c2", "dismissed AUTO, campaign c3",
                "dismissed UNKNOWN_DISMISS_TYPE, campaign c4", "display error UNSPECIFIED_RENDER_ERROR, campaign c5"), sdkRecords());
    }

    @Test
    public void suppressionHoldsTriggeredMessagesBackUntilLifted() {
        startUnity();
        // The event is made once and triggered twice, so the second send shows that the campaign
        // is still served.
        String event = campaign(modal(new CampaignMetadata("c1", "Spring")));
        FiamNativeInterface.setMessageDisplaySuppressed(true);
        FiamNativeInterface.triggerEvent(event);
        assertEquals(List.of(), UnityMessages.sent());
        FiamNativeInterface.setMessageDisplaySuppressed(false);
        FiamNativeInterface.triggerEvent(event);
        // Exactly one message is expected in total. The message triggered while suppressed is not
        // sent when suppression lifts; only the new trigger reaches Unity.
        assertEquals(1, UnityMessages.sent().size());
    }

    @Test
    public void triggerAndSuppressionDoNothingBeforeTheSdkIsInitialized() {
        List<InAppMessage> displayed = new ArrayList<>();
        // Records what the SDK hands to its display component, with the bridge never initialized.
        sdk.setMessageDisplayComponent((message, callbacks) -> displayed.add(message));
        String event = campaign(modal(new CampaignMetadata("c1", "Spring")));
        // Before onSdkInitialized, the bridge's trigger does not reach the SDK, so nothing is
        // displayed.
        FiamNativeInterface.triggerEvent(event);
        assertEquals(List.of(), displayed);
        FiamNativeInterface.setMessageDisplaySuppressed(true);
        // Suppression through the bridge was ignored as well: triggering the SDK directly still
        // displays the message.
        sdk.triggerEvent(event);
        assertEquals(1, displayed.size());
    }
}
