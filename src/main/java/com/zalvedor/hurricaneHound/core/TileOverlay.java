/*
 * Draws radar or weather satellite tiles over the map from a TileManager cache sized to the view.
 * Drawing happens only in the non-shadow pass, when either WeatherTile flag is on and the map zoom
 * is at least 5. A zoom change notifies the application and empties the cache, and a change in
 * view size rebuilds the cache.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;

import com.mapquest.android.maps.BoundingBox;
import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapLayer;
import com.zalvedor.mapwrap.MapProjection;
import com.zalvedor.mapwrap.MapWrapper;

public class TileOverlay implements MapLayer
{
  TileManager tileCache;
  int         lastZoom;
  int       cachedWidth;
  int       cachedHeight;

  public void resizeCache(MapWrapper mapView)
  {
    cachedWidth = mapView.getWidth();
    cachedHeight = mapView.getHeight();
    // The cache holds enough 256-pixel tiles to cover the view plus two spare on each axis: a 720
    // by 1280 view gives (2 + 2) * (2 + 5) = 28 tiles.
    int cacheSize =
      (2 + cachedWidth / 256) 
                                      * (2 + cachedHeight / 256);
    Log.d("HHOUND", "cache size = " + cacheSize);
    tileCache = new TileManager(cacheSize);
  }

  public void clearCache()
  {
    Log.w("HHOUND", "clear called!");
    tileCache.clearCache();
  }

  @Override
  public void drawOverlay(Canvas canvas, MapWrapper mapView, boolean shadow)
  {
    if (!shadow && 
                  (WeatherTile.radarEnabled || WeatherTile.satelliteEnabled))
    {
      if (mapView.getWidth() != cachedWidth ||
                                   mapView.getHeight() != cachedHeight)
        resizeCache(mapView);
      MapProjection map = mapView.getProjection();
      int zoom = mapView.getZoomLevel();
      if (zoom >= 5)
      {
        if (zoom != lastZoom)
        {
          lastZoom = zoom;
          HurricaneHoundApplication.onZoomChanged();
          tileCache.clearCache();
        }
        int width = mapView.getWidth();

        BoundingBox viewBounds = mapView.getBoundingBox(new BoundingBox());
        GeoPoint bottomLeft = new GeoPoint(viewBounds.lr.getLatitude(),
                                          viewBounds.ul.getLongitude());
        GeoPoint topRight = new GeoPoint(viewBounds.ul.getLatitude(),
                                            viewBounds.lr.getLongitude());

        // Tiles are requested one zoom level below the map's, and every index below uses that
        // lower level.
        zoom--;
        int[] llIdx = WeatherTile.tileIndexFor(bottomLeft, zoom);
        int[] urIdx = WeatherTile.tileIndexFor(topRight, zoom);

        GeoPoint ul = map.fromPixels(0, 0);
        int[] ulIdx = WeatherTile.tileIndexFor(ul, zoom);
        WeatherTile topTile = tileCache.getTile(ulIdx);

        Point offset = topTile.toPixel(ul);
        Log.d("HHOUND", "offset = " + offset.x + ", " + offset.y);

        // View spans the date line; start drawing from column 0
        if (urIdx[1] < llIdx[1])
        {
          // Across the date line the right column index is smaller than the left. With 16 columns
          // at this level and a left column of 14, x moves right by 2 * 256 = 512 pixels, which
          // skips columns 14 and 15, and drawing starts at column 0.
          offset.x += (1 << zoom) * 256 - llIdx[1] * 256;
          llIdx[1] = 0;
        }
        // Check if we are too zoomed out to continue attempting to draw tiles
        if (width / 256 + 1 < urIdx[1] - llIdx[1])
        {
          Log.d("HHOUND", "zooming?");
        }
        else
        {
          int x = offset.x;
          int y = offset.y;
          // Rows run from the top-right index down to the bottom-left index while y moves down the
          // screen by 256 pixels per row, and x returns to the starting offset for each row.
          for (int i = urIdx[0]; i >= llIdx[0]; i--)
          {
            for (int j = llIdx[1]; j <= urIdx[1]; j++)
            {
              tileCache.getTile(i, j, zoom).draw(mapView, canvas, x, y);
              x += 256;
            }
            x = offset.x;
            y += 256;
          }
        }
      }
    }
  }

  @Override
  public boolean hitTest(GeoPoint point, MapWrapper mapView)
  {
    // Both touch methods return false, so this layer never claims a tap or touch.
    return false;
  }

  @Override
  public boolean handleTouch(MotionEvent event, MapWrapper mapView)
  {
    return false;
  }
}
