/*
 * SAX handler that turns KML placemarks into map elements. Built with a KmlLayer, it hands each
 * finished placemark to that layer as a symbol, track point, error cone, wind warning or name
 * label, chosen by its geometry. Built with a ForecastTrack, it passes the coordinates of each
 * LineString to that track instead. Every start tag pushes exactly one KmlTag, UNKNOWN for
 * unmapped names, so the pop in endElement always matches its own element. Coordinates and
 * description are captured at their end tags and used when the enclosing placemark ends.
 */
package com.zalvedor.hurricaneHound.core;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class KmlHandler extends DefaultHandler
{
	/**
	 * Holds the character data since the last start or end tag. Both tags clear it, so an end tag
	 * sees only the text that came directly before it.
	 */
	StringBuilder	text			= new StringBuilder();
	HashMap			placemarkData;
	String			name			= null;
	/**
	 * The last coordinates text seen, read when the enclosing Placemark or LineString ends.
	 */
	String			coordinates		= null;
	String			description		= null;
	KmlLayer		listener		= null;
	Outlook			outlook			= null;
	String			currentKey		= null;
	HashMap			tagMap;
	Stack			tagStack;
	/**
	 * The geometry kind met inside the current placemark; if there are several, the last one wins.
	 */
	KmlTag			currentGeometry;
	ForecastTrack	pathListener	= null;

	/**
	 * Only one of listener and pathListener gets set, depending on which constructor is used.
	 */
	public KmlHandler(KmlLayer l)
	{
		super();
		reset();
		listener = l;
	}

	public KmlHandler(ForecastTrack l)
	{
		super();
		reset();
		pathListener = l;
	}

	private void reset()
	{
		placemarkData = null;
		tagMap = new HashMap();
		tagMap.put("coordinates", KmlTag.COORDINATES);
		tagMap.put("description", KmlTag.DESCRIPTION);
		tagMap.put("Placemark", KmlTag.PLACEMARK);
		tagMap.put("Point", KmlTag.POINT);
		tagMap.put("LineString", KmlTag.LINESTRING);
		tagMap.put("LinearRing", KmlTag.LINEARRING);
		tagMap.put("PPoint", KmlTag.PPOINT);
		tagStack = new Stack();
		currentGeometry = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes)
	{
		text.setLength(0);
		// Names are matched case-sensitively, so for example "placemark" is pushed as UNKNOWN.
		KmlTag tag = (KmlTag) tagMap.get(localName);
		if (tag != null)
		{
			tagStack.push(tag);
			switch (tag)
			{
			case PLACEMARK:
				placemarkData = new HashMap();
				currentGeometry = null;
				break;
			case POINT:
			case LINESTRING:
			case LINEARRING:
			case PPOINT:
				currentGeometry = tag;
				break;
			}
		} else
		{
			tagStack.push(KmlTag.UNKNOWN);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
	{
		KmlTag tag = (KmlTag) tagStack.pop();

		String text = this.text.toString().trim();
		this.text.setLength(0);
		switch (tag)
		{
		case COORDINATES:
			coordinates = text;
			break;
		case DESCRIPTION:
			// Description holds ';'-separated "key$value" pairs; "a$1;b$2" gives {a=1, b=2}. A
			// pair without '$', or a description outside any placemark, is skipped.
			String dataPairs[] = text.split(";");
			for (String pair : dataPairs)
			{
				// The '$' is escaped because split takes a regular expression. A pair such as
				// "a$1$2" stores a=1 and drops the rest.
				String kv[] = pair.split("\\$");
				if (kv.length > 1 && placemarkData != null)
					placemarkData.put(kv[0], kv[1]);
			}
			break;
		case PLACEMARK:
			ForecastPointInfo track;

			// Each placemark start clears currentGeometry, so a placemark without geometry builds
			// nothing.
			if (currentGeometry == null)
				break;
			switch (currentGeometry)
			{
			case POINT:
				StormPointElement symbol = new StormPointElement(coordinates,
						placemarkData, this.listener);
				listener.addSymbol(symbol);
				break;
			case PPOINT:
				track = new ForecastPointInfo(coordinates, placemarkData,
						this.listener);
				listener.addTrack(track);
				break;
			case LINEARRING:
				if (listener != null)
				{
					ErrorConeElement e = new ErrorConeElement(coordinates,
							placemarkData);
					listener.addCoverage(e);
				}
				break;

			case LINESTRING:
				if (listener != null)
				{
					// Wind warnings also get put into placemarks so we need to
					// check the
					// description data to see which element type it is.
					if (placemarkData.get("tcww") != null) // Wind
																		// warning
					{
						WindWarningElement e = new WindWarningElement(
								coordinates, placemarkData, this.listener);
						listener.addMarker(e);
					} else
					// Name bubble
					{
						StormNameElement e = new StormNameElement(coordinates,
								placemarkData, this.listener);
						listener.addLabel(e);
					}
				}
				break;
			}

			break;
		// Runs for every LineString, whether or not it is inside a placemark. When the handler was
		// built with a KmlLayer, pathListener is null and nothing happens.
		case LINESTRING:
			if (pathListener != null)
			{
				pathListener.addSegment(coordinates);
			}
		case UNKNOWN:
			break;
		}
	}
}
