/*
 * Refuse-button handler for the EULA dialog: a click finishes the stored activity through
 * EulaDialogs.closeActivity, just as cancelling does.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener
{
	final Activity activity;

	EulaRefuseListener(Activity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i)
	{
		EulaDialogs.closeActivity(activity);
	}
}
