/*
 * Restarts GCMRegistrationIntentService whenever the instance ID token is refreshed, so
 * registration runs again with the new token.
 */
package by.pritetro.admin.client.model.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

// Description: Class for receiving refresh token
public class GCMTokenRefreshListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
