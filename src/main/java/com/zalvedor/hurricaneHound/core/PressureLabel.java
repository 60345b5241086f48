/*
 * One parsed high or low: its pressure in millibars and its map location.
 */
package com.zalvedor.hurricaneHound.core;

import com.mapquest.android.maps.GeoPoint;

class PressureLabel {
	public int pressure;
	public GeoPoint location;

}
