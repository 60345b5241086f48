package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * Runs NotificationHelper.registerDevice later, on whatever thread runs it, with the context and
 * message fixed at construction.
 */
final class ContextActionRunnable implements Runnable {
	final Context context;
    final String message; 

    ContextActionRunnable(Context c, String m) {
        context = c;
        message = m;
    }

    @Override
    public void run() {
        try {
            NotificationHelper.registerDevice(context, message);
        } catch (IOException e) {
            Log.e("NotificationHelper", "Registration failed: " + e);
        }
    }
}
