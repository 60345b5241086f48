package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapLayer;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StormOverlay implements MapLayer {

	public boolean enabled;

	public View storminfoView = null;

	BoundingBox cachedBounds = null;
	GeoPoint cachedFix = null;

	// List of MapElement objects loaded via XML DL
	public List elements;

	/**
	 * The parent of mapView must contain the storminfo view, and the box starts out hidden.
	 */
	public StormOverlay(List elements, MapWrapper mapView) {
		if (elements == null)
			elements = new ArrayList();
		this.elements = elements;
		// We do start out enabled.
		enabled = true;
		storminfoView = ((View) mapView.getParent())
				.findViewById(ViewIds.storminfo);
		// We want the size and scroll state of the storm box to persist across
		// rotations, so we tell Android to save their states.
		storminfoView.setSaveEnabled(true);
		storminfoView.setVisibility(View.GONE);
		storminfoView.bringToFront();
	}

	@Override
	public boolean hitTest(final GeoPoint where, final MapWrapper mapView) {
		if (elements == null || !enabled)
			return false;

		// The first element that accepts the hit handles it.
		for (Iterator i = elements.iterator(); i.hasNext();) {
			MapElement e = (MapElement) i.next();
			if (e.hitTest(where, mapView)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean handleTouch(final MotionEvent e, final MapWrapper m) {
		/* We do not handle touch events here, so ignore them. */
		return false;
	}

	// Compute the bounding box in GeoPoint coordinates necessary to
	// contains all the weather elements in this overlay.
	public BoundingBox computeBounds(GeoPoint locationFix) {
		// The cache is filled on the first non-null result and kept for the same location fix;
		// StormListUpdater clears it with new elements.
		if (elements == null)
			return null;

		// Use the cached bounds if available, otherwise compute.
		if (cachedBounds != null && locationFix == cachedFix) {
			return cachedBounds;
		} else {
			cachedFix = locationFix;
			List pts = new ArrayList(elements.size() * 2);
			// Collect the corners of every element's bounds
			for (Iterator i = elements.iterator(); i.hasNext();) {
				MapElement e = (MapElement) i.next();
				BoundingBox currentBounds = e.getBoundingBox();
				if (currentBounds != null) {
					pts.add(currentBounds.lr);
					pts.add(currentBounds.ul);
				}
			}
			// With no element bounds the result is null; a location fix alone never produces
			// bounds.
			if (pts.size() > 0) {
				if (locationFix != null)
					pts.add(locationFix);
				cachedBounds = BoundingBox.calculateBoundingBoxGeoPoint(pts);
			} else {
				cachedBounds = null;
			}
			return cachedBounds;
		}
	}

	/*
	 * Zoom the map view to fit our storm layer, including the location fix
	 * if one is available.
	 */
	public void zoomToFit(final MapWrapper mapView,
			MyLocationOverlay locationOverlay) {
		GeoPoint locationFix = null;
		if (locationOverlay != null) {
			if (locationOverlay.isEnabled())
				locationFix = locationOverlay.getLocation();
		}
		BoundingBox bounds = computeBounds(locationFix);
		if (bounds != null) {
			GeoPoint lr = bounds.lr;
			GeoPoint ul = bounds.ul;
			// Spans are in E6 units, and ul is the north-west corner, so both spans are positive
			// for a normal box.
			int dheight = ul.getLatitudeE6() - lr.getLatitudeE6();
			int dwidth = lr.getLongitudeE6() - ul.getLongitudeE6();
			GeoPoint center = bounds.getCenter();
			// Spans of 1000 E6 or less are left alone, so a single storm point with no location
			// fix gives a 0 by 0 box and no zoom.
			if (dheight > 1000 || dwidth > 1000) {
				mapView.zoomToSpan(dheight, dwidth);
				mapView.setCenter(center);
			}
		}
	}

	// Draw the weather overlay.
	@Override
	public void drawOverlay(Canvas c, MapWrapper mapView, boolean shadow) {
		if (shadow || elements == null || !enabled)
			return;

		// Only show "No storms" window if there are no tropical systems
		// listed in the KML.
		View noStorms = ((View) mapView.getParent())
				.findViewById(ViewIds.noStorms);
		int kmlCount = 0;
		for (Iterator i = elements.iterator(); i.hasNext();) {
			MapElement e = (MapElement) i.next();
			if (e instanceof KmlLayer)
				kmlCount++;
		}
		// Other element types do not count, so they can be drawn while the "No storms" box is
		// showing.
		if (kmlCount == 0) {
			noStorms.bringToFront();
			noStorms.setVisibility(View.VISIBLE);
		} else
			noStorms.setVisibility(View.GONE);

		for (Iterator i = elements.iterator(); i.hasNext();) {
			MapElement e = (MapElement) i.next();
			e.draw(c, mapView, shadow);
		}
	}

	/*
	 * Check to see if the storm info box is being shown.
	 */
	public boolean isVisible() {
		// This assumes the constructor found the view; there is no null check here.
		return (storminfoView.getVisibility() == View.VISIBLE);
	}

	/*
	 * Hide the storm info box and reset the "hit" flags on any weather
	 * elements.
	 */
	public void hide() {
		// Resetting clears each element's infoShown; otherwise its next draw would reopen the box.
		if (storminfoView != null) {
			storminfoView.setVisibility(View.GONE);

			// Clear the information-printed flag so it prints next time around.
			for (Iterator i = elements.iterator(); i.hasNext();) {
				MapElement e = (MapElement) i.next();
				e.reset();
			}
		}
	}
}
