/*
 * Registers the device with Google Cloud Messaging off the main thread. doInBackground creates
 * controller.registrar on first use and registers with the controller's senderId. It then stores
 * the id on the controller, passes it to NotificationHelper.registerDevice and saves it with
 * storeRegistrationId. onPostExecute logs the resulting status or error message on the main
 * thread.
 */
package com.zalvedor.hurricaneHound.core;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class RegistrationTask extends AsyncTask<Void, Void, String> {

    final Controller controller;

    RegistrationTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected void onPostExecute(String s) {
        logResult(s);
    }

    @Override
    protected String doInBackground(Void... params) {
        return registerDevice(params);
    }

    protected String registerDevice(Void... params) {
        String msg = "";

        try {
            // The registrar is created once and kept on the controller, so later tasks reuse it.
            if (controller.registrar == null) {
                controller.registrar = GoogleCloudMessaging.getInstance(controller.appContext);
            }

            // register blocks on the network. If it throws IOException, controller.registrationId
            // keeps its previous value, the NotificationHelper and storeRegistrationId steps are
            // skipped, and the message carries the error text instead.
            controller.registrationId = controller.registrar.register(controller.senderId);
            msg = "Device registered, registration id=" + controller.registrationId;

            NotificationHelper.registerDevice(controller.appContext, controller.registrationId);
            controller.storeRegistrationId(controller.appContext, controller.registrationId);
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }

    protected void logResult(String s) {
        Log.d("Controller", s);
    }
}
