/*
 * Converts between GeoPoints and view pixels, going through unit coordinates from 0 to 1 across
 * the world. toPixels and fromPixels measure from the map's centre to the middle of the view, at
 * the world size for the current zoom; MapWrapper.panBy uses the same static conversions to move
 * the centre.
 */
package com.zalvedor.mapwrap;

import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;

/**
 * Spherical Web Mercator for a MapWrapper's centre, zoom and size. At zoom z the world is
 * 256 * 2^(z - 1) pixels wide, the zoom numbering TileOverlay's tiles follow.
 */
class MercatorProjection extends MapProjection {
	/**
	 * The latitude at which unit y reaches 0 or 1, so the world is square; latitudes beyond it are
	 * clamped.
	 */
	static final double MAX_LATITUDE = 85.05112878;

	final MapWrapper map;

	MercatorProjection(MapWrapper map) {
		this.map = map;
	}

	static double worldSize(int zoom) {
		// Zoom 1 gives 256 px and zoom 4 gives 2048 px.
		return 256.0 * Math.pow(2, zoom - 1);
	}

	/** x from 0 to 1 across the world, from -180 eastwards. */
	static double toUnitX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** y from 0 at the north edge to 1 at the south edge. */
	static double toUnitY(double latitude) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
		// Latitude 0 gives log(0 + 1) = 0, so y = 0.5, the middle of the world.
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
	}

	static double toLongitude(double unitX) {
		double lon = unitX * 360.0 - 180.0;
		// The double modulo also handles negative values: 190 becomes -170, and -190 becomes 170.
		lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		return lon;
	}

	static double toLatitude(double unitY) {
		// Clamping stops pans past the top or bottom of the world at the poles.
		unitY = Math.max(0, Math.min(1, unitY));
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * unitY))));
	}

	@Override
	public Point toPixels(GeoPoint geoPoint, Point point) {
		if (point == null)
			point = new Point();
		double size = worldSize(map.zoom);
		double dx = (toUnitX(geoPoint.getLongitude()) - toUnitX(map.centerLon)) * size;
		// Take the copy of the point nearest the centre, so views across 180 degrees work.
		if (dx > size / 2)
			dx -= size;
		else if (dx < -size / 2)
			dx += size;
		double dy = (toUnitY(geoPoint.getLatitude()) - toUnitY(map.centerLat)) * size;
		// The map centre falls on the middle of the view, and points are offset from there.
		point.x = (int) Math.round(map.getWidth() / 2.0 + dx);
		point.y = (int) Math.round(map.getHeight() / 2.0 + dy);
		return point;
	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize(map.zoom);
		double ux = toUnitX(map.centerLon) + (x - map.getWidth() / 2.0) / size;
		double uy = toUnitY(map.centerLat) + (y - map.getHeight() / 2.0) / size;
		return new GeoPoint(toLatitude(uy), toLongitude(ux));
	}
}
