/*
 * Map element that fills a translucent polygon through a list of points and skips the draw when
 * its cached bounds miss the visible map area. The points come from a space-separated string of
 * "longitude,latitude" integer pairs.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErrorConeElement extends MapElement {
	/**
	 * Filled once in the constructor in input order, which is the order the polygon's vertices are
	 * drawn in.
	 */
	final List /* <GeoPoint> */ points;

	public ErrorConeElement(final String latlngString, final Map props) {
		String[] parts = latlngString.split(" ");
		points = new ArrayList(parts.length);
		fillPaint.setAlpha(90);
		fillPaint.setStrokeWidth(2);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		for (int i = 0; i < parts.length; i++) {
			// Each pair lists longitude first, so "-80000000,25000000" becomes GeoPoint(25000000,
			// -80000000). A value that isn't an integer throws NumberFormatException.
			String[] coords = parts[i].split(",");
			int latitude = Integer.parseInt(coords[1]);
			int longitude = Integer.parseInt(coords[0]);
			points.add(new GeoPoint(latitude, longitude));
		}
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (shadow || points == null) {
			return;
		}

		/*
		 * Skip this element if it is not within the current viewport.  When
		 * the viewport crosses 180 deg longitude, its western edge is moved
		 * to -179.9 before the test.
		 */
		BoundingBox vp = mapView.getBoundingBox(null);
		if (vp.ul.getLongitudeE6() > vp.lr.getLongitudeE6()) {
			vp.ul = new GeoPoint(vp.ul.getLatitude(), -179.9);
		}
		if (!BoundingBox.intersect(vp, getBoundingBox())) return;

		fillPaint.setColor(mapView.getResources().getColor(ColorResourceIds.errorcone));

		drawPolygon(points, fillPaint, canvas, mapView.getProjection());
	}

	/**
	 * Computed on the first getBoundingBox call and reused after that, since the points never
	 * change once built.
	 */
	BoundingBox bounds = null;
	@Override
	public BoundingBox getBoundingBox() {
		if (bounds != null) return bounds;
		return bounds = BoundingBox.calculateBoundingBoxGeoPoint(points);
	}

	/**
	 * Shared by all cones, so draw sets its color again on every call.
	 */
	static final Paint fillPaint = new Paint();
}
