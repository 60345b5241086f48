/*
 * Cancel handler for the EULA dialog: cancelling it, for example with the back key, finishes the
 * stored activity.
 */
package com.zalvedor.hurricaneHound.core;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaCancelListener implements DialogInterface.OnCancelListener
{
	final Activity activity;

	EulaCancelListener(Activity activity)
	{
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialogInterface)
	{
		EulaDialogs.closeActivity(activity);
	}
}
