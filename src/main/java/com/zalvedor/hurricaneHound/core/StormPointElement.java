package com.zalvedor.hurricaneHound.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * A storm position point on the map. Tapping it shows an information box
 * about the storm at that point.
 */
class StormPointElement extends MapElement implements View.OnClickListener {
	/**
	 * The storm this point belongs to; its name gives the basin and storm
	 * number.
	 */
	KmlLayer storm;
	/**
	 * The position is fixed at construction, so the cached bounds never go stale.
	 */
	final GeoPoint position;

	/*
	 * Storm info, indexed by the description of the field.
	 */
	Map data;
	BoundingBox cachedBounds = null;

	/*
	 * Storm category: -2 depression, -1 tropical storm, 1 to 5 hurricane
	 * category, 0 when unknown.
	 */
	int category = 0;

	/**
	 * The table has 17 entries with "S" at both ends, so indexes 0 to 16 cover a full turn
	 * starting from south. Index 16 is reached only at a bearing of exactly 180.
	 */
	static final String[] COMPASS_POINTS = { "S", "SSW", "SW", "WSW", "W",
			"WNW", "NW", "NNW", "N", "NNE", "NE", "ENE", "E", "ESE", "SE",
			"SSE", "S", };

	/**
	 * Icon style preference values.
	 */
	static final String ICON_STYLE_FALSE_COLOR_NUMBERS = "falsecolornum";
	static final String ICON_STYLE_RED = "red";

	/**
	 * Integer ID for icon style based on the associated style preference.
	 */
	static final int ICON_STYLE_ALTERNATIVE = 1;
	/**
	 * These IDs only need to differ from each other and from 0, the value before any style is set.
	 */
	static final int ICON_STYLE_RED_ID = 3;
	static final int ICON_STYLE_FALSE_COLOR_NUMBERS_ID = 2;

	/*
	 * Shared cache of icons, keyed by icon name.
	 */
	static Map iconCache = null;
	/*
	 * The current icon style, as selected by the preferences.
	 */
	static int iconStyle = 0;

	// In knots
	static int knotsToMph(int knots) {
		// Conversion factor is 1.15078
		// We give precedence to rounding up if we are right at 0.5
		return (int) Math.floor((knots * 1.15078) + 0.5);
	}

	// In knots
	static int knotsToKph(int knots) {
		// Conversion factor is 1.852
		// We give precedence to rounding up if we are right at 0.5
		return (int) Math.floor(knots * 1.852 + 0.5);
	}

