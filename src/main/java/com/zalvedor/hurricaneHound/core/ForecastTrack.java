/*
 * Holds a forecast track parsed from KML bytes as a list of point lists and draws it as polylines
 * while the shared showTracks flag is set. The constructor styles the shared paint and parses at
 * once, with segments added through addSegment. getBoundingBox merges all points once and keeps
 * the result, which draw uses to skip tracks outside the visible area.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * A MapElement drawing a forecast track loaded from KML data.
 */
public class ForecastTrack extends MapElement {
	List segments;
	BoundingBox bounds = null;
	Path path2 = null;

	/**
	 * Static, so every track shares one paint, and each constructor sets the same style on it
	 * again.
	 */
	static final Paint linePaint = new Paint();
	static public boolean showTracks = false;

	public ForecastTrack(byte[] data) {
		segments = new ArrayList();
		linePaint.setStrokeWidth(3.0f);
		linePaint.setColor(0xafe06ce7);
		linePaint.setStyle(Paint.Style.STROKE);
		parseXml(data);
	}

	public void addSegment(String text) {
		// Each space-separated token must be an integer pair x,y with no decimals and no empty
		// token, or parseInt throws. "-75000000,25000000" becomes GeoPoint(25000000, -75000000),
		// with the second value first.
		String[] coords = text.split(" ");
		List segment = new ArrayList(coords.length);
		for (int i = 0; i < coords.length; i++) {
			String pt = coords[i];
			String[] array = pt.split(",");
			int y = Integer.parseInt(array[1]);
			int x = Integer.parseInt(array[0]);
			segment.add(new GeoPoint(y, x));
		}
		segments.add(segment);
	}

	@Override
	public void draw(Canvas canvas, MapWrapper mapView, boolean shadow) {
		if (!shadow && showTracks) {
			BoundingBox box = mapView.getBoundingBox(null);
			// Across the date line the upper-left longitude exceeds the lower-right one, for
			// example 170 against -170.
			if (box.ul.getLongitudeE6() > box.lr.getLongitudeE6()) {
				/*
				 * The visible box wraps around the date line; clamp its left
				 * edge.
				 */
				box.ul = new GeoPoint(box.ul.getLatitude(), -179.9);
			}
			// The track is drawn only when its box overlaps the visible box.
			if (BoundingBox.intersect(box, getBoundingBox()))
				drawPolylines(this.segments, linePaint, canvas,
						mapView.getProjection());
		}

	}

	@Override
	public BoundingBox getBoundingBox() {
		// Computed on the first call from every segment's points and then kept, so segments added
		// later do not change it.
		if (bounds != null)
			return bounds;
		else {
			int ptCount = 0;
			for (Iterator i = segments.iterator(); i.hasNext();) {
				List list = (List) i.next();
				ptCount += list.size();
			}
			List list = new ArrayList(ptCount);
			for (Iterator i = segments.iterator(); i.hasNext();) {
				List sublist = (List) i.next();
				list.addAll(sublist);
			}
			bounds = BoundingBox.calculateBoundingBoxGeoPoint(list);
			return bounds;
		}
	}

	// Parse the KML data; the handler adds the track segments.
	void parseXml(byte[] text) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			XMLReader xr = parser.getXMLReader();
			// Do not resolve external entities in downloaded data.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException err) {
				// Feature not supported by this parser; keep its defaults.
			}
			KmlHandler handler = new KmlHandler(this);
			xr.setContentHandler(handler);
			// Any IO, parser configuration or SAX failure is swallowed, leaving the segments added
			// before it, possibly none.
			xr.parse(new InputSource(new ByteArrayInputStream(text)));
		} catch (IOException err) {
			// TODO deal with exceptions
		} catch (ParserConfigurationException err) {
			// TODO deal with exceptions
		} catch (SAXException err) {
			// TODO deal with exceptions
		}
	}
}
