/*
 * Static getters and setters over one private preferences file, each reading or writing one key;
 * no instance is ever made. Every setter commits at once, and PlacedReceiver and the survey check
 * read the values back later, possibly after the process has restarted.
 */
package com.almeren.client.android.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.almeren.client.android.Config;

/**
 * The SDK's stored state: app key, consent answers, tracking and survey flags, kept in one
 * preferences file so they outlive the process.
 */
public class AgentSettings {
	/** How long a stored survey status is trusted before checkSurveyStatus asks the server again. */
	static final long SURVEY_REFRESH_INTERVAL = 60 * 60 * 1000L;

	/**
	 * Renaming the file or any key below leaves earlier stored values unread, so every flag falls
	 * back to its default.
	 */
	private static final String PREFS = "com.almeren.client.android.persistent";
	private static final String APP_KEY = "app_key";
	private static final String TRACKING = "tracking_enabled";
	private static final String DIALOG_SHOWN = "dialog_shown";
	private static final String RESEARCH_CONSENT = "research_consent";
	private static final String SURVEY_AVAILABLE = "survey_available";
	private static final String SURVEY_CHECKED = "survey_checked";

	private AgentSettings() {
	}

	private static SharedPreferences prefs(Context context) {
		// Through the application context, every caller reaches the same file, whatever context it
		// passes.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, boolean value) {
		// commit writes to disk before returning, so the value survives a process kill right
		// after; its boolean result is ignored.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static String getAppKey(Context context) {
		// Null until setAppKey has stored a key; PlacedReceiver ignores its broadcasts in that
		// case.
		return prefs(context).getString(APP_KEY, null);
	}

	public static void setAppKey(Context context, String appKey) {
		prefs(context).edit().putString(APP_KEY, appKey).commit();
	}

	public static boolean isTrackingEnabled(Context context) {
		return prefs(context).getBoolean(TRACKING, false);
	}

	public static void setTrackingEnabled(Context context, boolean enabled) {
		put(context, TRACKING, enabled);
	}

	public static boolean hasAnsweredDialog(Context context) {
		return prefs(context).getBoolean(DIALOG_SHOWN, false);
	}

	public static void setDialogShown(Context context, boolean shown) {
		put(context, DIALOG_SHOWN, shown);
	}

	public static boolean getResearchConsent(Context context) {
		return prefs(context).getBoolean(RESEARCH_CONSENT, false);
	}

	public static void setResearchConsent(Context context, boolean consent) {
		put(context, RESEARCH_CONSENT, consent);
	}

	public static void setRestrictDeviceIds(Context context, boolean restrict) {
		// Unlike the other setters it writes nothing to this file; the value goes to
		// Config.setRdi.
		Config.setRdi(context.getApplicationContext(), restrict, true);
	}

	public static boolean isSurveyAvailable(Context context) {
		return prefs(context).getBoolean(SURVEY_AVAILABLE, false);
	}

	public static void setSurveyAvailable(Context context, boolean available) {
		put(context, SURVEY_AVAILABLE, available);
	}

	public static void markSurveyChecked(Context context) {
		prefs(context).edit().putLong(SURVEY_CHECKED, System.currentTimeMillis()).commit();
	}

	/** True when no check has been made yet or the last one is older than the refresh interval. */
	public static boolean shouldRefreshSurveyStatus(Context context) {
		// A missing timestamp reads as 0, so the difference is the whole current time and the
		// result is true. A check 30 minutes ago gives 1,800,000 ms, below 3,600,000, so the
		// result is false. If the clock moves back, the difference goes negative and the result
		// stays false.
		return System.currentTimeMillis() - prefs(context).getLong(SURVEY_CHECKED, 0) >= SURVEY_REFRESH_INTERVAL;
	}
}
