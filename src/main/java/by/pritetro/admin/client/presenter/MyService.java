package by.pritetro.admin.client.presenter;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import by.pritetro.admin.client.R;
import by.pritetro.admin.client.model.db.DatabaseAdapter;
import by.pritetro.admin.client.model.gcm.GCMPushReceiverService;
import by.pritetro.admin.client.model.requests.https.RequestTaskLoginHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskPingHttps;
import by.pritetro.admin.client.views.activities.MainActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * Background service that polls every 30 seconds. On each pass it checks the stored Android push
 * list against the device's GPS fix and merchant coordinates, and posts a local notification for
 * each matching row. It also implements LocationListener so it can register itself for GPS
 * updates.
 */
public class MyService extends Service implements LocationListener {
    final String LOG_TAG = "myLogs";

    /**
     * The worker loop in onCreate runs while this is true, until onDestroy interrupts it. This class
     * only reads it and never sets it.
     */
    private static boolean flagThreadMain = true;
    private static Handler hPing;
    private static Thread threadMain;
    /**
     * This holds the service instance. getLocation and the hPing handler use it for system
     * services, permission checks and toasts.
     */
    private static Context mContext;
    private GCMPushReceiverService gcmPushReceiverService;
    private DatabaseAdapter databaseAdapter;

    public MyService() {
    }

    /**
     * These notification objects are shared statics, and every sendPush call overwrites them.
     */
    public static Intent notificationIntent;
    public static NotificationManager notificationManager;
    public static Notification.Builder builder;
    public static PendingIntent pendingIntent;

    //Location listener
    public static LocationManager locationManager;
    public static Location location;
    /**
     * Set only by updateGPSCoordinates. Speed is taken from Location.getSpeed, which reports
     * metres per second.
     */
    public static double latitude,longitude, speed;


    @Override
    public void onCreate() {
        try {
            super.onCreate();

            // This must be assigned before the worker thread starts, because testMerchants reaches
            // getLocation, and getLocation uses it.
            mContext = MyService.this;
            databaseAdapter=App.getDBInstance();
            gcmPushReceiverService = new GCMPushReceiverService();

            // The no-argument Handler binds to the looper of the creating thread. onCreate runs on
            // the main thread, so the toasts here are shown on it. The message codes come from
            // sendPingJson, which receives this handler in sendGps.
            hPing = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what)
                    {
                        // Codes 2 and 3, and the group from 200 to 999 below, are silent. Codes 4
                        // and 5 show a specific status text. Any other code shows the text held in
                        // RequestTaskLoginHttps.text_error.
                        case RequestTaskPingHttps.STATUS_USER_NOT_FOUND:
                        case RequestTaskPingHttps.STATUS_PLATFORM_NOT_SUPPORTED:break;
                        case RequestTaskPingHttps.STATUS_PASSWORD_NOT_CORRECT:
                            Toast.makeText(mContext, getResources().getText(R.string.status_password_not_correct), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskPingHttps.STATUS_USER_NOT_ACTIVATED:
                            Toast.makeText(mContext, getResources().getText(R.string.status_user_not_activated), Toast.LENGTH_LONG).show();
                            break;
                        case RequestTaskPingHttps.STATUS_OK:
                        case RequestTaskPingHttps.STATUS_SEND:
                        case RequestTaskPingHttps.STATUS_NOT_CONNECTION:
                        case RequestTaskPingHttps.STATUS_SERVER_ERROR:
                        case RequestTaskPingHttps.STATUS_TIMEOUT:
                        case RequestTaskPingHttps.STATUS_TEXT_ERROR:break;
                        default:
                            try {
                                Toast.makeText(mContext, RequestTaskLoginHttps.text_error, Toast.LENGTH_LONG).show();
                                if (App.debug) Log.w("LOG_TAG", "handleMessage: " + msg.what);
                            }catch(Exception e)
                            {
                                e.printStackTrace();
                                System.out.println("KeyCardExp MyService hPing(): "+e.toString());
                            }
                            catch(Error e)
                            {
                                e.printStackTrace();
                                System.out.println("KeyCardExpError MyService hPing(): "+e.toString());
                            }
                    }
                }
            };

