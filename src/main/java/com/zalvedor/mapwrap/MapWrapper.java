/*
 * Keeps the map's centre, zoom, satellite flag and overlay list in package fields, and
 * MercatorProjection reads them on every call, so each projection reflects the current view. A
 * touch event goes first to each overlay's handleTouch. If no overlay takes it, the event drives
 * drag tracking that calls panBy, or, on a release without a drag, it reaches tap, which turns the
 * pixel into a GeoPoint for each overlay's hitTest. Every state change ends in invalidate, and
 * onDraw repaints the background and then the overlays. zoomToSpan needs a laid-out size; if it is
 * called earlier, it keeps the spans until onSizeChanged.
 */
package com.zalvedor.mapwrap;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map view: a Web Mercator view of its centre and zoom with overlays drawn in the order they
 * were added over a plain background (no base-map tiles). A tap goes to the overlays, topmost
 * first, until one takes it; a drag pans.
 */
public class MapWrapper extends FrameLayout {
	/**
	 * setZoom clamps to this range, and zoomToSpan searches downward from MAX_ZOOM and stops at
	 * MIN_ZOOM.
	 */
	static final int MIN_ZOOM = 2;
	static final int MAX_ZOOM = 18;
	static final int MAP_BACKGROUND = 0xffb5d0e8;
	static final int SATELLITE_BACKGROUND = 0xff1c2b3a;

	/**
	 * The starting view. MercatorProjection reads these fields directly, so it does not go through
	 * the getters.
	 */
	double centerLat = 25.0;
	double centerLon = -70.0;
	int zoom = 4;
	boolean satellite;

	/**
	 * The projection holds this view and reads its fields and size on each call, so it never needs
	 * refreshing after a pan or zoom.
	 */
	final MercatorProjection projection = new MercatorProjection(this);
	final List<MapLayer> overlays = new ArrayList<MapLayer>();
	/**
	 * Only layers added with a name go here; every layer, named or not, is also in overlays, which
	 * alone decides draw and tap order.
	 */
	final Map<String, MapLayer> namedOverlays = new HashMap<String, MapLayer>();
	ZoomControls zoomControls;
	/**
	 * Spans given to zoomToSpan before layout; onSizeChanged applies them and clears them.
	 */
	int[] pendingSpan;

	/**
	 * How far, in pixels, a finger must move from its down point before moves pan; a release
	 * within this distance counts as a tap.
	 */
	final int touchSlop;
	float downX, downY, lastX, lastY;
	boolean dragging;

