/*
 * Fetches the fragment's documentUrl as preformatted text on a background thread and stores it in
 * owner.loadedText. On the UI thread it then shows that text, or an error message if the fetch
 * gave null. showText relies on that field, not on the returned flag.
 */
package com.zalvedor.hurricaneHound.core;

import android.os.AsyncTask;

class TextLoadTask extends AsyncTask
{
	final DocumentFragment owner;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadText((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.showText((Boolean) result);
	}

	TextLoadTask(DocumentFragment owner)
	{
		this.owner = owner;
	}

	protected Boolean loadText(Void... params)
	{
		owner.loadedText = HtmlTextFetcher
				.fetchPreformattedText(owner.documentUrl);

		return (owner.loadedText != null);
	}

	protected void showText(Boolean result)
	{
		if (owner.loadedText == null)
		{
			owner.loadedText = "Unable to load remote file, check your network settings and try refreshing";
		}
		if (owner.textView != null)
		{
			owner.textView.setText(owner.loadedText);
		}
	}
}
