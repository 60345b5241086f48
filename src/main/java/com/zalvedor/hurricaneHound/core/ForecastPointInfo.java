/*
 * Fills the shared storm information box with one advisory point's details and shows it. The
 * position, category and wind conversion come from StormPointElement. This class writes its own
 * detail text and hides the two link buttons that the base class shows. The map view's tag records
 * which element owns the box.
 */
package com.zalvedor.hurricaneHound.core;

import android.location.Location;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.Map;

/*
 * A clickable element for a weather advisory.
 */
public class ForecastPointInfo extends StormPointElement {
	ForecastPointInfo(String coord, Map data, KmlLayer storm) {
		super(coord, data, storm);
	}

	/*
	 * Bring up and populate our text information box.
	 */
	@Override
	public void showDetails(MapWrapper mapView) {

		LinearLayout storminfoView = (LinearLayout) ((View) mapView.getParent())
				.findViewById(ViewIds.storminfo);
		storminfoView.bringToFront();

		TextView nameView = (TextView) storminfoView
				.findViewById(ViewIds.stormname);
		// Shows the raw stormtype value; the base class instead expands HU, TS and TD.
		nameView.setText((String) data.get("stormtype") + " "
				+ (String) data.get("stormname"));

		StringBuilder b = new StringBuilder();
		TextView detailsView = (TextView) storminfoView
				.findViewById(ViewIds.details);

		b.append((String) data.get("hhmm") + " UTC " + (String) data.get("month")
				+ " " + (String) data.get("day") + " "
				+ (String) data.get("year") + "<br>");

		// Drops the first character of lon before appending W, so "-75.3" is shown as 75.3W.
		String strval = (String) data.get("lat") + "N, "
				+ ((String) data.get("lon")).substring(1) + "W";
		b.append("Location: " + strval + "<br>");

		MyLocationOverlay locationLayer = (MyLocationOverlay) mapView
				.findOverlay("Location");

		// Only present the distance and bearing if we have GPS on
		// and a fix.
		if (locationLayer != null) {
			float[] result = new float[2];
			GeoPoint loc = locationLayer.getLocation();

			// Ensure that we only do this if we have a location fix
			if (loc != null) {
				Location.distanceBetween(
						loc.getLatitudeE6() / (double) 1000000,
						loc.getLongitudeE6() / (double) 1000000,
						position.getLatitudeE6() / (double) 1000000,
						position.getLongitudeE6() / (double) 1000000, result);
				// result[1] is the initial bearing from the user to the point, from -180 to 180
				// degrees. Shifting by 168.75 and dividing by 22.5 picks one of 17 entries: a
				// bearing of 0 gives ceil(7.5) = 8, N, and 180 gives 16, S.
				int bearing = (int) Math.ceil((180.0f - 11.25f + result[1]) / 22.5f);
				// Converts metres to whole miles, truncating: 100000 m gives 62.
				int miles = (int) (result[0] / 1000.0 * 0.621371192);
				b.append("<b>" + miles + " miles " + COMPASS_POINTS[bearing]
						+ " of your location</b><br>");
			}
		}

		// Wind Unit Conversion
		b.append("Max winds: "
				+ convertWind((String) data.get("intensity")) + " "
				+ StormMapFragment.speedUnits + "<br>");
		strval = (String) data.get("mslp");
		if (!"9999".equals(strval))
			b.append("Min. Pressure: " + strval + "mb<br>");

		detailsView.setText(Html.fromHtml(b.toString()));

		View closeButton = storminfoView.findViewById(ViewIds.closebutton);
		// The close handler in StormPointElement hides the view it finds in this tag, so the box
		// must be attached here.
		closeButton.setTag(storminfoView);
		closeButton.setOnClickListener(this);

		// Hide the advisory and discussion buttons
		Button button = (Button) storminfoView
				.findViewById(ViewIds.PubAdvButton);
		// The box is shared with StormPointElement, which makes these buttons visible, so they are
		// hidden again for a forecast point.
		button.setVisibility(View.GONE);
		button = (Button) storminfoView.findViewById(ViewIds.discussionButton);
		button.setVisibility(View.GONE);

		// Measures at the map's width with unlimited height to get the natural height, then caps
		// it at three quarters of the map: on an 800-pixel map, 700 pixels of content is fixed at
		// 600.
		storminfoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int maxHeight = mapView.getHeight() * 3 / 4;
		storminfoView.measure(
				View.MeasureSpec.makeMeasureSpec(mapView.getWidth(),
						View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(mapView.getHeight(),
						View.MeasureSpec.UNSPECIFIED));
		storminfoView.requestLayout();
		if (storminfoView.getMeasuredHeight() > maxHeight) {
			storminfoView.getLayoutParams().height = maxHeight;
			storminfoView.requestLayout();
		}

		// If our tag is a map element, that map element needs to
		// hide its detail display.
		Object tag = mapView.getTag();
		MapElement e = null;
		if (tag instanceof MapElement) {
			e = (MapElement) tag;
		}
		// Resetting the previous owner clears its infoShown, so its redraws stop rebuilding the
		// box.
		if (e != null)
			e.reset();
		mapView.setTag(this);

		// Makes the inherited draw call this method again on every redraw.
		infoShown = true;
		storminfoView.setVisibility(View.VISIBLE);
	}

}
