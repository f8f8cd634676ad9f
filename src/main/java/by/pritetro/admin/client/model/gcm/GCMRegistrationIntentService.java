/*
 * Fetches a messaging token for the app's sender id through InstanceID on the IntentService worker
 * thread, then reports the outcome to the rest of the process through LocalBroadcastManager.
 * Receivers tell success from failure by the intent action alone.
 */
package by.pritetro.admin.client.model.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import by.pritetro.admin.client.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

// Description: Class-service for getting the GCM token
public class GCMRegistrationIntentService extends IntentService {

    /**
     * Action names that receivers register for; they travel only as local broadcasts inside this
     * process.
     */
    public static final String REGISTRATION_SUCCESS = "RegistrationSuccess";
    public static final String REGISTRATION_ERROR = "RegistrationError";

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    /**
     * Runs on the service's worker thread. The result goes out as a local broadcast:
     * "RegistrationSuccess" with the extra "token", or "RegistrationError".
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Intent registrationComplete;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            // The sender id comes from the gcm_defaultSenderId string resource; getToken contacts
            // the service and blocks until it answers or fails.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            registrationComplete = new Intent(REGISTRATION_SUCCESS);
            registrationComplete.putExtra("token", token);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp GCMRegistrationIntentService onHandleIntent(): " + e.toString());
            registrationComplete = new Intent(REGISTRATION_ERROR);
        } catch (Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError GCMRegistrationIntentService onHandleIntent(): " + e.toString());
            registrationComplete = new Intent(REGISTRATION_ERROR);
        }
        // Both catch blocks assign an error intent, so each handled intent produces exactly one
        // broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
