/*
 * Asks the user info endpoint, on a background thread, whether the user has an active survey,
 * sending the two strings as RestClient credentials. On the main thread the answer is saved
 * through AgentSettings and handed to the callback. The launcher's static reference is then
 * cleared so another check can start.
 */
package com.almeren.client.android.persistent;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import com.almeren.client.android.AgentLog;

import org.json.JSONException;
import org.json.JSONObject;

class SurveyCheckTask extends AsyncTask<String, Void, Boolean> {
	
	private Context appContext;
	private Activity activity;
	private SurveyStatusCallback callback;
	
	/**
	 * The activity is used for the connectivity service and as a liveness check before the
	 * callback fires; the application context is used for settings writes.
	 */
	public SurveyCheckTask(Activity activity, SurveyStatusCallback callback) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(String... userCreds) {
		AgentLog.logDebug("SurveyTask", "running in background");
		// Both strings, user name then password, are required; any other count reports no survey.
		if(userCreds.length != 2) {
			AgentLog.logError("PlacedAgent", "No/Invalid user creds for SurveyTask");
			return false;
		}
		
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		//check if connected
		if (networkInfo != null && networkInfo.isConnected()) {
			
			RestClient client = new RestClient();
			client.setCredentials(userCreds[0], userCreds[1]);
			client.addParam("version", "1");
			JSONObject info = client.get("https://api.almeren.com/api/v2/user/me/info");
			// The check is recorded as done whenever the server answers, even if the answer lacks
			// the flag. Every failure path falls through to false.
			if (info != null) {
				AgentSettings.markSurveyChecked(appContext);
				try {
					// Testing has() first makes a missing key yield false instead of a
					// JSONException.
					return info.has("hasActiveSurvey") && info.getBoolean("hasActiveSurvey");
				} catch (JSONException e) {
					AgentLog.logError("PlacedAgent", "Error getting json info", e);
				}
			}
		}
		
		return false;
	}
	
	protected void onSurveyCheckComplete(Boolean hasActiveSurvey) {
		AgentSettings.setSurveyAvailable(appContext, hasActiveSurvey);
		
		// The callback is skipped if the activity or callback was null, but the setting is still
		// written and the task reference still cleared.
		if(hasActiveSurvey != null && activity != null && callback != null) {
			callback.onSurveyStatusUpdate(hasActiveSurvey);
		}
		//null task
		SurveyLauncher.surveyCheckTask = null;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onSurveyCheckComplete(result);
	}
	
	
}
