/*
 * Map layer that draws weather fronts, troughs and high/low pressure letters parsed from a text
 * bulletin, and names the feature under a tap in a toast. The constructor queues a FrontsLoader on
 * the shared executor, which fetches and tokenizes the bulletin off the UI thread and fills the
 * seven lists. Setting loaded then publishes those lists, and drawOverlay and hitTest do nothing
 * until it is true. Paint, dash effects and label metrics are set up in the constructor and scaled
 * by screen density.
 */
package com.zalvedor.hurricaneHound.core;

import static com.zalvedor.hurricaneHound.core.MapElement.drawPolylines;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.Toast;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapLayer;
import com.zalvedor.mapwrap.MapProjection;
import com.zalvedor.mapwrap.MapWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrontsLayer implements MapLayer {
	/**
	 * Each front and trough list holds one List of GeoPoints per line. The highs and lows lists
	 * hold PressureLabel objects.
	 */
	List coldFronts = new ArrayList();
	List warmFronts = new ArrayList();
	List occludedFronts = new ArrayList();
	List stationaryFronts = new ArrayList();
	List troughs = new ArrayList();
	List highs = new ArrayList();
	List lows = new ArrayList();

	/**
	 * Volatile so the UI thread sees the lists the loader thread filled once this turns true. It
	 * is written only after parsing finishes.
	 */
	public volatile boolean loaded = false;
	public boolean hidden = false;

	FrontsLayer(Context context, MapWrapper mapView) {
		loaded = false;
		// The lists already exist from the field initializers, and loadFronts touches only them
		// and loaded, so the task may start before the fields below are assigned.
		HurricaneHoundApplication.executor.submit(new FrontsLoader(this, mapView));

		paint.setStrokeWidth(3);
		density = context.getResources().getDisplayMetrics().density;
		labelTextSize = 30 * density;
		dashLength = 15 * density;
		paint.setTextSize(labelTextSize);

		Rect bounds = new Rect();
		paint.getTextBounds("H", 0, 1, bounds);
		// Half the glyph height is added to the baseline y so the letter sits vertically centered
		// on its point. Horizontal centering comes from Align.CENTER.
		highHalfHeight = (bounds.bottom - bounds.top) / 2;

		paint.getTextBounds("L", 0, 1, bounds);
		lowHalfHeight = (bounds.bottom - bounds.top) / 2;

		paint.setTextAlign(Paint.Align.CENTER);

		dashEffect = new DashPathEffect(new float[] {dashLength, dashLength}, 0);
		// Uses the same pattern with its phase shifted by one dash length, so its dashes fall in
		// the gaps of dashEffect.
		offsetDashEffect = new DashPathEffect(new float[] {dashLength, dashLength}, dashLength);
	}

	@Override
	public void drawOverlay(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (shadow || !loaded || hidden) return;

		MapProjection projection = mapView.getProjection();

		paint.setColor(0xff0000ff);
		paint.setStyle(Paint.Style.STROKE);
		drawPolylines(coldFronts, paint, canvas, projection);

		paint.setColor(0xffff0000);
		drawPolylines(warmFronts, paint, canvas, projection);

		// Stationary fronts are drawn twice, red with dashEffect and then blue with
		// offsetDashEffect, which gives alternating red and blue dashes. The effect is cleared
		// afterwards so later lines stay solid.
		paint.setPathEffect(dashEffect);
		drawPolylines(stationaryFronts, paint, canvas, projection);
		paint.setColor(0xff0000ff);

		paint.setPathEffect(offsetDashEffect);
		drawPolylines(stationaryFronts, paint, canvas, projection);
		paint.setPathEffect(null);

		paint.setColor(0xffffffff);
		drawPolylines(troughs, paint, canvas, projection);

		paint.setColor(0xffff00ff);
		drawPolylines(occludedFronts, paint, canvas, projection);

		paint.setColor(0xff0000ff);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		Point p = new Point();
		for (Iterator iter = highs.iterator(); iter.hasNext();) {
			PressureLabel label = (PressureLabel) iter.next();
			projection.toPixels(label.location, p);
			canvas.drawText("H", p.x, p.y + highHalfHeight, paint);
		}

		paint.setColor(0xffff0000);
		for (Iterator iter = lows.iterator(); iter.hasNext();) {
			PressureLabel label = (PressureLabel) iter.next();
			projection.toPixels(label.location, p);
			canvas.drawText("L", p.x, p.y + lowHalfHeight, paint);
		}
	}

	@Override
	public boolean hitTest(GeoPoint tap, MapWrapper mapView) {
		// Features are tested in a fixed order: highs, lows, cold, warm, trough, stationary,
		// occluded. The first match shows its toast and consumes the tap.
		if (!loaded) return false;
		MapProjection projection = mapView.getProjection();

		for (Iterator iter = highs.iterator(); iter.hasNext();) {
			PressureLabel label = (PressureLabel) iter.next();
			if (GeometryUtils.isNear(tap, label.location, projection)) {
				Toast.makeText(mapView.getContext(), "High - " + label.pressure + "mb", Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		for (Iterator iter = lows.iterator(); iter.hasNext();) {
			PressureLabel label = (PressureLabel) iter.next();
			if (GeometryUtils.isNear(tap, label.location, projection)) {
				Toast.makeText(mapView.getContext(), "Low - " + label.pressure + "mb", Toast.LENGTH_SHORT).show();
				return true;
			}
		}

		if (GeometryUtils.isNearAnyPath(tap, coldFronts, projection)) {
			Toast.makeText(mapView.getContext(), "Cold Front", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (GeometryUtils.isNearAnyPath(tap, warmFronts, projection)) {
			Toast.makeText(mapView.getContext(), "Warm Front", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (GeometryUtils.isNearAnyPath(tap, troughs, projection)) {
			Toast.makeText(mapView.getContext(), "Trough", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (GeometryUtils.isNearAnyPath(tap, stationaryFronts, projection)) {
			Toast.makeText(mapView.getContext(), "Stationary Front", Toast.LENGTH_SHORT).show();
			return true;
		}

		if (GeometryUtils.isNearAnyPath(tap, occludedFronts, projection)) {
			Toast.makeText(mapView.getContext(), "Occluded Front", Toast.LENGTH_SHORT).show();
			return true;
		}

		return false;
	}

	@Override
	public boolean handleTouch(MotionEvent event, MapWrapper mapView) {
		return false;
	}

	void loadFronts(MapWrapper mapView) {
		try {
			BufferedReader reader = WebCache.openReader("http://www.wpc.ncep.noaa.gov/discussions/codsus_hr");
			StreamTokenizer tokenizer = new StreamTokenizer(reader);
			tokenizer.nextToken();

			// Unknown words and non-word tokens advance one token. The keyword branches don't,
			// because parsePoints and parseLabels stop on the first non-number token and leave it
			// current for the next pass.
			while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
				if (tokenizer.ttype != StreamTokenizer.TT_WORD) {
					tokenizer.nextToken();
					continue;
				}

				String word = tokenizer.sval;
				if (word.equals("COLD")) {
					coldFronts.add(parsePoints(tokenizer));
				} else if (word.equals("WARM")) {
					warmFronts.add(parsePoints(tokenizer));
				} else if (word.equals("STNRY")) {
					stationaryFronts.add(parsePoints(tokenizer));
				} else if (word.equals("OCFNT")) {
					occludedFronts.add(parsePoints(tokenizer));
				} else if (word.equals("TROF")) {
					troughs.add(parsePoints(tokenizer));
				} else if (word.equals("LOWS")) {
					parseLabels(lows, tokenizer);
				} else if (word.equals("HIGHS")) {
					parseLabels(highs, tokenizer);
				} else {
					tokenizer.nextToken();
				}
			}

			loaded = true;
			mapView.postInvalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static List parsePoints(StreamTokenizer tokenizer) throws IOException {
		List points = new ArrayList();
		while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
			// The cast binds before the division, so token 3520845 gives lat 352 and lon -845,
			// stored as GeoPoint(35200000, -84500000).
			int lat = (int) tokenizer.nval / 10000;
			int lon = -((int) tokenizer.nval % 10000);

			points.add(new GeoPoint(lat * 100000, lon * 100000));
		}

		return points;
	}

	private static void parseLabels(List destList, StreamTokenizer tokenizer) throws IOException {
		// Each label is a pressure token followed by a location token in the packed form
		// parsePoints uses. For example, "1012 3520845" gives 1012 mb at lat 352, lon -845 before
		// scaling.
		while (tokenizer.nextToken() == StreamTokenizer.TT_NUMBER) {
			PressureLabel label = new PressureLabel();
			label.pressure = (int) tokenizer.nval;
			tokenizer.nextToken();

			int lat = (int) tokenizer.nval / 10000;
			int lon = -((int) tokenizer.nval % 10000);
			label.location = new GeoPoint(lat * 100000, lon * 100000);

			destList.add(label);
		}
	}

	/**
	 * Shared by every FrontsLayer, and drawOverlay switches its color, style and path effect
	 * between feature types.
	 */
	static final Paint paint = new Paint();

	final float density;
	final float labelTextSize;
	final float dashLength;
	final float highHalfHeight, lowHalfHeight;
	final DashPathEffect dashEffect, offsetDashEffect;
}