	/**
	 * Every bitmap is decoded once per process, and later calls do nothing, even after a style
	 * change. draw relies on this having run first.
	 */
	static void loadIcons(final Context context) {
		// Load the icons
		if (iconCache == null) {
			Resources r = context.getResources();
			iconCache = new HashMap();
			// Normal icons
			iconCache.put("#m_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.mpoint));
			iconCache.put("#d_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.dpoint));
			iconCache.put("#h_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.hpoint));
			iconCache.put("#inital_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.initalpoint));
			iconCache.put("#xm_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.xmpoint));
			iconCache.put("#xh_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.xhpoint));
			iconCache.put("#l_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.lpoint));
			iconCache.put("#xd_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.xdpoint));
			iconCache.put("#xs_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.xspoint));
			iconCache.put("#s_point", BitmapFactory.decodeResource(r,
					DrawableResourceIds.spoint));

			// Alternative icons
			iconCache.put("cat1", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat1_red));
			iconCache.put("cat2", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat2_red));
			iconCache.put("cat3", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat3_red));
			iconCache.put("cat4", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat4_red));
			iconCache.put("cat5", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat5_red));
			iconCache.put("ts", BitmapFactory.decodeResource(r,
					DrawableResourceIds.ts_red));
			iconCache.put("td", BitmapFactory.decodeResource(r,
					DrawableResourceIds.td_red));

			// False color number icons
			iconCache.put("cat1fc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat1fc_num));
			iconCache.put("cat2fc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat2fc_num));
			iconCache.put("cat3fc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat3fc_num));
			iconCache.put("cat4fc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat4fc_num));
			iconCache.put("cat5fc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.cat5fc_num));
			iconCache.put("tsfc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.tsfc_num));
			iconCache.put("tdfc_num", BitmapFactory.decodeResource(r,
					DrawableResourceIds.tdfc_num));

		}
	}

	/**
	 * An unknown or null preference falls back to the alternative style. The first call always
	 * differs from the initial 0, so it loads the icons.
	 */
	static void setIconStyle(final String iconStylePreference,
			final Context context) {
		final int OldIconStyle = iconStyle;
		if (ICON_STYLE_FALSE_COLOR_NUMBERS.equals(iconStylePreference)) {
			iconStyle = ICON_STYLE_FALSE_COLOR_NUMBERS_ID;
		} else if (ICON_STYLE_RED.equals(iconStylePreference)) {
			iconStyle = ICON_STYLE_RED_ID;
		} else {
			iconStyle = ICON_STYLE_ALTERNATIVE;
		}
		if (iconStyle != OldIconStyle) {
			loadIcons(context);
		}

	}

	// Create a new event. coord is a string in KML with long and
	// lat. separated by a comma, no trailing or leading spaces.
	// data is a map w/ any other information.
	StormPointElement(String coord, Map data, KmlLayer storm) {

		// coord must be "lon,lat" in whole E6 values, or parseInt throws.
		this.storm = storm;
		String coords[] = coord.split(",");
		int yPos = Integer.parseInt(coords[1]);
		int xPos = Integer.parseInt(coords[0]);

		position = new GeoPoint(yPos, xPos);

		this.data = data;
		// maxwind is preferred over intensity, and both are in knots. If neither is present,
		// category stays 0.
		String strval = (String) this.data.get("maxwind");
		if (strval == null)
			strval = (String) this.data.get("intensity");
		if (strval != null) {
			int windSpeed = Integer.parseInt(strval);
			// Bands in knots: below 34 is a depression, 34 to 63 a storm, then categories 1 to 5
			// start at 64, 83, 96, 114 and 136.
			if (windSpeed < 34) {
				category = -2;
			} else if (windSpeed < 64) {
				category = -1;
			} else if (windSpeed < 83) {
				category = 1;
			} else if (windSpeed < 96) {
				category = 2;
			} else if (windSpeed < 114) {
				category = 3;
			} else if (windSpeed < 136) {
				category = 4;
			} else {
				category = 5;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		// We do not draw shadows.
		if (shadow)
			return;

		Bitmap icon = null;

		// Every category, including the unknown 0, maps to a key that loadIcons fills. A missing
		// key would give a null icon and fail at drawBitmap.
		if (iconStyle == ICON_STYLE_RED_ID) {
			switch (category) {
			case -2:
				icon = (Bitmap) iconCache.get("td");
				break;
			case -1:
				icon = (Bitmap) iconCache.get("ts");
				break;
			case 1:
				icon = (Bitmap) iconCache.get("cat1");
				break;
			case 2:
				icon = (Bitmap) iconCache.get("cat2");
				break;
			case 3:
				icon = (Bitmap) iconCache.get("cat3");
				break;
			case 4:
				icon = (Bitmap) iconCache.get("cat4");
				break;
			case 5:
				icon = (Bitmap) iconCache.get("cat5");
				break;
			default:
				icon = (Bitmap) iconCache.get("td");
				break;
			}

		} else if (iconStyle == ICON_STYLE_FALSE_COLOR_NUMBERS_ID) {
			switch (category) {
			case -2:
				icon = (Bitmap) iconCache.get("tdfc_num");
				break;
			case -1:
				icon = (Bitmap) iconCache.get("tsfc_num");
				break;
			case 1:
				icon = (Bitmap) iconCache.get("cat1fc_num");
				break;
			case 2:
				icon = (Bitmap) iconCache.get("cat2fc_num");
				break;
			case 3:
				icon = (Bitmap) iconCache.get("cat3fc_num");
				break;
			case 4:
				icon = (Bitmap) iconCache.get("cat4fc_num");
				break;
			case 5:
				icon = (Bitmap) iconCache.get("cat5fc_num");
				break;
			default:
				icon = (Bitmap) iconCache.get("tdfc_num");
				break;
			}

		} else {
			switch (category) {
			case -2:
				icon = (Bitmap) iconCache.get("#d_point");
				break;
			case -1:
				icon = (Bitmap) iconCache.get("#s_point");
				break;
			case 1:
			case 2:
				icon = (Bitmap) iconCache.get("#h_point");
				break;
			case 3:
			case 4:
			case 5:
				icon = (Bitmap) iconCache.get("#m_point");
				break;
			default:
				icon = (Bitmap) iconCache.get("#d_point");
				break;
			}
		}

		Point p = new Point();
		mapView.getProjection().toPixels(position, p);
		// This centres the icon on the point.
		canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y
				- icon.getHeight() / 2, null);
		// While the box is open, it is rebuilt each frame so the distance from your location stays
		// current.
		if (infoShown) {
			showDetails(mapView);
		}

	}

	@Override
	public BoundingBox getBoundingBox() {
		// A single point gives a zero-size box.
		if (cachedBounds != null) {
			return cachedBounds;
		} else {
			cachedBounds = new BoundingBox(position, position);
			return cachedBounds;
		}
	}

	// Convert wind according to set units in preferences in knots
	public int convertWind(final String knotsAsString) {
		// A null value gives 0, and so does an unrecognised unit; a non-numeric string throws.
		if (knotsAsString == null)
			return 0;

		int speedInKnots = 0;
		speedInKnots = Integer.parseInt(knotsAsString);

		if ("knots".equals(StormMapFragment.speedUnits)) {
			return speedInKnots;
		} else if ("mph".equals(StormMapFragment.speedUnits)) {
			// 50 knots gives floor(57.54 + 0.5) = 58 mph.
			return knotsToMph(speedInKnots);
		} else if ("kph".equals(StormMapFragment.speedUnits)) {
			// 50 knots gives floor(92.6 + 0.5) = 93 kph.
			return knotsToKph(speedInKnots);
		}
		return 0;
	}

	/*
	 * Whether the information box is showing for this point.
	 */
	boolean infoShown = false;

	/*
	 * Bring up and populate our text information box.
	 */
	public void showDetails(MapWrapper mapView) {

		LinearLayout storminfoView = (LinearLayout) ((View) mapView.getParent())
				.findViewById(ViewIds.storminfo);
		storminfoView.bringToFront();

		Button button;

		TextView nameView = (TextView) storminfoView
				.findViewById(ViewIds.stormname);
		// TODO: Localize
		String StormTypeStr = (String) data.get("stormtype");
		if ("HU".equals(StormTypeStr)) {
			StormTypeStr = "Hurricane";
		} else if ("TS".equals(StormTypeStr)) {
			StormTypeStr = "Tropical Storm";
		} else if ("TD".equals(StormTypeStr)) {
			StormTypeStr = "Tropical Depression";
		}
		String nameStr = StormTypeStr + " " + (String) data.get("stormname");
		nameView.setText(nameStr);

		View closeButton = storminfoView.findViewById(ViewIds.closebutton);
		closeButton.setTag(storminfoView);
		closeButton.setOnClickListener(this);

		// Discussion Button
		button = (Button) storminfoView.findViewById(ViewIds.discussionButton);
		button.setVisibility(View.VISIBLE);
		// stormName must have digits at positions 2 and 3. The number folds into 1 to 5: "07"
		// gives 2 and "11" gives 1. "00" gives 0, because Java's remainder keeps the sign.
		int stormNumber = Integer.parseInt(this.storm.stormName.substring(2, 4));
		int correctedStormNumber = (stormNumber - 1) % 5 + 1;
		// Check if it is an Atlantic Storm or Pacific Storm
		String stormBasin;
		// Any first letter other than "a" is treated as eastern Pacific.
		if (this.storm.stormName.substring(0, 1).equals("a"))
			stormBasin = "AT";
		else
			stormBasin = "EP";
		button.setOnClickListener(new DiscussionLinkListener(this, stormBasin,
				correctedStormNumber, mapView, nameStr));

		// Public Advisory Button
		button = (Button) storminfoView.findViewById(ViewIds.PubAdvButton);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new AdvisoryLinkListener(this, stormBasin,
				correctedStormNumber, mapView, nameStr));

		TextView detailsView = (TextView) storminfoView
				.findViewById(ViewIds.details);

		StringBuilder b = new StringBuilder();

		String strval;

		// tau must be present and numeric, and values up to 10 count as the current position.
		int tau = Integer.parseInt((String) data.get("tau"));
		strval = "";
		if (tau > 10)
			strval += tau + "hr Forecast<br>";
		else
			strval += "Current Position" + "<br>";

		// Category 0 adds no line.
		switch (category) {
		case 1:
			strval += "<b>Category 1</b><br>";
			break;
		case 2:
			strval += "<b>Category 2</b><br>";
			break;
		case 3:
			strval += "<b>Category 3</b><br>";
			break;
		case 4:
			strval += "<b>Category 4</b><br>";
			break;
		case 5:
			strval += "<b>Category 5</b><br>";
			break;
		case -2:
			strval += "<b>Tropical Depression</b><br>";
			break;
		case -1:
			strval += "<b>Tropical Storm</b><br>";
			break;
		default:
			break;
		}
		b.append(strval);

		strval = (String) data.get("lat") + "N, "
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
				// This uses the same sector rounding as ForecastPointInfo, so a bearing of 0 gives
				// index 8, "N".
				int bearing = (int) Math.ceil((180.0f - 11.25f + result[1]) / 22.5f);
				int miles = (int) (result[0] / 1000.0 * 0.621371192);
				b.append("<b>" + miles + " miles " + COMPASS_POINTS[bearing]
						+ " of your location</b><br>");
			}
		}

		String speedText = (String) data.get("tcspd");
		String headingText = (String) data.get("tcdir");

		// A missing tcdir passes this check and then throws in parseInt, while a missing tcspd
		// shows as 0.
		if (!("9999".equals(speedText)) && !("9999".equals(headingText))) {
			int tcspd = convertWind(speedText); // TC Speed
			// Shift the heading so that 0 maps to the first compass point (S)
			int tcdir = Integer.parseInt(headingText) - 180;
			if (tcdir < 0)
				tcdir += 360;
			// A heading of 0 becomes 180, giving index 8, "N". Each point covers 11.25 degrees
			// either side, so a heading of 10 gives 190, still index 8, "N".
			int bearing = (int) Math.ceil((tcdir - 11.25f) / 22.5f);
			// The modulo wraps any index past 16 back to the start of the table.
			bearing = bearing % COMPASS_POINTS.length;
			b.append("Movement: " + COMPASS_POINTS[bearing] + " at " + tcspd
					+ " " + StormMapFragment.speedUnits + "<br>");
		}
		b.append("Max winds/Gusts: "
				+ convertWind((String) data.get("maxwind")) + "/"
				+ convertWind((String) data.get("gust")) + " "
				+ StormMapFragment.speedUnits + "<br>");
		strval = (String) data.get("mslp");
		if (!"9999".equals(strval))
			b.append("Min. Pressure: " + strval + "mb<br>");
		strval = (String) data.get("fldatelbl");
		/*
		 * Use the validtime field if there is no fldatelbl field.
		 */
		if (strval == null) {
			strval = (String) data.get("validtime");
		}
		b.append("Valid at: " + strval + "<br>");

		detailsView.setText(Html.fromHtml(b.toString()));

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
		if (e != null)
			e.reset();
		// This records the point as the one with the open box, so the next point to open can reset
		// it.
		mapView.setTag(this);

		infoShown = true;
		storminfoView.setVisibility(View.VISIBLE);
	}

	/*
	 * Test if the passed point is near our storm point.
	 */
	@Override
	public boolean hitTest(final GeoPoint where, final MapWrapper mapView) {
		// Opening the box on a hit also ends the overlay's search, since true is returned.
		if (GeometryUtils.isNear(where, position, mapView.getProjection())) {
			showDetails(mapView);
			return true;
		}

		return false;
	}

	/*
	 * Reset the hit test for this object to "normal".
	 */
	@Override
	public void reset() {
		infoShown = false;
	}

	/*
	 * Clear our info box on an onClick event. This is only valid for our close
	 * button.
	 */
	@Override
	public void onClick(View v) {
		// The tag is the info box set in showDetails; views without a View tag are ignored.
		Object tag = v.getTag();
		View closeBox = null;
		if (tag instanceof View)
			closeBox = (View) tag;

		if (closeBox != null) {
			closeBox.setVisibility(View.GONE);
			// Clearing the flag stops draw from reopening the box.
			infoShown = false;
		}
	}

}
