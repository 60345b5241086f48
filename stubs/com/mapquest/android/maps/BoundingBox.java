package com.mapquest.android.maps;

import java.util.List;

/**
 * Stands in for MapQuest's BoundingBox: ul is the north-west corner, lr the south-east one.
 */
public class BoundingBox {
	public GeoPoint ul;
	public GeoPoint lr;

	public BoundingBox() {
	}

	public BoundingBox(GeoPoint ul, GeoPoint lr) {
		this.ul = ul;
		this.lr = lr;
	}

	/**
	 * The smallest box holding every point of the list; null for an empty list.
	 */
	public static BoundingBox calculateBoundingBoxGeoPoint(List points) {
		if (points == null || points.isEmpty())
			return null;
		int north = Integer.MIN_VALUE, south = Integer.MAX_VALUE;
		int west = Integer.MAX_VALUE, east = Integer.MIN_VALUE;
		for (Object o : points) {
			GeoPoint p = (GeoPoint) o;
			north = Math.max(north, p.getLatitudeE6());
			south = Math.min(south, p.getLatitudeE6());
			west = Math.min(west, p.getLongitudeE6());
			east = Math.max(east, p.getLongitudeE6());
		}
		return new BoundingBox(new GeoPoint(north, west), new GeoPoint(south, east));
	}

	/**
	 * True when the two boxes overlap or touch; a missing box overlaps nothing.
	 */
	public static boolean intersect(BoundingBox a, BoundingBox b) {
		if (a == null || b == null)
			return false;
		return a.ul.getLongitudeE6() <= b.lr.getLongitudeE6()
				&& b.ul.getLongitudeE6() <= a.lr.getLongitudeE6()
				&& a.lr.getLatitudeE6() <= b.ul.getLatitudeE6()
				&& b.lr.getLatitudeE6() <= a.ul.getLatitudeE6();
	}

	public GeoPoint getCenter() {
		return new GeoPoint((ul.getLatitudeE6() + lr.getLatitudeE6()) / 2,
				(ul.getLongitudeE6() + lr.getLongitudeE6()) / 2);
	}
}