	public MapWrapper(Context context) {
		super(context);
		// A FrameLayout skips onDraw unless this flag is cleared, so without this call neither the
		// background nor the overlays would be painted.
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapProjection getProjection() {
		return projection;
	}

	/**
	 * The visible area, written into box (or a new box when box is null). Across 180 degrees
	 * ul's longitude is greater than lr's.
	 */
	public BoundingBox getBoundingBox(BoundingBox box) {
		if (box == null)
			box = new BoundingBox();
		// fromPixels wraps longitude into -180..180 and clamps latitude at the Mercator edge, so
		// corners outside the world still give valid points.
		box.ul = projection.fromPixels(0, 0);
		box.lr = projection.fromPixels(getWidth(), getHeight());
		return box;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getCenter() {
		return new GeoPoint(centerLat, centerLon);
	}

	public void setCenter(GeoPoint center) {
		// Clamping keeps the centre inside the square Mercator world; the longitude is stored as
		// given.
		centerLat = Math.max(-MercatorProjection.MAX_LATITUDE,
				Math.min(MercatorProjection.MAX_LATITUDE, center.getLatitude()));
		centerLon = center.getLongitude();
		invalidate();
	}

	public void setZoom(int zoomLevel) {
		// For example, 20 becomes 18 and 0 becomes 2.
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
	}

	/**
	 * Picks the highest zoom at which the spans (E6 degrees) fit the view. Before the view has a
	 * size the spans wait for it.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		// getWidth and getHeight are 0 until the view is laid out; the loop below would then find
		// no zoom that fits and fall to MIN_ZOOM.
		if (getWidth() == 0 || getHeight() == 0) {
			pendingSpan = new int[] {latSpanE6, lonSpanE6};
			return;
		}
		int z = MAX_ZOOM;
		while (z > MIN_ZOOM) {
			double size = MercatorProjection.worldSize(z);
			// At zoom 4 the world is 2048 px, so a 90E6 longitude span needs 512 px; in a 480 px
			// wide view the loop drops to zoom 3, where the span needs 256 px. If nothing fits,
			// the loop ends at MIN_ZOOM.
			if (lonSpanE6 / 360E6 * size <= getWidth() && latSpanE6 / 360E6 * size <= getHeight())
				break;
			z--;
		}
		setZoom(z);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// pendingSpan is cleared before the call, and the call now sees a size, so it cannot store
		// the spans again.
		if (pendingSpan != null && w > 0 && h > 0) {
			int[] span = pendingSpan;
			pendingSpan = null;
			zoomToSpan(span[0], span[1]);
		}
	}

	public void setBuiltInZoomControls(boolean on) {
		// The controls are created once; later calls only show or hide them, and a false before
		// any creation does nothing.
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			// Each button moves the zoom by one step, and setZoom clamps the result at the range
			// ends.
			zoomControls.setOnZoomInClickListener(new ZoomClickListener(this, 1));
			zoomControls.setOnZoomOutClickListener(new ZoomClickListener(this, -1));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null)
			zoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/**
	 * Satellite mode has no imagery here; it switches to a dark background.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void addOverlay(MapLayer layer) {
		overlays.add(layer);
		invalidate();
	}

	/**
	 * An overlay added under a name already in use takes the old one's place.
	 */
	public void addOverlay(MapLayer layer, String name) {
		// Replacing at the old layer's index keeps the name's place in draw and tap order; if the
		// old layer is missing from the list, the new one is appended.
		MapLayer old = namedOverlays.put(name, layer);
		int index = overlays.indexOf(old);
		if (old != null && index >= 0)
			overlays.set(index, layer);
		else
			overlays.add(layer);
		invalidate();
	}

	public MapLayer findOverlay(String name) {
		return namedOverlays.get(name);
	}

	/**
	 * Called from a loader thread when a weather tile arrives.
	 */
	public void onTileLoaded() {
		// postInvalidate may be called off the UI thread, where invalidate may not.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is painted first, so later layers draw over earlier ones.
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : MAP_BACKGROUND);
		for (int i = 0; i < overlays.size(); i++)
			overlays.get(i).drawOverlay(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is offered, topmost layer first; a layer that returns true ends handling, so
		// that event neither pans nor counts toward a tap.
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).handleTouch(event, this))
				return true;
		}
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		// A new gesture starts out as a possible tap.
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// a second finger doesn't pan; zoom is on the zoom buttons
			if (event.getPointerCount() > 1)
				break;
			// With a slop of 16 px, a 10 px move still leaves a tap possible, while a 20 px move
			// starts a drag for the rest of the gesture.
			if (!dragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop))
				dragging = true;
			if (dragging) {
				// The map is panned by the previous position minus the current one: a finger
				// moving 30 px right gives dx = -30, the centre moves west and the map follows the
				// finger.
				panBy(lastX - x, lastY - y);
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// the finger that stays is followed from where it is now
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			break;
		case MotionEvent.ACTION_UP:
			// A release after a drag is not a tap.
			if (!dragging)
				tap((int) x, (int) y);
			dragging = false;
			break;
		default:
			break;
		}
		// The view returns true even when it does nothing with the event, so it keeps receiving
		// the rest of the gesture.
		return true;
	}

	void panBy(float dx, float dy) {
		// Pixel deltas become fractions of the world: at zoom 4 (2048 px), dx = 512 adds 0.25 to
		// unit x, which is 90 degrees of longitude. toLongitude wraps the result, and toLatitude
		// clamps it at the poles.
		double size = MercatorProjection.worldSize(zoom);
		centerLon = MercatorProjection.toLongitude(MercatorProjection.toUnitX(centerLon) + dx / size);
		centerLat = MercatorProjection.toLatitude(MercatorProjection.toUnitY(centerLat) + dy / size);
		invalidate();
	}

	/**
	 * Offers the tapped position to the overlays, topmost first, until one takes it.
	 */
	boolean tap(int x, int y) {
		// The pixel is converted once, and every overlay tests the same GeoPoint.
		GeoPoint where = projection.fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).hitTest(where, this)) {
				// The view redraws so that state the layer changed on taking the tap shows.
				invalidate();
				return true;
			}
		}
		return false;
	}

	static class ZoomClickListener implements View.OnClickListener {
		final MapWrapper map;
		final int step;

		ZoomClickListener(MapWrapper map, int step) {
			this.map = map;
			this.step = step;
		}

		@Override
		public void onClick(View v) {
			// This reads the field directly; setZoom clamps, so pressing past either end does
			// nothing.
			map.setZoom(map.zoom + step);
		}
	}
}
