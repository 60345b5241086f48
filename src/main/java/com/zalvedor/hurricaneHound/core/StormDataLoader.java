/*
 * Downloads the zipped storm bundle for a basin and turns its entries into map data. 5-day KML
 * entries become KmlLayer objects, gtwo.json becomes an Outlook, and models.kml becomes a
 * ForecastTrack placed first in the list. The CDN address is tried first and the direct address
 * second. The first attempt that finishes without an I/O error supplies the result.
 */
package com.zalvedor.hurricaneHound.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StormDataLoader
{
  private static final boolean attemptModes[] = {true, false};
  
  private static String buildDownloadUrl(String basin, boolean usingCdn)
  {
    String baseUrl = "http://www.storms.example/";
    if (usingCdn)
    {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      try
      {
        // The folder comes from UTC time four minutes earlier. At 13:22 UTC the shifted time is
        // 13:18, giving hour 14 and quarter 1 + 18/15 = 2, so the folder is 0214. Hours run from 1
        // to 24 and quarters from 1 to 4.
        cal.add(Calendar.MINUTE, -4);
        int hour = cal.get(Calendar.HOUR_OF_DAY) + 1;
        int quarterHour = 1 + cal.get(Calendar.MINUTE) / 15;
        String cdnFolder = String.format("%02d%02d", quarterHour, hour);
        baseUrl = "http://cdn.storms.example/data/" + cdnFolder + "/";
      }
      catch (Exception exception)
      {
        // Revert to non cdn
      }
    }

    // An empty filter, or any unlisted value, falls through to the combined currentv2.zip bundle.
    if ("AL".equals(basin))
      return baseUrl + "currentALv2.zip";
    else if ("EP".equals(basin))
      return baseUrl + "currentEPv2.zip";
    else if ("EX".equals(basin))
      return baseUrl + "example.zip";
    return baseUrl + "currentv2.zip";
  }

  /**
   * Static method to utilize the WebCache and return a List of available
   * storms given the provided filter.  This makes a blocking network call and
   * should be run off the UI thread.
   * @param basinFilter the basinFilter.  Should be "AL", "EP", "EX" or empty string
   * @return a list of KmlLayer, Outlook and ForecastTrack objects fetched from
   *          the web, or null if reading the data failed on every attempt.
   */
  @SuppressWarnings("unchecked")
  static List fetchStormLayers(String basinFilter)
  {
    List storms = null;
    
    for (boolean attempt : attemptModes)
    {
        
      String downloadUrl = buildDownloadUrl(basinFilter, attempt);
    
      storms = new ArrayList();
      
      byte[] buffer = null;
      ZipInputStream zipInputStream = null;
      ZipEntry entry;
      // Names must contain _5day_, digits and a dot before kml. For ABC_5day_07.tkml, group 1 is
      // ABC, group 2 is 07 and the single character t becomes the suffix _t; ABC_5day_07.kml gets
      // an empty suffix.
      Pattern fileNamePattern = Pattern.compile("(.*)_5day_(\\d*)\\.(.?)kml");
      HttpURLConnection connection = null;
      try
      {
          connection = WebCache.openConnection(downloadUrl, true);
          zipInputStream = new ZipInputStream(
                                connection.getInputStream());
          while ((entry = zipInputStream.getNextEntry()) != null)
          {
            // Each entry is read to its end in 8 KB chunks before the next getNextEntry call,
            // because the zip stream yields one entry at a time.
            ByteArrayOutputStream entryData = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int bytesRead;
            while ((bytesRead = zipInputStream.read(chunk, 0, chunk.length)) != -1)
            {
              entryData.write(chunk, 0, bytesRead);
            }
            buffer = entryData.toByteArray();
            final String name = entry.getName();
            final Matcher matcher = fileNamePattern.matcher(name);
            if (matcher.find())
            {
              String surge = "";
              if (!("".equals(matcher.group(3))))
                surge = "_" + matcher.group(3);
              storms.add(new KmlLayer(matcher.group(1), matcher.group(2), surge, buffer));
            }
            else if ("gtwo.json".equals(name))
              storms.add(new Outlook(basinFilter, buffer));
            else if ("models.kml".equals(name))
              storms.add(0, new ForecastTrack(buffer));
          }
      }
      catch (MalformedURLException e)
      {
          Log.e("STORMLIST", e.getMessage());
      }
      catch (IOException e)
      {
          Log.e("STORMLIST", e.getMessage());
          // A null list makes the loop try the next mode; after the last mode, null is returned to
          // the caller.
          storms = null;
      }
      finally
      {
          if (connection != null)
            connection.disconnect();
      }
      if (storms != null)
        break;
      
    }
    return storms;
  }
}
