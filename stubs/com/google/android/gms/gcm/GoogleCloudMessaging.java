// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging); the real
// library is not served here. Only the scope constant used for token requests.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    /** Scope passed to InstanceID.getToken for a messaging token. */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
