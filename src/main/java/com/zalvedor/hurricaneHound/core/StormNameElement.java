/*
 * Map element that draws a storm's name beside the first point of its track, offset at right
 * angles to the first segment. Points come from a space-separated "longitude,latitude" integer
 * string and the name from the "stormname" property. Without a name nothing is drawn.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapProjection;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StormNameElement extends MapElement {
	List /* <GeoPoint> */ points;
	final String name;

	StormNameElement(final String latlngString, final Map data, final KmlLayer mapLayer) {
		String[] parts = latlngString.split(" ");
		points = new ArrayList(parts.length);
		for (int i = 0; i < parts.length; i++) {
			String[] coords = parts[i].split(",");
			int latitude = Integer.parseInt(coords[1]);
			int longitude = Integer.parseInt(coords[0]);
			points.add(new GeoPoint(latitude, longitude));
		}

		// labelPaint is static and shared, so each construction reapplies the same settings, while
		// draw resets size and alignment each time.
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(Typeface.MONOSPACE);
		labelPaint.setFakeBoldText(true);
		labelPaint.setColor(0xffefe288);
		labelPaint.setStyle(Paint.Style.FILL);

		name = (String) data.get("stormname");
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (shadow) {
			return;
		}

		if (name == null) {
			return;
		}

		float density = mapView.getResources().getDisplayMetrics().density;

		// The single-point case places the text this far below the point, for example 40 px at
		// density 2.
		float offset = 20 * density;
		labelPaint.setTextSize(16 * density);

		Point p1 = new Point();
		Point p2 = new Point();
		MapProjection projection = mapView.getProjection();
		projection.toPixels((GeoPoint) points.get(0), p1);

		int count = points.size();
		if (count == 0) {
			return;
		} if (count == 1) {
			labelPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(name, p1.x, p1.y + offset, labelPaint);
		} else {
			projection.toPixels((GeoPoint) points.get(1), p2);

			int dx = p2.x - p1.x;
			int dy = p2.y - p1.y;
			double length = Math.sqrt(dx * dx + dy * dy);

			/*
			 * Scale the direction of the first segment to a length of
			 * 20 screen pixels.
			 */
			dx = (int) (dx * 20 / length);
			dy = (int) (dy * 20 / length);

			/* Choose a consistent side of the line for the text */
			labelPaint.setTextAlign(Paint.Align.LEFT);
			if (dy > 0) {
				dy = -dy;
				dx = -dx;
			}
			// Turning the step a quarter turn gives the perpendicular. A segment heading right (dx
			// 20, dy 0) puts the text 20 px below p1. Segments heading straight up or straight
			// down both end as dx 0, dy -20, which puts the text 20 px to the right.
			canvas.drawText(name, p1.x - dy, p1.y + dx, labelPaint);
		}
	}

	BoundingBox cachedBounds = null;
	@Override
	public BoundingBox getBoundingBox() {
		// Cached after first use, since the points list is not changed after construction.
		if (cachedBounds != null) return cachedBounds;
		return cachedBounds = BoundingBox.calculateBoundingBoxGeoPoint(points);
	}

	static final Paint labelPaint = new Paint();
}
