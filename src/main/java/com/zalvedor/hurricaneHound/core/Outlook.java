/*
 * Parses the outlook JSON once, in the constructor, into parallel lists of outlines and colour
 * ids, then fills each outline on every draw. A JSON error stops parsing and keeps the areas read
 * so far. The bounds are computed on first request and cached.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tropical weather outlook from gtwo.json: each area's outline filled in the colour of its
 * chance of formation. With basin "AL" or "EP" only that basin's areas are kept.
 */
public class Outlook extends MapElement {
	final List /* <List<GeoPoint>> */ outlines = new ArrayList();
	/**
	 * Shares its index with outlines: colours.get(i) belongs to outlines.get(i).
	 */
	final List /* <Integer> colour ids */ colours = new ArrayList();
	BoundingBox bounds = null;

	static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Outlook(String basin, byte[] gtwoJson) {
		try {
			JSONArray areas = new JSONObject(new String(gtwoJson, "UTF-8")).getJSONArray("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject area = areas.getJSONObject(i);
				// Any other basin, null included, keeps every area; "EP" keeps only areas whose
				// "basin" is "EP".
				if (("AL".equals(basin) || "EP".equals(basin)) && !basin.equals(area.optString("basin")))
					continue;
				String chance = area.getString("chance");
				// Any chance other than "high" or "medium", misspellings included, is drawn as
				// low.
				int colour = "high".equals(chance) ? ColorResourceIds.highprob
						: "medium".equals(chance) ? ColorResourceIds.medprob : ColorResourceIds.lowprob;
				List outline = new ArrayList();
				// The outline is space-separated pairs of integers, and the second number of each
				// pair becomes the latitude: "-80,25 -79,26" gives two points with latitudes 25
				// and 26.
				for (String pair : area.getString("outline").trim().split(" +")) {
					String[] coords = pair.split(",");
					outline.add(new GeoPoint(Integer.parseInt(coords[1]), Integer.parseInt(coords[0])));
				}
				outlines.add(outline);
				colours.add(colour);
			}
		} catch (JSONException | UnsupportedEncodingException e) {
			Log.e("Outlook", e.toString());
		}
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (shadow)
			return;
		// fillPaint is shared by all instances, so its style and colour are set again on each
		// draw.
		fillPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < outlines.size(); i++) {
			fillPaint.setColor(mapView.getResources().getColor((Integer) colours.get(i)));
			drawPolygon((List) outlines.get(i), fillPaint, canvas, mapView.getProjection());
		}
	}

	@Override
	public BoundingBox getBoundingBox() {
		// Caching holds because outlines change only in the constructor.
		if (bounds != null)
			return bounds;
		List all = new ArrayList();
		for (int i = 0; i < outlines.size(); i++)
			all.addAll((List) outlines.get(i));
		return bounds = BoundingBox.calculateBoundingBoxGeoPoint(all);
	}
}
