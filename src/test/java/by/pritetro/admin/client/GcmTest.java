/*
 * Tests the GCM path on a runtime with no Google Play services. A token refresh starts
 * GCMRegistrationIntentService, which sends the token InstanceID gives to the server for the
 * signed-in user. GCMPushReceiverService turns a message's title and text into a notification
 * whose tap opens MainActivity. startedService drains the application's queue of started services
 * until it finds an intent for the class asked for.
 */
package by.pritetro.admin.client;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import by.pritetro.admin.client.model.gcm.GCMPushReceiverService;
import by.pritetro.admin.client.model.gcm.GCMRegistrationIntentService;
import by.pritetro.admin.client.model.gcm.GCMTokenRefreshListenerService;
import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** GCM: the token reaches the server; a message becomes a notification that opens the app. */
public class GcmTest extends AppTestCase {

    @Test
    public void tokenFromRegistrationReachesServer() throws Exception {
        signIn();
        startSignedIn();
        Application app = RuntimeEnvironment.getApplication();
        int playServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
        System.out.println("isGooglePlayServicesAvailable: " + playServices);
        // No Play services here, so MainActivity does not start the registration service.
        assertNotEquals(ConnectionResult.SUCCESS, playServices);
        assertNull(startedService(GCMRegistrationIntentService.class));

        // The token refresh starts it, as the GCM library would on a device.
        Robolectric.buildService(GCMTokenRefreshListenerService.class, new Intent()).create().startCommand(0, 1);
        Intent registration = startedService(GCMRegistrationIntentService.class);
        assertNotNull(registration);
        // handleIntent runs the intent service's work on this thread, so the token send is under
        // way when it returns.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();

        int userId = App.getInstance().getUserId();
        // StubServer keys tokens by user id; the wait ends once this user's entry arrives.
        waitFor(() -> StubServer.tokens().containsKey(userId));
        // InstanceID is asked for the token of the same sender id and scope, which must equal what
        // the server received.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertEquals(token, StubServer.tokens().get(userId));
    }

    @Test
    public void messageNotifiesAndOpensMainWithNoActivePush() throws Exception {
        signIn();
        App.getDBInstance().databaseClearTablePush();
        Intent message = new Intent().putExtra("from", "000000000000")
                .putExtra("title", "Weekend offer").putExtra("message", "Double moneyback on Saturday");
        // The assertions below don't wait, so the service must post the notification during this
        // start command.
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Weekend offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double moneyback on Saturday", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent is a PendingIntent; its saved intent names the activity a tap opens.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The started-service intent for that class, if any was started since the last look. */
    static Intent startedService(Class<?> service) {
        Intent i;
        // Every intent read here is consumed, matching or not, so intents for other classes are
        // dropped; an emptied queue with no match gives null.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    /** A server that takes the connection and never answers: sending the token ends in the timeout code. */
    @Test
    public void silentServerTimesOutTheToken() throws Exception {
        signIn();
        assertEquals(290, statusFromSilentServer(codes -> App.getInstance().sendToken(codes, "token1")));
    }
}
