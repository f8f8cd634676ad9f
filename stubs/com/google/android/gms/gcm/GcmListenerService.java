// Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Cloud Messaging); the real
// library is not served here. A message is delivered locally by starting the service with an
// intent whose extras are the message data (extra "from" names the sender).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** Called with the sender and the message data of each delivered message. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && intent.getExtras() != null) {
                // Any start that has extras counts as a message here, while the library's service
                // acts only on the GCM receive action.
                onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
