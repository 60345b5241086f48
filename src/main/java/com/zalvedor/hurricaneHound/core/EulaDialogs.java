/*
 * Shows the one-time EULA and changelog dialogs and stores their acceptance. Both flags are ints
 * in the private "eula" preferences file: 0 by default and 1 once accepted, and each dialog
 * appears only while its flag is below 1. The button and cancel listeners call back into
 * acceptEula, acceptChangelog and closeActivity, so refusing or cancelling the EULA finishes the
 * activity. The dialog text comes from raw resources through readRawResource.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class EulaDialogs
{

	/**
	 * Returns the dialog it has shown, or null when the EULA was already accepted.
	 */
	static Dialog showEula(Activity activity)
	{
		Dialog dialog = null;

		Log.d("EULA", "Show EULA");
		final String EULA_PREFS = "eula";
		final String PREF_EULA_ACCEPTED = "eula.accepted";
		final SharedPreferences preferences = activity.getSharedPreferences(
				EULA_PREFS, Activity.MODE_PRIVATE);

		if (preferences.getInt(PREF_EULA_ACCEPTED, 0) < 1)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept,
					new EulaAcceptListener(activity, preferences));
			builder.setNegativeButton(R.string.eula_refuse,
					new EulaRefuseListener(activity));
			builder.setOnCancelListener(new EulaCancelListener(activity));
			builder.setMessage(readRawResource(activity, R.raw.eula));
			dialog = builder.create();
			// set layout params for dialog
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The window is sized to 80% of the screen in each direction, so a 720x1280 pixel
			// screen gives 576x1024. The size is applied to the window only after show().
			int height = (int) (metrics.heightPixels * 0.8);
			int width = (int) (metrics.widthPixels * 0.8);
			dialog.show();
			dialog.getWindow().setLayout(width, height);
		}
		return dialog;
	}

	/**
	 * Works like showEula but has only an accept button, so cancelling just dismisses it and it
	 * appears again on the next call. Returns null once the changelog is accepted.
	 */
	static Dialog showChangelog(Activity activity)
	{
		Dialog dialog = null;
		final String CHANGE_PREFS = "eula";
		final String PREF_CHANGE_ACCEPTED = "changelog.accepted";
		final SharedPreferences preferences = activity.getSharedPreferences(
				CHANGE_PREFS, Activity.MODE_PRIVATE);

		if (preferences.getInt(PREF_CHANGE_ACCEPTED, 0) < 1)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.changelog_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.changelog_accept,
					new ChangelogAcceptListener(activity, preferences));
			builder.setMessage(readRawResource(activity, R.raw.changelog));
			dialog = builder.create();
			dialog.show();
		}
		return dialog;
	}

	static void acceptChangelog(Activity activity, SharedPreferences preferences)
	{
		final String PREF_CHANGE_ACCEPTED = "changelog.accepted";

		// commit() writes before returning, so the flag is stored even if the activity ends right
		// after.
		preferences.edit().putInt(PREF_CHANGE_ACCEPTED, 1).commit();

	}

	static void acceptEula(Activity activity, SharedPreferences preferences)
	{
		final String PREF_EULA_ACCEPTED = "eula.accepted";

		preferences.edit().putInt(PREF_EULA_ACCEPTED, 1).commit();
	}

	static void closeActivity(Activity activity)
	{
		activity.finish();
	}

	/**
	 * Reads the raw resource line by line and appends '\n' after each line, so non-empty text
	 * always ends in a newline. An IOException while reading yields an empty string, and the
	 * reader is closed in every case through closeQuietly.
	 */
	public static CharSequence readRawResource(Activity activity,
			int resourceId)
	{
		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(activity
					.getResources().openRawResource(resourceId)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e)
		{
			return "";
		} finally
		{
			closeQuietly(in);
		}
	}

	/**
	 * Closes 'closeable', ignoring any checked exceptions. Does nothing if
	 * 'closeable' is null.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			} catch (IOException e)
			{
			}
		}
	}

}
