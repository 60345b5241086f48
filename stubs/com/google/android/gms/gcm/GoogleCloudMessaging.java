// Stands in for Google Cloud Messaging's com.google.android.gms.gcm.GoogleCloudMessaging: the registration id is
// made on the device, no push service is contacted.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0)
            throw new IOException("No sender id");
        return "APA91-" + context.getPackageName() + "-" + UUID.randomUUID();
    }
}
