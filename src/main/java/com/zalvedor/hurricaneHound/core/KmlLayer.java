/*
 * Holds every drawable element parsed from one storm's KML entry, and draws, hit-tests and bounds
 * them as a single map element. The constructor hands the bytes to a SAX KmlHandler, which fills
 * the element lists through the add methods. draw and hitTest then walk those lists in a fixed
 * order. The static showForecast and showTracks flags, which StormMapFragment.applyPreferences
 * sets from user settings, gate what is drawn.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Class to contain all styled data for a storm's forecast.
 */
public class KmlLayer extends MapElement
{
  /**
   * These are static, so one setting covers every storm layer at once; applyPreferences overwrites
   * both each time preferences are read.
   */
  public static boolean showTracks   = false;
  public static boolean showForecast = true;
  public List    labels    = new ArrayList();
  public List    coverages = new ArrayList();
  public List    symbols   = new ArrayList();
  public List    tracks    = new ArrayList();
  public List    markers   = new ArrayList();

  // Storm info header
  public final String stormName;
  public final String stormNumber;
  public final String stormSuffix;

  /**
   * Create a new KmlLayer and seed it with data from the supplied array.  The
   * array is expected to contain uncompressed KML data.
   * @param stormName the storm name parsed from the archive entry name
   * @param stormNumber the storm number, ditto
   * @param stormSuffix the suffix, if any, ditto
   * @param data an array of text representing the storm's overlay data.
   */
  KmlLayer(String stormName, String stormNumber, String stormSuffix, byte[] data)
  {
    this.stormName = stormName;
    this.stormNumber = stormNumber;
    this.stormSuffix = stormSuffix;
    parseKml(data);
  }

  @Override
  public void reset()
  {
    for (StormPointElement s : (List<StormPointElement >) symbols)
      s.reset();
    for (StormPointElement p : (List<StormPointElement >) tracks)
      p.reset();
  }


  /**
   * Coverages, symbols and labels are inserted at the front, so they are stored and drawn in
   * reverse parse order, while tracks and markers keep parse order.
   */
  public void addCoverage(ErrorConeElement cov)
  {
    coverages.add(0, cov);
  }
  public void addSymbol(StormPointElement sym)
  {
    symbols.add(0, sym);
  }
  public void addTrack(ForecastPointInfo track)
  {
    tracks.add(track);
  }
  public void addLabel(StormNameElement name)
  {
    labels.add(0, name);
  }
  public void addMarker(WindWarningElement marker)
  {
    markers.add(marker);
  }


  @Override
  public void draw(android.graphics.Canvas canvas, com.zalvedor.mapwrap.MapWrapper mapView, boolean shadow)
  {
    // Nothing is drawn in the shadow pass or when forecasts are hidden. Layers stack bottom to
    // top: error cones, track points (only with showTracks), symbols, wind warnings, and name
    // labels last so text sits above the rest.
    if (!shadow && showForecast)
    {
      for (ErrorConeElement c : (List<ErrorConeElement>) coverages)
        c.draw(canvas, mapView, shadow);
      if (showTracks)
      {
        for (ForecastPointInfo track : (List<ForecastPointInfo>) tracks)
          track.draw(canvas, mapView, shadow);
      }
      for (StormPointElement s : (List<StormPointElement>) symbols)
        s.draw(canvas, mapView, shadow);
      for (WindWarningElement marker : (List<WindWarningElement>) markers)
        marker.draw(canvas, mapView, shadow);
      for (StormNameElement l : (List<StormNameElement >) labels)
        l.draw(canvas, mapView, shadow);
    }
  }

  @Override
  public boolean hitTest(GeoPoint geoPoint, MapWrapper mapWrapper)
  {
     // Only symbols, warning markers and, with showTracks set, track points answer taps; cones and
     // labels are never tested, and the first hit ends the search.
     for (StormPointElement s : (List<StormPointElement>) symbols)
     {
       if (s.hitTest(geoPoint,  mapWrapper))
         return true;
     }
     if (showTracks)
     {
       for (ForecastPointInfo track : (List<ForecastPointInfo>) tracks)
       {
         if (track.hitTest(geoPoint, mapWrapper))
           return true;
       }
     }
     for (WindWarningElement marker : (List<WindWarningElement>) markers)
     {
       if (marker.hitTest(geoPoint, mapWrapper))
         return true;
     }
     return false;
  }

  @Override
  public BoundingBox getBoundingBox()
  {
    // The corners of every cone, symbol and marker box are pooled into one enclosing box. Tracks
    // and labels are left out, and a layer with none of the three returns null, which callers must
    // handle.
    List<GeoPoint> points = new ArrayList<GeoPoint>();
    for (MapElement element : (List<MapElement>) coverages)
    {
      BoundingBox bb = element.getBoundingBox();
      points.add(bb.lr);
      points.add(bb.ul);
    }
    for (MapElement element : (List<MapElement>) symbols)
    {
      BoundingBox bb = element.getBoundingBox();
      points.add(bb.lr);
      points.add(bb.ul);
    }
    for (MapElement element : (List<MapElement>) markers)
    {
      BoundingBox bb = element.getBoundingBox();
      points.add(bb.lr);
      points.add(bb.ul);
    }

    if (points.size() > 0)
      return BoundingBox.calculateBoundingBoxGeoPoint(points);
    else
      return null;
  }

  void parseKml(byte[] data)
  {
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      SAXParser parser = factory.newSAXParser();
      XMLReader reader = parser.getXMLReader();
      // Refuse external entities in downloaded KML
      try
      {
        // Turning off external general and parameter entities stops the parser from loading
        // outside resources named in the downloaded data. A parser lacking either feature throws
        // SAXException, which is ignored so parsing still goes ahead.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException ignored)
      {}
      KmlHandler handler = new KmlHandler(this);
      reader.setContentHandler(handler);
      // Any I/O, configuration or SAX error is swallowed. The layer keeps whatever KmlHandler
      // added before the failure, and nothing is thrown to the constructor.
      reader.parse(new InputSource(new ByteArrayInputStream(data)));
    }
    catch (IOException ioex)
    {}
    catch (ParserConfigurationException e)
    {}
    catch (SAXException e)
    {}
  }
}
