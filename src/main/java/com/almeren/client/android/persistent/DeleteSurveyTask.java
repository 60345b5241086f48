/*
 * Asks the server, on a background thread, to delete the current user's survey. It then marks no
 * survey as available and clears the launcher's static reference to this task. The two credential
 * strings become an encrypted token through SurveyLauncher.encodeToken, which is URL-encoded into
 * the request's query string.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import com.almeren.client.android.AgentLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class DeleteSurveyTask extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	
	public DeleteSurveyTask(Context context) {
		// Only the application context is kept, so a running task holds no reference to the
		// caller's activity.
		this.context = context.getApplicationContext();
	}
	
	@Override
	protected Boolean doInBackground(String... userCreds) {
		AgentLog.logDebug("SurveyTask", "running in background");
		boolean success = false;
		// Exactly two strings, user name then password, are expected; any other count returns
		// false without touching the network.
		if(userCreds.length != 2) {
			AgentLog.logError("PlacedAgent", "No/Invalid user creds for SurveyTask");
			return success;
		}
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		//check if connected
		if (networkInfo != null && networkInfo.isConnected()) {
			
			RestClient client = new RestClient();
			String url = null;
			String tok = SurveyLauncher.encodeToken(userCreds[0], userCreds[1]);
			if (tok != null) {
				try {
					// Encoding is required because Base64 output can contain '+', '/', '=' and
					// line breaks, which would corrupt the query string.
					tok = URLEncoder.encode(tok, "utf-8");
					url = "https://www.give2charityapp.com/delete_survey?token=" + tok;
				} catch (UnsupportedEncodingException e) {
					AgentLog.logError(SurveyLauncher.TAG, "Unable to encode token", e);
				}
			}
			
			if (url != null) {
				success = client.delete(url);
			}
		}
		
		return success;
	}
	
	/**
	 * This runs whatever the result, so the survey is marked unavailable even when the request
	 * failed or was skipped. Nulling the field lets SurveyLauncher.deleteSurvey start a new task.
	 */
	protected void onSurveyDeleted(Boolean success) {
		AgentSettings.setSurveyAvailable(context, false);
		//ready to null out the task
		SurveyLauncher.deleteSurveyTask = null;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onSurveyDeleted(result);
	}
}
