/*
 * Does the Unity game's part, which can't be had here: under Robolectric it makes an Activity the
 * Unity player's current activity, calls the plug-ins' entry points as the game's C# would, and
 * prints every message that reaches UnityPlayer.UnitySendMessage, with what the stand-in SDKs
 * record. Run it with: mvn -B test -Dtest=UnityHostExample
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.Button;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.ImageData;
import com.google.firebase.inappmessaging.model.ModalMessage;
import com.google.firebase.inappmessaging.model.Text;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.ui.revenuecatui.customercenter.ShowCustomerCenter;
import com.unity3d.player.UnityPlayer;

import net.eltetor.FiamNativeInterface;

import net.eltetor.audio.routing.Routing;
import net.eltetor.fourchordsjustin.InstallReferrerHelper;
import net.eltetor.video.VideoPlayer;
import net.velnevo.Buttons;
import net.velnevo.CustomerCenterActivity;
import net.velnevo.RevenueCatBridgeActivity;
import net.velnevo.RevenueCatUiBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Runs under Robolectric, so the framework classes, the main looper and the log lines that show()
 * prints are all simulated in the JVM. The sections below share one activity, one log cursor and
 * the SDK singletons, in the order run() calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Only log lines with these tags are printed. UnityMessages reads the "UnityPlayer" tag as
     * what reached UnitySendMessage, and the tests read "FIAM" as what the in-app messaging SDK
     * recorded.
     */
    private static final List<String> PRINTED_TAGS = List.of("UnityPlayer", "FIAM", "CustomerCenter");
    /**
     * Index into ShadowLog.getLogs() of the first entry not yet printed. show() moves it forward,
     * so each log line is printed once, under the step that produced it.
     */
    private int logsPrinted;

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume. RoutingTest shows that the
        // routing receiver only hears broadcasts while the activity is resumed.
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-ins reach the Unity activity through this static, so it is set before any entry
        // point below is called.
        UnityPlayer.currentActivity = unity;
        audioRouting(unity);
        videoOverlay(unity);
        installReferrer(unity);
        inAppMessages();
        revenueCat(unity);
    }

    private void audioRouting(Activity unity) {
        System.out.println("== Audio routing");
        Routing.start("AudioRouting");
        show("Routing.start(\"AudioRouting\")");
        AudioManager audio = unity.getSystemService(AudioManager.class);
        // The shadow AudioManager only stores this flag; the broadcast that follows is what makes
        // Routing read the flags again.
        audio.setWiredHeadsetOn(true);
        unity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        // No message to Unity is expected here, because no observer is registered yet; RoutingTest
        // checks that nothing goes out before one is.
        show("headset plugged in, no observer yet");
        Routing.instance.setRoutingChangeObserver("AudioRouting", "OnRouteChanged");
        unity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        show("headset plugged in");
        // Wired is switched off first because, per RoutingTest, a wired headset wins over SCO, and
        // the route would otherwise still read Headphones.
        audio.setWiredHeadsetOn(false);
        audio.setBluetoothScoOn(true);
        unity.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
        show("Bluetooth SCO connected");
        // Routing reports plug state 1 as Other, and any other value or a missing extra as
        // Headphones.
        unity.sendBroadcast(new Intent("android.media.action.HDMI_AUDIO_PLUG").putExtra("android.media.extra.AUDIO_PLUG_STATE", 1));
        show("HDMI plugged in");
        show("getRoute() = " + Routing.instance.getRoute());
    }

    private void videoOverlay(Activity unity) {
        System.out.println("== Video overlay");
        VideoPlayer player = new VideoPlayer(unity);
        // describe() then prints the margins and size the view actually got against the window's
        // size, which shows how these four fractions were turned into pixels.
        player.showVideoAtLocation("/sdcard/intro.mp4", 0.25f, 0.25f, 0.5f, 0.5f);
        show("showVideoAtLocation(intro.mp4, 0.25, 0.25, 0.5, 0.5): " + describe(videoView(unity)));
        show("isPlayingVideo() = " + player.isPlayingVideo());
        // No media plays under Robolectric, so completion is simulated by calling the listener
        // that VideoPlayer set on the view, with null for its MediaPlayer argument.
        shadowOf(videoView(unity)).getOnCompletionListener().onCompletion(null);
        show("playback completed, isPlayingVideo() = " + player.isPlayingVideo());
        show("after it, the video view: " + describe(videoView(unity)));
        player.showVideoAtLocation("/sdcard/outro.mp4", 0f, 0f, 1f, 1f);
        show("showVideoAtLocation(outro.mp4, 0, 0, 1, 1): " + describe(videoView(unity)));
        player.removeView();
        show("removeView(), isPlayingVideo() = " + player.isPlayingVideo() + ", the video view: " + describe(videoView(unity)));
    }

    /**
     * The overlay is looked for as the last child of the decor view. Anything else there gives
     * null, which describe() prints as "none".
     */
    private static VideoView videoView(Activity unity) {
        ViewGroup decor = (ViewGroup) unity.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof VideoView ? (VideoView) last : null;
    }

    private static String describe(VideoView view) {
        if (view == null) return "none";
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        View window = view.getRootView();
        // getVideoPath() is the path the shadow recorded from the VideoView, so it shows which
        // file the player handed over.
        return shadowOf(view).getVideoPath() + " at (" + params.leftMargin + ", " + params.topMargin + "), "
                + params.width + "x" + params.height + " of " + window.getWidth() + "x" + window.getHeight();
    }

    private void installReferrer(Activity unity) {
        System.out.println("== Install referrer");
        System.out.println("getInstallReferrer without the Play Store");
        // Without the Play Store installed, the callback is expected to receive null, as
        // InstallReferrerHelperTest checks.
        InstallReferrerHelper.getInstallReferrer(unity, referrer -> System.out.println("  callback: " + referrer));
        // An empty step prints no heading, but it still idles the looper and flushes any new log
        // lines.
        show("");
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.setLongVersionCode(80837300);
        ComponentName service = new ComponentName(playStore.packageName, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // The package, its service and an intent filter for the bind action are all registered, so
        // that the helper's bind intent resolves to this component.
        shadowOf(unity.getPackageManager()).installPackage(playStore);
        shadowOf(unity.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(unity.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // As on a device, unbinding does not report a disconnection.
        shadowOf(unity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        // Binding to the component returns the binder of a GetInstallReferrerService built with
        // this referrer string, so the second callback should print it.
        shadowOf(unity.getApplication()).setComponentNameAndServiceForBindService(service,
                new GetInstallReferrerService("utm_source=unity&utm_medium=example").onBind(null));
        System.out.println("getInstallReferrer with the Play Store's referrer service");
        InstallReferrerHelper.getInstallReferrer(unity, referrer -> System.out.println("  callback: " + referrer));
        show("");
    }

    private void inAppMessages() {
        System.out.println("== Firebase in-app messages");
        // The instance is shared: campaigns added here stay in it for the rest of the run, keyed
        // by the event that serves them.
        FirebaseInAppMessaging sdk = FirebaseInAppMessaging.getInstance();
        // The campaigns that the Firebase console serves, by the event that triggers them
        sdk.addCampaign("app_open", modal("welcome-1", "Welcome", "Welcome back!", "https://example.com/start"));
        sdk.addCampaign("shop_open", modal("sale-7", "Sale", "All coins half price", "https://example.com/shop"));
        // FiamNativeInterfaceTest shows that triggering and suppression do nothing before
        // onSdkInitialized, so it comes first.
        FiamNativeInterface.onSdkInitialized(sdk);
        FiamNativeInterface.initialize();
        // No callback object is registered yet, so the message is held. Only the last held message
        // goes out, when registerCallbackObject is called.
        FiamNativeInterface.triggerEvent("app_open");
        show("triggerEvent(app_open) before registerCallbackObject: the message waits");
        // Registration sends the held welcome message, which is given messageId 1.
        FiamNativeInterface.registerCallbackObject("FiamManager", "OnInAppMessage");
        show("registerCallbackObject(FiamManager, OnInAppMessage)");
        // This message gets messageId 2, because ids count up by one for each message sent to
        // Unity.
        FiamNativeInterface.triggerEvent("shop_open");
        show("triggerEvent(shop_open)");
        // The ids "1" and "2" are the messageId values assigned above. A click forgets its id, so
        // later replies for 1 would be ignored.
        FiamNativeInterface.impressionDetectedForMessage("1");
        FiamNativeInterface.messageClicked("1", "Start", "https://example.com/start");
        FiamNativeInterface.impressionDetectedForMessage("2");
        // Dismiss type 0 is recorded as SWIPE.
        FiamNativeInterface.messageDismissed("2", 0);
        show("Unity's replies: impression and click for 1, impression and swipe dismissal for 2");
        // While display is suppressed, a triggered message does not reach Unity. Suppression is
        // lifted at the end so that it does not carry into later steps.
        FiamNativeInterface.setMessageDisplaySuppressed(true);
        FiamNativeInterface.triggerEvent("shop_open");
        show("setMessageDisplaySuppressed(true), triggerEvent(shop_open)");
        FiamNativeInterface.setMessageDisplaySuppressed(false);
    }

    private static ModalMessage modal(String campaignId, String title, String body, String url) {
        // The campaign name is the id plus " campaign", so the JSON that Unity receives carries
        // both fiamMessageId and fiamCampaignName.
        return new ModalMessage(new CampaignMetadata(campaignId, campaignId + " campaign"),
                new Text(title, "#FFFFFF"), new Text(body, "#EEEEEE"), new ImageData("https://example.com/" + campaignId + ".png"),
                new Action(url, new Button(new Text("OK", "#000000"), "#FFCC00")), "#202040");
    }

    private void revenueCat(Activity unity) {
        System.out.println("== RevenueCat paywall and Customer Center");
        Offering standard = new Offering("standard", List.of(
                new Package("$rc_monthly", new StoreProduct("premium_monthly")),
                new Package("$rc_annual", new StoreProduct("premium_annual"))));
        Offering promo = new Offering("promo", List.of(new Package("$rc_lifetime", new StoreProduct("premium_lifetime"))));
        // The offerings and placements that RevenueCat's dashboard serves
        Purchases.getSharedInstance().setOfferings(new Offerings(standard,
                Map.of("standard", standard, "promo", promo), Map.of("summer_sale", "promo")));

        // With no active "premium" entitlement, the bridge starts its paywall activity. startNext
        // builds that activity from the intent the Unity activity started.
        RevenueCatUiBridge.presentIfNeeded("premium");
        RevenueCatBridgeActivity paywall = startNext(unity, RevenueCatBridgeActivity.class);
        show("presentIfNeeded(premium), no entitlement: paywall " + Buttons.texts(paywall));
        // The button label is the package id followed by the product id in parentheses.
        tap(paywall, "$rc_monthly (premium_monthly)");
        show("tapped $rc_monthly");
        tap(paywall, "Restore purchases");
        show("tapped Restore purchases, toast: " + ShadowToast.getTextOfLatestToast());
        tap(paywall, "Close");
        show("tapped Close, finishing: " + paywall.isFinishing());

        RevenueCatUiBridge.presentOffering("promo");
        paywall = startNext(unity, RevenueCatBridgeActivity.class);
        show("presentOffering(promo): paywall " + Buttons.texts(paywall));
        // The back press starts a slide-down. Idling a second of looper time lets it run to the
        // point where the activity is finishing.
        paywall.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("back pressed, slid down and finishing: " + paywall.isFinishing());
        RevenueCatUiBridge.presentOffering("no_such_offering");
        // Even an unknown offering id starts the bridge activity; Buttons.texts shows what it
        // displays in that case.
        show("presentOffering(no_such_offering): paywall " + Buttons.texts(startNext(unity, RevenueCatBridgeActivity.class)));
        RevenueCatUiBridge.presentWithPlacement("summer_sale");
        show("presentWithPlacement(summer_sale): paywall " + Buttons.texts(startNext(unity, RevenueCatBridgeActivity.class)));

        unity.startActivity(new Intent(unity, CustomerCenterActivity.class));
        CustomerCenterActivity customerCenter = startNext(unity, CustomerCenterActivity.class);
        // peek leaves the intent in place. The Customer Center screen is built from the intent
        // that CustomerCenterActivity started for a result.
        Intent screenIntent = shadowOf(customerCenter).peekNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(ShowCustomerCenter.Screen.class, screenIntent).setup().get();
        show("CustomerCenterActivity opened the Customer Center");
        tap(screen, "Restore purchases");
        tap(screen, "Manage subscription");
        show("tapped Restore purchases and Manage subscription");
        tap(screen, "Close");
        // Robolectric does not pass results between activities on its own, so the screen's result
        // code and intent are handed back by hand. That is what lets CustomerCenterActivity see
        // the close.
        shadowOf(customerCenter).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        show("Customer Center closed, CustomerCenterActivity finishing: " + customerCenter.isFinishing());
    }

    /** Starts the activity that the Unity activity asked for, as the system would. */
    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call picks up
        // the next activity that was started.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void tap(Activity activity, String text) {
        Buttons.tap(activity, text);
        // Taps may post delayed work such as animations. Idling a second of looper time lets that
        // work finish before the next step.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs what is posted to the UI thread, then prints the step and what Unity and the SDKs got. */
    private void show(String step) {
        // idle() runs only the tasks that are due now; delayed ones need idleFor.
        shadowOf(getMainLooper()).idle();
        if (!step.isEmpty()) System.out.println(step);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsPrinted keeps its value between calls, so only the lines logged since the previous
        // show() are printed.
        for (; logsPrinted < logs.size(); logsPrinted++) {
            ShadowLog.LogItem item = logs.get(logsPrinted);
            if (PRINTED_TAGS.contains(item.tag)) System.out.println("  " + item.tag + ": " + item.msg);
        }
    }
}
