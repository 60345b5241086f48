/*
 * An axis-aligned latitude / longitude box used for the mall test in trackZone.
 */
package com.almeren.client.android;

/**
 * A mall's bounding box from two opposite corners, each (latitude, longitude).
 */
class MallBounds {
	final double lat1;
	final double lon1;
	final double lat2;
	final double lon2;

	MallBounds(double lat1, double lon1, double lat2, double lon2) {
		this.lat1 = lat1;
		this.lon1 = lon1;
		this.lat2 = lat2;
		this.lon2 = lon2;
	}

	/**
	 * Edges count as inside, and min/max let the corners come in any order: (10, 20) and (11, 19)
	 * cover longitudes 19 to 20.
	 */
	boolean contains(double lat, double lon) {
		return lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
				&& lon >= Math.min(lon1, lon2) && lon <= Math.max(lon1, lon2);
	}
}
