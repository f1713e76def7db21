/*
 * Fetches the app's install referrer string from the Play install referrer service and passes it
 * to a caller-supplied callback. Whenever the connection, the lookup or the service itself fails,
 * the callback receives null instead.
 */
package net.eltetor.fourchordsjustin;

import android.app.Activity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class InstallReferrerHelper {

    public interface InstallReferrerCallback {
        void onReferrerReceived(String referrer);
    }

    public static void getInstallReferrer(Activity activity, InstallReferrerCallback callback) {
        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();

        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        // Two reads are needed here: the first returns a details object, and the
                        // referrer string is read from that object.
                        String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                        callback.onReferrerReceived(referrer);
                    } catch (Exception e) {
                        callback.onReferrerReceived(null);
                    }
                } else {
                    callback.onReferrerReceived(null);
                }
                // The client is released after every setup outcome, once the result has been
                // handed to the callback.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped service connection is reported the same way as a failed lookup.
                callback.onReferrerReceived(null);
            }
        });
    }
}
