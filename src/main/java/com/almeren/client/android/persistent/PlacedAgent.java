/*
 * Static entry points for the embedding app. Registration stores the app key and the tracking flag
 * in AgentSettings and then signals PlacedReceiver by broadcast. The survey and logging calls
 * check those settings first and only warn while either is missing, so registerApp or
 * registerAppWithDialog has to run before them. Logging calls pass a small string map to
 * PlacedAgentInternal.logSystemEvent under a fixed event name, and survey calls hand off to
 * SurveyLauncher or PlacedSurveyActivity. deregisterApp broadcasts a stop action and clears the
 * tracking flag.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.almeren.client.android.AgentLog;
import com.almeren.client.android.PlacedAgentInternal;

import java.util.HashMap;
import java.util.Map;

public class PlacedAgent {
   /**
    * No instances: every member of the class is static.
    */
   private PlacedAgent() {
   }

   /**
    * Each failed precondition answers false to the callback right away. The checks run in order:
    * stored key, tracking enabled, network availability, then whether the cached status is stale.
    * A stale status hands the callback to SurveyLauncher; otherwise the stored survey-available
    * flag is returned as is.
    */
   public static void checkSurveyStatus(Activity activity, SurveyStatusCallback surveyStatusCallback) {
      Log.i("PlacedAgent", "called checkSurveyStatus");
      String appKey = AgentSettings.getAppKey(activity);
      Context context = activity.getApplicationContext();
      if(appKey == null) {
         Log.w("PlacedAgent", "You must first call registerApp before checkSurveyStatus");
         surveyStatusCallback.onSurveyStatusUpdate(false);
      } else if(!AgentSettings.isTrackingEnabled(activity)) {
         Log.w("PlacedAgent", "User has not yet accepted tracking terms");
         surveyStatusCallback.onSurveyStatusUpdate(false);
      } else if(!PlacedAgentInternal.getInstance(context, appKey).isNetworkAvailable()) {
         AgentLog.logInfo("PlacedAgent", "User outside of Geometry");
         surveyStatusCallback.onSurveyStatusUpdate(false);
      } else if(AgentSettings.shouldRefreshSurveyStatus(activity)) {
         SurveyLauncher.checkSurveyStatus(activity, surveyStatusCallback);
      } else {
         surveyStatusCallback.onSurveyStatusUpdate(AgentSettings.isSurveyAvailable(activity));
      }

   }

   /**
    * The stored app key is left in place; only the tracking flag is cleared.
    */
   public static void deregisterApp(Context context) {
      Log.i("PlacedAgent", "called deregisterApp");

      // Sending the stop broadcast is best effort: any exception is logged and swallowed, so
      // tracking is still turned off below.
      try {
         Intent intent = new Intent(context, PlacedReceiver.class);
         intent.setAction(PlacedReceiver.ACTION_STOP);
         context.sendBroadcast(intent);
      } catch (Exception e) {
         Log.e("PlacedAgent", "Error immediately stopping service, still turning off tracking", e);
      }

      AgentSettings.setTrackingEnabled(context, false);
   }

   public static void launchSurveyActivity(Activity activity) {
      Log.i("PlacedAgent", "called launchSurveyActivity");
      String appkey = AgentSettings.getAppKey(activity);
      if(appkey == null) {
         Log.w("PlacedAgent", "You must first call registerApp before launchSurveyActivity");
      } else if(!AgentSettings.isTrackingEnabled(activity)) {
         Log.w("PlacedAgent", "User has not yet accepted tracking terms");
      } else {
         // The flag is cleared before the activity starts, so a checkSurveyStatus that reads the
         // cached value reports false until a refresh sets it again.
         AgentSettings.setSurveyAvailable(activity, false);
         activity.startActivity(new Intent(activity, PlacedSurveyActivity.class));
      }

   }

   /**
    * Builds a map that always holds dataJSON and holds source and version only when they are
    * non-null, then logs it as the affiliate_demographics event. Example: source "web" with
    * version null gives {dataJSON=..., source=web}. An exception from PlacedAgentInternal is
    * logged, not rethrown.
    */
   public static void logDemographics(Context context, String surveyJson, String source, String version) {
      Log.i("PlacedAgent", "called logDemographics");
      String appkey = AgentSettings.getAppKey(context);
      if(appkey == null) {
         Log.w("PlacedAgent", "You must first call registerApp to log demographics");
      } else if(!AgentSettings.isTrackingEnabled(context)) {
         Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
      } else if(surveyJson == null) {
         Log.w("PlacedAgent", "No demograhpics data to log!");
      } else {
         HashMap params = new HashMap();
         params.put("dataJSON", surveyJson);
         if(source != null) {
            params.put("source", source);
         }

         if(version != null) {
            params.put("version", version);
         }

         try {
            PlacedAgentInternal agent = PlacedAgentInternal.getInstance(context, appkey);
            agent.logSystemEvent("affiliate_demographics", params);
         } catch (Exception e) {
            AgentLog.logError("PlacedAgent", "Error logging demographics", e);
         }

      }
   }

   /**
    * Uses the same key, tracking and null gate as logDemographics; the string is sent under the
    * key likes in its own system event, and failures are only logged.
    */
   public static void logFacebookLikes(Context context, String fb_likes) {
      Log.i("PlacedAgent", "called logFacebookLikes");
      String appkey = AgentSettings.getAppKey(context);
      if(appkey == null) {
         Log.w("PlacedAgent", "You must first call registerApp to log facebook likes");
      } else if(!AgentSettings.isTrackingEnabled(context)) {
         Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
      } else if(fb_likes == null) {
         Log.w("PlacedAgent", "No facebook likes to log!");
      } else {
         try {
            HashMap params = new HashMap();
            params.put("likes", fb_likes);
            PlacedAgentInternal internal = PlacedAgentInternal.getInstance(context, appkey);
            internal.logSystemEvent("facebook_data", params);
         } catch (Exception e) {
            AgentLog.logError("PlacedAgent", "Error logging demographics", e);
         }

      }
   }

   /**
    * Uses the same gate again and sends the id under unique_id as an affiliate_data event;
    * failures are only logged.
    */
   public static void logUniqueId(Context context, String unique_id) {
      Log.i("PlacedAgent", "called logUniqueId");
      String appkey = AgentSettings.getAppKey(context);
      if(appkey == null) {
         Log.w("PlacedAgent", "You must first call registerApp to log a unique id");
      } else if(!AgentSettings.isTrackingEnabled(context)) {
         Log.w("PlacedAgent", "Tracking is not enabled. User may not have accepted terms or registerApp was not called");
      } else if(unique_id == null) {
         Log.w("PlacedAgent", "No id to log!");
      } else {
         try {
            HashMap params = new HashMap();
            params.put("unique_id", unique_id);
            PlacedAgentInternal internal = PlacedAgentInternal.getInstance(context, appkey);
            internal.logSystemEvent("affiliate_data", params);
         } catch (Exception e) {
            AgentLog.logError("PlacedAgent", "Error logging unique id", e);
         }

      }
   }

   /**
    * A null key or context throws before anything is stored. If the network check fails the method
    * returns silently: no key or flag is saved and no broadcast is sent. Otherwise tracking is
    * enabled and the key is saved on the application context, both before the location broadcast
    * goes to PlacedReceiver.
    */
   public static void registerApp(Context context, String appkey) {
      Log.i("PlacedAgent", "called registerApp with appkey: " + appkey);
      if(appkey == null) {
         throw new IllegalArgumentException("You must provide your application key");
      } else if(context == null) {
         throw new IllegalArgumentException("You must provider your applications\'s Context");
      } else {
         if(PlacedAgentInternal.getInstance(context, appkey).isNetworkAvailable()) {
            AgentSettings.setTrackingEnabled(context, true);
            AgentSettings.setAppKey(context.getApplicationContext(), appkey);
            Intent intent = new Intent(context, PlacedReceiver.class);
            intent.setAction(PlacedReceiver.ACTION_LOCATION);
            context.sendBroadcast(intent);
         }

      }
   }

   /**
    * Delegates with a null theme.
    */
   public static void registerAppWithDialog(Activity activity, String appkey) {
      registerAppWithDialog(activity, appkey, null);
   }

   /**
    * The key is saved first, even when neither registration nor the dialog follows. A user who
    * answered earlier with tracking on is registered directly. A user who never answered sees the
    * dialog when shouldDisplayDialog agrees. A user who answered but has tracking off gets
    * neither.
    */
   public static void registerAppWithDialog(Activity activity, String appkey, Integer theme) {
      Log.i("PlacedAgent", "called registerAppWithDialog with appkey: " + appkey);
      AgentSettings.setAppKey(activity.getApplicationContext(), appkey);
      if(AgentSettings.hasAnsweredDialog(activity) && AgentSettings.isTrackingEnabled(activity)) {
         registerApp(activity.getApplicationContext(), appkey);
      } else if(shouldDisplayDialog(activity, appkey)) {
         SurveyDialog.showResearchDialog(activity, appkey, theme);
      }

   }

   /**
    * Passes straight to AgentSettings, with no key or tracking check.
    */
   public static void setRestrictDeviceIds(Context context, boolean restrict) {
      AgentSettings.setRestrictDeviceIds(context, restrict);
   }

   /**
    * Returns true only for a user who has never answered the dialog and for whom
    * PlacedAgentInternal reports the network available. Null arguments throw instead of returning
    * false.
    */
   public static boolean shouldDisplayDialog(Activity activity, String appkey) {
      if(activity == null) {
         throw new IllegalArgumentException("You must provide your activity");
      } else if(appkey == null) {
         throw new IllegalArgumentException("You must provide your application key");
      } else {
         Log.i("PlacedAgent", "called shouldDisplayDialog with appkey: " + appkey);
         return !AgentSettings.hasAnsweredDialog(activity) && PlacedAgentInternal.getInstance(activity, appkey).isNetworkAvailable();
      }
   }
}
