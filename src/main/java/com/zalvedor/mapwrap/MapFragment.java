/*
 * A fragment whose view is an empty FrameLayout that callers fill with setContentView, and whose
 * map view is made on request by createMapWrapper. onCreate settles the base map number from the
 * arguments first, then from the named preferences.
 */
package com.zalvedor.mapwrap;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A fragment holding a MapWrapper. Its "basemap" argument (int) sets baseMap, unless the
 * preferences named by its "mapprefs" argument store another.
 */
public class MapFragment extends SherlockFragment {
	/** The base map this fragment was created with; getBaseMapPreference gives the stored one. */
	public int baseMap;
	FrameLayout content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// Without the argument, baseMap keeps its current value, which is 0 for a new
			// instance.
			baseMap = args.getInt("basemap", baseMap);
			// The stored value wins: with "basemap" 2 in the arguments and "1" stored, baseMap
			// ends as 1; with nothing stored it stays 2.
			if (args.getString("mapprefs") != null)
				baseMap = getBaseMapPreference(args.getString("mapprefs"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = new FrameLayout(getActivity());
		return content;
	}

	/**
	 * Inflates the layout as the fragment's content.
	 */
	public void setContentView(int layoutId) {
		// This needs onCreateView to have run, since content is made there; earlier views are
		// removed, so each call replaces them.
		content.removeAllViews();
		LayoutInflater.from(getActivity()).inflate(layoutId, content, true);
	}

	public Activity getHostActivity() {
		return getActivity();
	}

	/**
	 * The base map stored under "basemap" in the named preferences, or this fragment's own.
	 */
	public int getBaseMapPreference(String prefsName) {
		String value = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.getString("basemap", null);
		// The value is stored as a string and parsed to an int; a missing value falls back to the
		// field.
		return value == null ? baseMap : Integer.parseInt(value);
	}

	/**
	 * Makes the map view and puts it under the layout's other children.
	 */
	public MapWrapper createMapWrapper(RelativeLayout mapLayout, boolean satellite) {
		MapWrapper map = new MapWrapper(getActivity());
		map.setSatellite(satellite);
		// The child at index 0 is drawn first, so later children appear on top of the map.
		mapLayout.addView(map, 0, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		return map;
	}
}
