/*
 * Dialog button handler that starts the activity described by
 * HurricaneHoundApplication.getUpgradeIntent(), whichever button was pressed.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;

final class StartActivityListener implements DialogInterface.OnClickListener
{
	final Activity	activity;

	StartActivityListener(Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		activity.startActivity(HurricaneHoundApplication.getUpgradeIntent());
	}
}