            // One pass every 30000 ms, which is 30 seconds. Guests skip the merchant check and
            // the GPS ping but still sleep.
            threadMain = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (flagThreadMain) {
                            if (!App.getInstance().isGuest()) {
                                // testMerchants catches its own exceptions and errors, so a
                                // failing pass does not end this loop.
                                testMerchants();
                                sendGps();
                            }


                            // An interrupt (onDestroy) ends the loop.
                            try {
                                Thread.sleep(30000);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExp MyService threadMain(): " + e.toString());
                    } catch (Error e) {
                        e.printStackTrace();
                        System.out.println("KeyCardExpError MyService threadMain(): " + e.toString());
                    }
                }
            });
            threadMain.start();


        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExp MyService onCreate(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService onCreate(): "+e.toString());
        }
    }

    /**
     * For each push list row, the "all_merchant" column picks the target set. A value of 1 means
     * every merchant of the row's partner. A value of 2 means the merchant ids listed in the row.
     * Any other value is skipped. A row fires at most once per pass, no matter how many merchants
     * match.
     */
    public void testMerchants() {
        try {
            Cursor merchJustCursor,partnerMerchantsList;
            Cursor android_push_list=databaseAdapter.getAndroidPushList();
            Log.d("testPushesMerchants", "StartFunction");
            int createtimeColIndex,ParttnerColIndex,MerchColIndex,radiusColIndex,startTimeColIndex,endTimeColIndex,merch_idColIndex0,merch_idColIndex,
                    latColIndex,lngColIndex,idColIndex,latMerchColIndex,lngMerchColIndex,listTypeMerch,titleCol,contentCol,status_col;
            if (android_push_list!=null) {
                if (android_push_list.moveToFirst()) {
                    // Refreshes the static location before the rows are read. If it is still null,
                    // no row is examined on this pass.
                    getLocation();
                    Log.d("testPushesMerchants", "android_push_list is NOT empty");
                    android_push_list.moveToFirst();

                    idColIndex = android_push_list.getColumnIndex("android_push_list_id");
                    titleCol = android_push_list.getColumnIndex("android_push_list_title");
                    contentCol = android_push_list.getColumnIndex("android_push_list_content");
                    ParttnerColIndex = android_push_list.getColumnIndex("android_push_list_partner_id");
                    merch_idColIndex0 = android_push_list.getColumnIndex("android_push_list_merchant_id");
                    listTypeMerch = android_push_list.getColumnIndex("android_push_list_all_merchant");
                    radiusColIndex = android_push_list.getColumnIndex("android_push_list_radius");
                    createtimeColIndex = android_push_list.getColumnIndex("android_push_list_createtime");
                    startTimeColIndex = android_push_list.getColumnIndex("android_push_list_starttime");
                    endTimeColIndex = android_push_list.getColumnIndex("android_push_list_endtime");
                    status_col = android_push_list.getColumnIndex("android_push_list_status");


                    long now = System.currentTimeMillis();
                    // Start and end times are stored as strings of seconds and multiplied by 1000
                    // for Date. For example, "1500000000" becomes 1500000000000 ms. A non-numeric
                    // value throws before the row loop, and the outer catch ends the whole pass.
                    long start = Long.parseLong(android_push_list.getString(startTimeColIndex)) * 1000;
                    long end = Long.parseLong(android_push_list.getString(endTimeColIndex));
                    // This date is taken once per pass. The end-of-window checks below compare
                    // against it, while the start checks use a fresh date1.
                    Date date = new Date(now);
                    Date dateStart = new Date(start);
                    Date dateEnd = new Date(end * 1000);
                    if (location != null) {
                        Log.d("testPushesMerchants", "location!=null");
                        do {
                            try {
                                // Reset for every row, so one row's match never carries over to
                                // the next.
                                boolean PUSHTRUE = false;

                                LatLng lng = new LatLng(location.getLatitude(), location.getLongitude());
                                LatLng lng2;

                                if (android_push_list.getInt(listTypeMerch) == 1 || android_push_list.getInt(listTypeMerch) == 2) {
                                    if (android_push_list.getInt(listTypeMerch) == 2) {
                                        String Merch = android_push_list.getString(merch_idColIndex0);
                                        // The merchant id column holds a quoted list such as
                                        // ["12","34"]. Splitting on "," gives ["12 and 34"].
                                        // Removing two characters at the front of the first piece
                                        // and at the end of the last piece leaves 12 and 34. A
                                        // single entry ["7"] gives one piece with both ends
                                        // stripped, which is 7.
                                        String[] res = Merch.split("\",\"");
                                        res[0] = res[0].substring(2, res[0].length());

                                        // A value shorter than two characters, or a piece that is
                                        // not an integer, throws here or in parseInt. The per-row
                                        // catch then skips only this row.
                                        res[res.length - 1] = res[res.length - 1].substring(0, res[res.length - 1].length() - 2);

                                        for (int q = 0; q < res.length; q++) {
                                            Log.d("testPushesMerchants", "NOTallMerchants" + ", " + q + " merchants_id: " + res[q]);
                                        }
                                        for (int q = 0; q < res.length; q++) {
                                            // Only merchants returned as active are measured. A
                                            // null or empty cursor silently drops that id.
                                            merchJustCursor = databaseAdapter.getActiveMerchant(Integer.parseInt(res[q]));

                                            if (merchJustCursor != null) {
                                                if (merchJustCursor.moveToFirst()) {
                                                    merchJustCursor.moveToFirst();
                                                    merch_idColIndex = merchJustCursor.getColumnIndex("merchant_id");
                                                    lngColIndex = merchJustCursor.getColumnIndex("merchant_lng");
                                                    latColIndex = merchJustCursor.getColumnIndex("merchant_lat");

                                                    Log.d("testPushesMerchants", "NOTallMerchants" + ", merchantId -- > " + Integer.toString(merchJustCursor.getInt(merch_idColIndex)));

                                                    double DiList = merchJustCursor.getDouble(latColIndex);
                                                    double DiList1 = merchJustCursor.getDouble(lngColIndex);
                                                    lng2 = new LatLng(DiList, DiList1);
                                                    System.out.println("testPushesMerchants" + "NOTallMerchants" + lng + "|||" + lng2);
                                                    System.out.println("testPushesMerchants" + "NOTallMerchants||" + "distance||" + SphericalUtil.computeDistanceBetween(lng, lng2) + "www" + android_push_list.getDouble(radiusColIndex));
                                                    // SphericalUtil returns metres, so the radius column
                                                    // is compared as metres.
                                                    if (SphericalUtil.computeDistanceBetween(lng, lng2) <= android_push_list.getDouble(radiusColIndex)) {

                                                        now = System.currentTimeMillis();
                                                        start = Long.parseLong(android_push_list.getString(startTimeColIndex)) * 1000;
                                                        end = Long.parseLong(android_push_list.getString(endTimeColIndex)) * 1000;
                                                        Date date1 = new Date(now);
                                                        Date dateStart1 = new Date(start);
                                                        Date dateEnd1 = new Date(end);
                                                        // One merchant inside both the radius and the time
                                                        // window is enough to fire the row. Later merchants
                                                        // cannot clear the flag.
                                                        if (date1.after(dateStart1) && date.before(dateEnd1)) {
                                                            Log.d("testPushesMerchants", "NOTallMerchants" + ", PUSHTRUE" + ", merchant_id -- > " + Integer.toString(merchJustCursor.getInt(merch_idColIndex)));
                                                            PUSHTRUE = true;
                                                        }
                                                    }

                                                }
                                                // Closed per id, so a long id list does not hold
                                                // many cursors open at once.
                                                merchJustCursor.close();
                                            }
                                        }
                                        if (PUSHTRUE) {
                                            sendPush(android_push_list.getString(titleCol),
                                                    android_push_list.getString(contentCol),
                                                    android_push_list.getInt(ParttnerColIndex),
                                                    android_push_list.getInt(idColIndex));
                                        }
                                    } else {
                                        Log.d("testPushesMerchants", "AllMerchants, partner_id=" + android_push_list.getInt(ParttnerColIndex));

                                        // Every merchant of the row's partner is measured. The
                                        // loop does not stop at the first match.
                                        partnerMerchantsList = databaseAdapter.getMerchantByPartner(android_push_list.getInt(ParttnerColIndex));

                                        if (partnerMerchantsList != null) {
                                            if (partnerMerchantsList.moveToFirst()) {
                                                int i = partnerMerchantsList.getCount();
                                                Log.d("testPushesMerchants", "AllMerchants, partnerMerchantsList is NOT empty - " + Integer.toString(i));
                                                partnerMerchantsList.moveToFirst();
                                                MerchColIndex = partnerMerchantsList.getColumnIndex("merchant_id");
                                                lngMerchColIndex = partnerMerchantsList.getColumnIndex("merchant_lng");
                                                latMerchColIndex = partnerMerchantsList.getColumnIndex("merchant_lat");
                                                PUSHTRUE = false;
                                                do {
                                                    Log.d("testPushesMerchants", "AllMerchants" + ", merchId - " + Integer.toString(partnerMerchantsList.getInt(MerchColIndex)));
                                                    double DiList = partnerMerchantsList.getDouble(latMerchColIndex);
                                                    double DiList1 = partnerMerchantsList.getDouble(lngMerchColIndex);
                                                    lng2 = new LatLng(DiList, DiList1);
                                                    System.out.println("testPushesMerchants" + "AllMerchants" + lng + "|||" + lng2);
                                                    System.out.println("testPushesMerchants" + "AllMerchants||" + "distance||" + SphericalUtil.computeDistanceBetween(lng, lng2) + "www" + android_push_list.getDouble(radiusColIndex));
                                                    if (SphericalUtil.computeDistanceBetween(lng, lng2) <= android_push_list.getDouble(radiusColIndex)) {

                                                        now = System.currentTimeMillis();
                                                        start = Long.parseLong(android_push_list.getString(startTimeColIndex)) * 1000;
                                                        end = Long.parseLong(android_push_list.getString(endTimeColIndex));
                                                        Date date1 = new Date(now);
                                                        dateStart = new Date(start);
                                                        dateEnd = new Date(end * 1000);
                                                        if (date1.after(dateStart) && date.before(dateEnd)) {
                                                            Log.d("testPushesMerchants", "AllMerchants" + ", PUSHTRUE" + ", merchant_id -- > " + Integer.toString(partnerMerchantsList.getInt(MerchColIndex)));

                                                            PUSHTRUE = true;
                                                        }
                                                    }
                                                } while (partnerMerchantsList.moveToNext());
                                            }
                                            partnerMerchantsList.close();
                                        }
                                        if (PUSHTRUE) {
                                            sendPush(android_push_list.getString(titleCol),
                                                    android_push_list.getString(contentCol),
                                                    android_push_list.getInt(ParttnerColIndex),
                                                    android_push_list.getInt(idColIndex));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("testPushesMerchantsExpI", e.toString());
                            }
                        } while (android_push_list.moveToNext());
                        android_push_list.close();
                    }
                }
                android_push_list.close();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExp MyService testMerchants(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService testMerchants(): "+e.toString());
        }
    }

    /**
     * Posts the row only if its visibility status is still unset. A stored push record is written
     * first, then the notification is shown, and only then is the row marked visible. So an
     * exception while building or showing the notification leaves the row eligible on the next
     * pass.
     */
    public void sendPush(String title,String content,int partner_id,int id) {
        try {

            Cursor c;
            // The new push_id is one past the push_id of the last cursor row, so 41 gives 42. It
            // stays 0 when the cursor is null or empty.
            int newPushId=0;
            Log.d("testPushesMerchants", "SENDPUSH: title-" + title + ", partner_id-" + Integer.toString(partner_id));
            c=databaseAdapter.getPush();
            if (c!=null) {
                if (c.moveToLast()) {
                    c.moveToLast();
                    newPushId = c.getInt(c.getColumnIndex("push_id")) + 1;
                }
                c.close();
            }
            if (!databaseAdapter.getAndroidPushListVisibilityStatus(id)) {
                Log.d("testPushesMerchants", "PUSH UNIQUE " + id);
                // The argument order here must match setPush's parameters. The time is stored as a
                // string of milliseconds.
                databaseAdapter.setPush(newPushId,
                        partner_id,
                        title,
                        "",
                        content,
                        1,
                        "",
                        Long.toString(System.currentTimeMillis()),
                        "");
                try {
                    notificationIntent = new Intent(this, MainActivity.class);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // Every notification uses request code 0. FLAG_CANCEL_CURRENT cancels any
                    // earlier PendingIntent with that code before creating this one.
                    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On API 26 and later a notification needs a channel. The app name string
                        // serves as both the channel id and its visible name. Creating a channel
                        // with an existing id again is accepted, and any failure here is ignored.
                        String channelId = getApplicationContext().getResources().getString(R.string.app_name);
                        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
                        builder = new Notification.Builder(this)
                                .setChannelId(channelId)
                                .setContentTitle(title)
                                .setContentText(Html.fromHtml(content))
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setAutoCancel(false)
                                .setOngoing(false)
                                .setSmallIcon(R.drawable.app_logo);
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        try {
                            notificationManager.createNotificationChannel(notificationChannel);
                        } catch (Exception e) {
                        }

                    } else {

                        builder = new Notification.Builder(this)
                                .setContentTitle(title)
                                .setContentText(Html.fromHtml(content))
                                .setContentIntent(pendingIntent)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setAutoCancel(false)
                                .setOngoing(false)
                                .setSmallIcon(R.drawable.app_logo);
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    // The notification id is the push_id of the last push row, read after setPush.
                    // With a null cursor it is 0, and notifications sharing an id replace one
                    // another.
                    Cursor pushCursor = databaseAdapter.getPush();
                    int push_id = 0;
                    if (pushCursor != null) {
                        pushCursor.moveToLast();

                        push_id = pushCursor.getInt(pushCursor.getColumnIndex("push_id"));
                        pushCursor.close();
                    }
                    notificationManager.notify(push_id, builder.build());
                    databaseAdapter.setAndroidPushListVisibility(id);

                } catch (Exception e) {
                    Log.d("testPushesMerchantsExpP", e.toString());
                }
            } else
                Log.d("testPushesMerchants", "PUSH NOT_UNIQUE " + id);
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExp MyService sendPush(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService sendPush(): "+e.toString());
        }

    }

    /**
     * Sends the current fix with the user id, key and platform id. Result codes arrive in hPing.
     * Nothing is sent while no fix is available.
     */
    public void sendGps() {
        try {
            Location location = getLocation();

            if (location != null) {
                JSONObject json = new JSONObject();

                json.put("user_id",String.valueOf(App.getInstance().getUserId()));
                json.put("key",App.getInstance().getKey());
                json.put("platform_id",String.valueOf(App.platform_id));
                json.put("time",System.currentTimeMillis());
                json.put("lat",location.getLatitude());
                json.put("lon",location.getLongitude());

                App.getInstance().sendPingJson(hPing,json);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExp MyService sendGps(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService sendGps(): "+e.toString());
        }
    }

    /**
     * Returns the static location, refreshed from the GPS provider's last known fix. On API 23 and
     * later, both fine and coarse permission must be granted. Otherwise the previous value is
     * returned unchanged, and it may be null.
     */
    public Location getLocation() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // Updates at most every 1000 ms with no minimum distance. Registering the same
                    // listener again replaces its earlier request rather than adding a second one.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                    updateGPSCoordinates();
                }
            } else {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                updateGPSCoordinates();
            }
        }catch(Exception e)
        {
            // A SecurityException or a missing service ends up here, and the last stored location
            // is still returned.
            e.printStackTrace();
            System.out.println("KeyCardExp MyService getLocation(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService getLocation(): "+e.toString());
        }
        return location;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // someTask has an empty body.
        someTask();

        getLocation();

        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        super.onDestroy();
        threadMain.interrupt();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        Log.d(LOG_TAG, "onDestroy");
    }

    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        return null;
    }

    void someTask() {

    }

    /**
     * Copies the static location into the latitude, longitude and speed fields. When location is
     * null, the previous values stay as they are.
     */
    public void updateGPSCoordinates()
    {
        try {
            if (location != null) {
                Log.e("TAG", "GPS is on");
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                speed = location.getSpeed();

            }
        }catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExp MyService updateGPSCoordinates(): "+e.toString());
        }
        catch(Error e)
        {
            e.printStackTrace();
            System.out.println("KeyCardExpError MyService updateGPSCoordinates(): "+e.toString());
        }
    }

    /**
     * The parameter shadows the static field. updateGPSCoordinates reads the field, which only
     * getLocation assigns. The printed values are the ones from before this update.
     */
    public void onLocationChanged(Location location) {
        System.out.println("Location changed" + latitude+ longitude);
        updateGPSCoordinates();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
