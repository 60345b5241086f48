/*
 * Positive-button handler for the EULA dialog: a click hands the stored activity and preferences
 * to EulaDialogs.acceptEula, which writes the accepted flag.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	final SharedPreferences preferences;

	EulaAcceptListener(Activity activity, SharedPreferences preferences)
	{
		this.activity = activity;
		this.preferences = preferences;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		EulaDialogs.acceptEula(activity, preferences);
	}
}
