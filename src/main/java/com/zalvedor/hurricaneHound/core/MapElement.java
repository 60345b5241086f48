/*
 * Base for weather items: subclasses draw themselves and report bounds, and may override hitTest
 * and reset, whose defaults take no taps and hold no state. The static helpers project lists of
 * GeoPoints to pixels and stroke or fill each list as one Path.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapProjection;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.Iterator;
import java.util.List;

/**
 * One weather item drawn by StormOverlay, with the path drawing its kinds share.
 */
public abstract class MapElement {
	public abstract void draw(Canvas canvas, MapWrapper mapView, boolean shadow);

	public abstract BoundingBox getBoundingBox();

	/**
	 * True when the element takes a tap at this position.
	 */
	public boolean hitTest(GeoPoint where, MapWrapper mapView) {
		return false;
	}

	/**
	 * Clears any shown state, such as an open information box.
	 */
	public void reset() {
	}

	/**
	 * Draws each list of GeoPoints as an open line.
	 */
	static void drawPolylines(List segments, Paint paint, Canvas canvas, MapProjection projection) {
		// Each item must itself be a List of GeoPoints, or the casts throw.
		for (Iterator i = segments.iterator(); i.hasNext();)
			drawPolylineMaybeClosed((List) i.next(), paint, canvas, projection, false);
	}

	/**
	 * Draws the GeoPoints as a closed outline, filled when the paint fills.
	 */
	static void drawPolygon(List points, Paint paint, Canvas canvas, MapProjection projection) {
		drawPolylineMaybeClosed(points, paint, canvas, projection, true);
	}

	static void drawPolylineMaybeClosed(List points, Paint paint, Canvas canvas,
			MapProjection projection, boolean closed) {
		// An empty list draws nothing.
		if (points.isEmpty())
			return;
		Path path = new Path();
		// One Point is reused, and toPixels fills it for each GeoPoint in turn.
		Point p = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels((GeoPoint) points.get(i), p);
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		// Closing adds the edge from the last point back to the first.
		if (closed)
			path.close();
		canvas.drawPath(path, paint);
	}
}
