/*
 * Tests InstallReferrerHelper.getInstallReferrer against a simulated Play Store. installPlayStore
 * registers the package, its referrer service and the bind intent filter, and makes binding return
 * the binder of a GetInstallReferrerService that carries the given referrer. The callback's values
 * are collected in received, which should hold exactly one entry: the referrer, or null when the
 * service is missing or disconnects.
 */
package net.eltetor.fourchordsjustin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHelperTest {
    private static final ComponentName SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
    private final List<String> received = new ArrayList<>();
    private Activity unity;

    @Before
    public void createActivity() {
        unity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the host does: the Play Store, with the referrer service for the client's action. */
    private void installPlayStore(String referrer) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = SERVICE.getPackageName();
        playStore.setLongVersionCode(80837300);
        shadowOf(unity.getPackageManager()).installPackage(playStore);
        shadowOf(unity.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(unity.getPackageManager()).addIntentFilterForService(SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // As on a device, unbinding does not report a disconnection. Only the disconnection test
        // below calls onServiceDisconnected.
        shadowOf(unity.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(unity.getApplication()).setComponentNameAndServiceForBindService(SERVICE,
                new GetInstallReferrerService(referrer).onBind(null));
    }

    @Test
    public void handsTheCallbackThePlayStoresReferrer() {
        installPlayStore("utm_source=test");
        InstallReferrerHelper.getInstallReferrer(unity, received::add);
        // Idling runs the posted service connection, and with it the callback.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("utm_source=test"), received);
    }

    @Test
    public void theReferrerIsNullWithoutTheService() {
        InstallReferrerHelper.getInstallReferrer(unity, received::add);
        shadowOf(getMainLooper()).idle();
        // Arrays.asList with a cast is used because List.of rejects null.
        assertEquals(Arrays.asList((String) null), received);
    }

    @Test
    public void theReferrerIsNullWhenTheServiceDisconnects() {
        installPlayStore("utm_source=test");
        InstallReferrerHelper.getInstallReferrer(unity, received::add);
        // The disconnection comes before the looper is idled, so it comes before any posted
        // connection callback runs. The callback is expected to have received null already.
        shadowOf(unity.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(SERVICE);
        assertEquals(Arrays.asList((String) null), received);
    }
}
