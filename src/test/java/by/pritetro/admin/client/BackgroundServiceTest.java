/*
 * Runs MyService under Robolectric with a fixed last-known GPS position and checks what it
 * produces: a local notification, a stored push row and a location ping recorded by StubServer. A
 * second test checks that destroying the service stops its static polling thread and removes its
 * location listener. The first test lets MainActivity start the service and then creates it from
 * that recorded intent, so it runs with whatever extras MainActivity sets.
 */
package by.pritetro.admin.client;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.presenter.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** MyService, as MainActivity starts it: a geofenced local push near a merchant, and the GPS ping. */
public class BackgroundServiceTest extends AppTestCase {

    @Test
    public void nearMerchantNotifiesStoresPushAndPingsServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The location permissions are granted first so the service may read the last known
        // position set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // About 80 m from Coffee Bean's first shop (android_push 1: every shop of partner 1, 300 m).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.9050);
        here.setLongitude(27.5625);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        signIn();
        startSignedIn();
        // startedService takes the intent MainActivity queued for MyService; it is null if
        // MainActivity did not start the service.
        Intent service = GcmTest.startedService(MyService.class);
        assertNotNull(service);
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the notification and the ping must exist before checking, since either one alone
        // would end the wait too early.
        waitFor(() -> shadowOf(nm).size() > 0 && !StubServer.pings().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Coffee Bean is near", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Cursor pushes = App.getDBInstance().getPush();
        // moveToLast reads the newest push row, the one this run added.
        pushes.moveToLast();
        assertEquals("Coffee Bean is near", pushes.getString(pushes.getColumnIndex("push_title")));
        pushes.close();

        Map<String, String> ping = StubServer.pings().get(0);
        assertEquals(String.valueOf(App.getInstance().getUserId()), ping.get("user_id"));
        // The ping carries the exact coordinates set above; the 1e-9 tolerance covers their round
        // trip through text.
        assertEquals(53.9050, Double.parseDouble(ping.get("lat")), 1e-9);
        assertEquals(27.5625, Double.parseDouble(ping.get("lon")), 1e-9);
    }

    @Test
    public void destroyEndsThePollingAndTheLocationUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Started without MainActivity: create and one start command are enough to register
        // exactly one location listener.
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        Field threadMain = MyService.class.getDeclaredField("threadMain");
        threadMain.setAccessible(true);
        // threadMain is a static field, so it is read with a null instance.
        Thread polling = (Thread) threadMain.get(null);

        service.destroy();
        // The join is bounded at 5 seconds so a thread that keeps polling fails the assertion
        // instead of hanging the test.
        polling.join(5000);
        assertFalse(polling.isAlive());
        // destroy must also remove the location listener registered at start.
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
