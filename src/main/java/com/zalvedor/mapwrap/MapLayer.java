/*
 * Sets out what MapWrapper needs from an overlay: MapWrapper draws overlays in the order they were
 * added and offers touches and taps to the topmost first.
 */
package com.zalvedor.mapwrap;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.mapquest.android.maps.GeoPoint;

/**
 * An overlay of a MapWrapper: drawn on every draw, offered taps and touches.
 */
public interface MapLayer {
	/**
	 * MapWrapper.onDraw calls this for every layer in list order and always passes false for
	 * shadow.
	 */
	void drawOverlay(Canvas canvas, MapWrapper mapView, boolean shadow);

	/**
	 * Offered a tap at the given position; true when the layer takes it.
	 */
	boolean hitTest(GeoPoint where, MapWrapper mapView);

	/**
	 * Offered every touch event before the map pans; true consumes it.
	 */
	boolean handleTouch(MotionEvent event, MapWrapper mapView);
}
