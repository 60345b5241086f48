package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Runs NotificationHelper.registerDevice later, on whatever thread runs it, with the context and
 * registration id fixed at construction.
 */
final class ContextActionRunnable implements Runnable {
	final Context context;
    final String registrationId; 

    ContextActionRunnable(Context context, String registrationId) {
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public void run() {
        try {
            NotificationHelper.registerDevice(context, registrationId);
        } catch (IOException e) {
            Log.e("NotificationHelper", "Registration failed: " + e);
        }
    }
}
