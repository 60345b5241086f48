/*
 * Dialog button handler that records the changelog as accepted: a click passes the stored activity
 * and preferences to EulaDialogs.acceptChangelog, whichever button or dialog fired it.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class ChangelogAcceptListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	final SharedPreferences preferences;

	ChangelogAcceptListener(Activity activity, SharedPreferences preferences)
	{
		this.activity = activity;
		this.preferences = preferences;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		EulaDialogs.acceptChangelog(activity, preferences);
	}
}
