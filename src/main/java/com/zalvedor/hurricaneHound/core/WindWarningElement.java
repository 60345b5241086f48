/*
 * Map element that draws a coastal watch or warning as an open polyline styled by its type, and
 * names that type in a toast when tapped. The type comes from the "tcww" property, and the points
 * from a space-separated "longitude,latitude" integer string.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Toast;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WindWarningElement extends MapElement {
	List /* <GeoPoint> */ points;
	final WarningType type;

	WindWarningElement(String latlngString, Map data,
			KmlLayer mapLayer) {

		String[] parts = latlngString.split(" ");
		points = new ArrayList(parts.length);
		for (int i = 0; i < parts.length; i++) {
			String[] coords = parts[i].split(",");
			int latitude = Integer.parseInt(coords[1]);
			int longitude = Integer.parseInt(coords[0]);
			points.add(new GeoPoint(latitude, longitude));
		}

		// A missing or unrecognized value maps to UNKNOWN rather than failing.
		final String warningName = (String) data.get("tcww");
		if ("TWR".equals(warningName)) {
			type = WarningType.TWR;
		} else if ("TWA".equals(warningName)) {
			type = WarningType.TWA;
		} else if ("HWR".equals(warningName)) {
			type = WarningType.HWR;
		} else if ("HWA".equals(warningName)) {
			type = WarningType.HWA;
		} else {
			type = WarningType.UNKNOWN;
		}
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (shadow) {
			return;
		}

		// The paint is a lazily created static shared by all warnings, so each draw sets width and
		// color for its own type. UNKNOWN sets neither and keeps whatever the previous draw left.
		if (paint == null) {
			paint = new Paint();
		}

		switch (type) {
		case TWR:
			paint.setStrokeWidth(3);
			paint.setColor(0xffff0055);
			break;
		case TWA:
			paint.setStrokeWidth(3);
			paint.setColor(0xff00ffaa);
			break;
		case HWR:
			paint.setStrokeWidth(8);
			// Hurricane types use a wider, partly transparent stroke (alpha 0x99), unlike the
			// opaque tropical storm lines.
			paint.setColor(0x990000ff);
			break;
		case HWA:
			paint.setStrokeWidth(8);
			paint.setColor(0x99ffaaff);
		default:
			break;
		}
		paint.setStyle(Paint.Style.STROKE);

		drawPolylineMaybeClosed(points, paint, canvas, mapView.getProjection(), false);
	}

	BoundingBox bounds = null;
	@Override
	public BoundingBox getBoundingBox() {
		if (bounds != null) {
			return bounds;
		}

		return bounds = BoundingBox.calculateBoundingBoxGeoPoint(points);
	}

	@Override
	public boolean hitTest(GeoPoint tap, MapWrapper mapView) {
		// Any tap near the line is consumed, including for UNKNOWN warnings, which show no toast.
		if (GeometryUtils.isNearPath(tap, points, mapView.getProjection())) {
			String warning = null;
			switch (type) {
			case TWR:
				warning = "Tropical Storm Warning";
				break;
			case TWA:
				warning = "Tropical Storm Watch";
				break;
			case HWR:
				warning = "Hurricane Warning";
				break;
			case HWA:
				warning = "Hurricane Watch";
				break;
			}

			if (warning != null) {
				Toast.makeText(mapView.getContext(), warning, Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		return false;
	}

	static Paint paint = null;
}
