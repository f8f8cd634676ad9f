/*
 * Shows each incoming GCM push as a system notification that opens MainActivity when tapped.
 * onMessageReceived reads the "message" and "title" extras and passes them to sendNotification,
 * which builds the notification and posts it under an id read from the last stored push row. On
 * Android O and later it first registers a channel whose id and name are both the app_name string.
 * The notification pieces sit in static fields that each call overwrites. Exceptions and Errors
 * are printed and never rethrown.
 */
package by.pritetro.admin.client.model.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.views.activities.MainActivity;

import com.google.android.gms.gcm.GcmListenerService;

// Description: Class-service for receiving push-notifications
    public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Static, so every instance shares them and each sendNotification call replaces the previous
     * values.
     */
    public static PendingIntent pendingIntent;
    public static Intent notificationIntent;
    public static Notification.Builder builder;
    public static NotificationManager notificationManager;

    public static Handler hSync;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // getString yields null for a missing key, and a null title or text is passed to the
            // builder as is.
            String message = data.getString("message");
            String title = data.getString("title");
            System.out.println("messageGCMData " + data);
            System.out.println("messageGCM " + message);

            Log.d("testPushNotif", String.valueOf(title));

            sendNotification(message, title);
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp GCMPushReceiverService onMessageReceived(): " + e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError GCMPushReceiverService onMessageReceived(): " + e.toString());
        }
    }

    public void sendNotification(String message, String title) {
        try {
            notificationIntent = new Intent(this, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP drops
            // activities stacked above an existing MainActivity.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code is always 0 and FLAG_CANCEL_CURRENT cancels the earlier
            // PendingIntent with that code, so only the newest one stays live.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            // From API 26 a notification must name a channel, and setChannelId below uses the same
            // app_name id as the channel created here.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(getApplicationContext().getResources().getString(R.string.app_name),
                        getApplicationContext().getResources().getString(R.string.app_name), importance);
                builder = new Notification.Builder(this)
                        .setChannelId(getApplicationContext().getResources().getString(R.string.app_name))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.logo_keycard);

                notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    // Registering an id that already exists does not add a second channel; any
                    // exception here is ignored so the notify call still runs.
                    notificationManager.createNotificationChannel(mChannel);
                } catch (Exception e) {
                }
            } else {
                builder = new Notification.Builder(this)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setAutoCancel(false)
                        .setOngoing(false)
                        .setSmallIcon(R.drawable.logo_keycard);

                notificationManager = (NotificationManager) this
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The notification id is push_id from the last stored push row, or 0 when there is no
            // cursor or no active row.
            int push_id = 0;

            Cursor cursPush = new DatabaseAdapter(getApplicationContext()).getPush();
            if(cursPush != null) {
                if(cursPush.moveToLast())
                push_id = cursPush.getInt(cursPush.getColumnIndex("push_id"));
                // Closed whether or not a row was found.
                cursPush.close();
            }

            // Posting with an id already on screen replaces that notification, so two messages
            // that both read push_id 5 leave only the second one visible.
            notificationManager.notify(push_id, builder.build());

            Log.d("testPushNotif", "9");
        } catch(Exception e) {
            e.printStackTrace();
            System.out.println("KeyCardExp GCMPushReceiverService sendNotification(): " + e.toString());
        } catch(Error e) {
            e.printStackTrace();
            System.out.println("KeyCardExpError GCMPushReceiverService sendNotification(): " + e.toString());
        }
    }
}
