/*
 * Shows one document in a fragment, chosen by the "type" argument: text fetched from a web address
 * by TextLoadTask, an image loaded by ImageLoadTask, or a raw resource read at once. onCreateView
 * inflates the layout, sets the title and puts "Loading..." in the text view. onActivityCreated
 * runs after it and starts the load, so the tasks find rootView and textView already set. The
 * tasks write their results back into this fragment's fields.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class DocumentFragment extends SherlockFragment
{
	/**
	 * Shared with the load tasks, which read documentUrl, write loadedText or documentBitmap, and
	 * then update these views.
	 */
	View rootView;
	String loadedText = null;
	String documentUrl = null;
	TextView textView = null;
	Bitmap documentBitmap = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// API level 7 devices get their own layout, and every other level uses docview.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.ECLAIR_MR1)
		{
			rootView = inflater.inflate(R.layout.docview7, null);
		} else
		{
			Log.d("DocumentAct", "inflate v>8");
			rootView = inflater.inflate(R.layout.docview, null);
		}
		TextView titleText = (TextView) rootView
				.findViewById(R.id.title);
		Bundle intentBundle = this.getArguments();
		titleText
				.setText(intentBundle
						.getString("com.zalvedor.hurricaneHound.core.documenttitle"));
		textView = (TextView) rootView.findViewById(R.id.document);
		textView.setText("Loading...");
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Bundle intentBundle = this.getArguments();

		// A missing type defaults to 1, a web document, and any type other than 1 to 3 leaves
		// "Loading..." on screen.
		switch (intentBundle
				.getInt("com.zalvedor.hurricaneHound.core.type", 1))
		{
		case 1: // Web document
			documentUrl = intentBundle
					.getString("com.zalvedor.hurricaneHound.core.documenturl");
			new TextLoadTask(this).execute(new Void[0]);
			break;

		case 3: // Bitmap
			documentUrl = intentBundle
					.getString("com.zalvedor.hurricaneHound.core.documenturl");
			rootView.findViewById(R.id.ImagePane).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.docPane).setVisibility(View.GONE);
			rootView.findViewById(R.id.title).setVisibility(View.GONE);
			new ImageLoadTask(this).execute(new Void[0]);
			break;
		case 2: // Raw resource file
			// The resource is read synchronously on the UI thread, and only this path turns web
			// and email addresses into tappable links.
			int res = intentBundle.getInt(
					"com.zalvedor.hurricaneHound.core.res", -1);
			loadedText = EulaDialogs.readRawResource(getActivity(), res)
					.toString();
			if (loadedText == null)
			{
				loadedText = "Unable to load remote file, check your network settings and try refreshing";
			}

			if (textView != null)
			{
				textView.setText(loadedText);
				Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			}
			break;
		default:
			break;
		}
	}
}
