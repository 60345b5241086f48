/*
 * Writes a GeoPoint to a named preferences file and reads it back, giving null when nothing is
 * there.
 */
package com.almeren.client.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a GeoPoint in a preferences file as "latitude,longitude".
 */
class LocationUtil {
	static void saveLocation(Context context, String prefsName, String key, GeoPoint point) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		if (point == null) {
			editor.remove(key);
		} else {
			// Double's text form uses a dot as its decimal mark in every locale, so the comma
			// splits cleanly: 52.5 and 13.4 become "52.5,13.4".
			editor.putString(key, point.getLatitude() + "," + point.getLongitude());
		}
		editor.commit();
	}

	/**
	 * Returns null when nothing (or nothing readable) is stored.
	 */
	static GeoPoint loadLocation(Context context, String prefsName, String key) {
		String value = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
		if (value == null) {
			return null;
		}
		// A value without a comma yields one part, so parts[1] throws and the catch returns null.
		// Non-numeric text ends the same way through NumberFormatException, and extra parts are
		// ignored.
		String[] parts = value.split(",");
		try {
			GeoPoint point = new GeoPoint();
			point.setLatitude(Double.parseDouble(parts[0]));
			point.setLongitude(Double.parseDouble(parts[1]));
			return point;
		} catch (RuntimeException e) {
			return null;
		}
	}
}
