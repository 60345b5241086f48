/*
 * Downloads the fragment's documentUrl as a bitmap on a background thread, then shows it in the
 * image pane or shows an error message in the text pane. loadBitmap stores the decoded image in
 * owner.documentBitmap, which stays null after an IOException or a stream that cannot be decoded.
 * showBitmap then runs on the UI thread and decides only from that field, not from the returned
 * flag.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

class ImageLoadTask extends AsyncTask
{
	final DocumentFragment owner;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadBitmap((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.showBitmap(((Boolean) result));
	}

	ImageLoadTask(DocumentFragment owner)
	{
		this.owner = owner;
	}

	protected Boolean loadBitmap(Void... params)
	{
		InputStream is;
		try
		{
			HttpURLConnection conn = WebCache.openConnection(
					owner.documentUrl, false);
			is = conn.getInputStream();
			owner.documentBitmap = BitmapFactory.decodeStream(is);
			conn.disconnect();
		} catch (IOException e1)
		{
			owner.documentBitmap = null;
		}

		return (owner.documentBitmap != null);
	}

	protected void showBitmap(Boolean result)
	{
		if (owner.documentBitmap == null)
		{
			owner.loadedText = "Unable to load remote file, check your network settings and try refreshing";
			if (owner.textView != null)
			{
				// the text sits in docPane, which the bitmap case hid before loading
				owner.rootView.findViewById(R.id.docPane).setVisibility(View.VISIBLE);
				owner.textView.setText(owner.loadedText);
			}
		} else
		{
			owner.rootView.findViewById(R.id.docPane).setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.ImagePane).setVisibility(
					View.VISIBLE);
			ImageView iv = (ImageView) owner.rootView
					.findViewById(R.id.docImage);
			// On API level 7 the image is scaled down to fit inside its view while keeping its
			// aspect ratio.
			if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1)
			{
				iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			iv.setImageBitmap(owner.documentBitmap);
		}

	}
}
