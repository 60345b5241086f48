/*
 * A map layer that follows a location provider and draws the latest fix as a dot inside an
 * accuracy circle. Updates arrive on the main looper through onLocationChanged, which stores the
 * fix and asks the map to redraw; drawOverlay then reads it. The enabled flag only hides the
 * drawing, while start and stop control the provider subscription, and started keeps start from
 * subscribing twice.
 */
package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapLayer;
import com.zalvedor.mapwrap.MapWrapper;

/**
 * Follows the best enabled location provider and draws the fix with its accuracy. It starts
 * following when made; stop() and start() pause and resume it.
 */
public class MyLocationOverlay implements MapLayer, LocationListener {
	final MapWrapper mapView;
	final LocationManager locationManager;
	boolean enabled = true;
	boolean started = false;
	/**
	 * Kept across stop, so a resumed layer shows the old fix until a new one arrives.
	 */
	Location fix;

	static final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static final Paint accuracyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		dotPaint.setColor(0xff1a53ff);
		accuracyPaint.setColor(0x301a53ff);
	}

	public MyLocationOverlay(MapWrapper mapView) {
		this.mapView = mapView;
		locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Following begins as soon as the layer is built.
		start();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		mapView.postInvalidate();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Asks the best enabled provider for updates, starting from its last known fix.
	 */
	public void start() {
		if (started)
			return;
		// The true argument limits the choice to enabled providers; with none enabled, started
		// stays false so a later start can try again.
		String provider = locationManager.getBestProvider(new Criteria(), true);
		if (provider == null)
			return;
		try {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null)
				fix = last;
			// 30000 ms and 50 m are the minimum time and distance between updates, and the
			// callbacks run on the main thread.
			locationManager.requestLocationUpdates(provider, 30000, 50, this, Looper.getMainLooper());
			started = true;
		} catch (SecurityException e) {
			// No location permission: nothing to follow.
		}
	}

	public void stop() {
		locationManager.removeUpdates(this);
		started = false;
	}

	/**
	 * The last fix, or null when there is none or the layer is off.
	 */
	public GeoPoint getLocation() {
		// Turning the layer off hides the fix even though updates keep arriving.
		if (!enabled || fix == null)
			return null;
		return new GeoPoint(fix.getLatitude(), fix.getLongitude());
	}

	@Override
	public void drawOverlay(Canvas canvas, MapWrapper mapView, boolean shadow) {
		GeoPoint where = getLocation();
		if (shadow || where == null)
			return;
		Point p = mapView.getProjection().toPixels(where, null);
		// Metres to pixels, from the distance between two pixels at the fix's latitude.
		GeoPoint next = mapView.getProjection().fromPixels(p.x + 1, p.y);
		float[] metresPerPixel = new float[1];
		Location.distanceBetween(where.getLatitude(), where.getLongitude(),
				next.getLatitude(), next.getLongitude(), metresPerPixel);
		// For example, 100 m accuracy at 20 m per pixel gives a 5 px radius; the > 0 check skips
		// the circle when the measured distance is zero, which would give an infinite radius.
		if (fix.hasAccuracy() && metresPerPixel[0] > 0)
			canvas.drawCircle(p.x, p.y, fix.getAccuracy() / metresPerPixel[0], accuracyPaint);
		float density = mapView.getResources().getDisplayMetrics().density;
		// The dot's radius is 6 density-independent pixels, which is 12 px at density 2.
		canvas.drawCircle(p.x, p.y, 6 * density, dotPaint);
	}

	@Override
	public boolean hitTest(GeoPoint where, MapWrapper mapView) {
		// Both this and handleTouch return false, so taps and touches pass through to the map.
		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, MapWrapper mapView) {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		fix = location;
		mapView.postInvalidate();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
