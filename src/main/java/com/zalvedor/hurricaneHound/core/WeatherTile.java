/*
 * Represents one 256-pixel square of the Web Mercator map at a given zoom level, and fetches,
 * blends and draws weather imagery for it. The constructor turns zoom, row and column into a
 * bounding box in meters. draw on an UNLOADED tile calls requestLoad, which marks it LOADING and
 * queues it on the application executor. run then calls load on that thread, which downloads each
 * enabled layer, makes dark pixels transparent with enhance, paints satellite then radar into
 * tileBitmap, sets LOADED and calls the MapWrapper back. recycle may run during a load, and load
 * checks for that at its end.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

public class WeatherTile implements Runnable {

    /**
     * Read and written by both the drawing thread and the executor thread that runs load.
     */
    TileState state;
    Bitmap tileBitmap;
    /**
     * Bounding box in Web Mercator meters, passed in this order as the WMS BBOX when loading.
     */
    public double minX, minY, maxX, maxY;
    int tileRow, tileColumn, zoom;
    /**
     * Shared by all tiles and created by the first constructor call.
     */
    static Paint paint;
    /**
     * Set by requestLoad and called back by load after a successful load.
     */
    MapWrapper listener = null;
    /**
     * Creation time of the tile object.
     */
    final Date loadedAt;
    private static BitmapFactory.Options decodeOptions = null;

    /**
     * Global layer switches read by draw and load; with both false, draw does nothing and load
     * leaves the tile unchanged.
     */
    public static boolean radarEnabled = false;
    public static boolean satelliteEnabled = false;

    /**
     * The format fields take the four bounds in meters, then width and height in pixels; EPSG:3857
     * is Web Mercator, matching the bounds.
     */
    final String satelliteUrl =
            "http://www.nowcoast.noaa.gov/arcgis/services/nowcoast/sat_meteo_imagery_goes_time/MapServer/WmsServer?s&version=1.3.0&request=GetMap&Format=image/jpeg&layers=1&CRS=EPSG:3857&BBOX=%f,%f,%f,%f&width=%d&height=%d&styles=&BGCOLOR=0x000000&TRANSPARENT=TRUE";
    final String radarUrl =
            "http://www.nowcoast.noaa.gov/arcgis/services/nowcoast/radar_meteo_imagery_nexrad_time/MapServer/WmsServer?s&version=1.3.0&request=GetMap&Format=image/jpeg&layers=1&CRS=EPSG:3857&BBOX=%f,%f,%f,%f&width=%d&height=%d&styles=&BGCOLOR=0x000000&TRANSPARENT=TRUE";
    final String radarLayerName = "RAS_RIDGE_NEXRAD";
    final String satelliteLayerName = "RAS_GOES";
    final String satelliteI4LayerName = "RAS_GOES_I4";

    WeatherTile (int zoom, int tileRow, int tileColumn) {
        // Web Mercator: earth circumference in meters, divided among the tiles of this zoom level
        double tileSize = 40075016.68557849 / (1 << zoom);
        this.loadedAt = new Date();
        this.zoom = zoom;
        this.tileRow = tileRow;
        this.tileColumn = tileColumn;
        // Index 0 starts at the -20037508.34 m edge. For example, zoom 1 gives tileSize
        // 20037508.34, so tileRow 1 gives minY 0.
        minY = tileRow * tileSize - 20037508.342789244;
        minX = tileColumn * tileSize - 20037508.342789244;
        maxX = (tileColumn + 1) * tileSize - 20037509.342789244;
        maxY = (tileRow + 1) * tileSize - 20037509.342789244;
        state = TileState.UNLOADED;

        // inPurgeable lets the system reclaim decoded pixel memory on older Android releases;
        // these options are one static object shared by every tile.
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();

            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = false;
        }

        if (paint == null) {
            paint = new Paint();
        }
    }

    /**
     * The array is ordered {row, column, zoom}, the same order tileIndexFor returns and keyOf reads.
     */
    public WeatherTile(int[] tileIndex) {
        this(tileIndex[2], tileIndex[0], tileIndex[1]);
    }

    /**
     * Zoom takes the low 5 bits, the column starts at bit 5 and the row at bit 17. Keys stay
     * distinct only while zoom < 32 and column < 4096. Example: {1, 2, 3} gives
     * 131072 | 64 | 3 = 131139.
     */
    public static Integer keyOf(int[] tileIndex) {
        return tileIndex[0] << 17 | tileIndex[1] << 5 | tileIndex[2];
    }

    /**
     * Converts a point to pixel distances east of minX and south of maxY at 256 pixels per tile
     * width, then negates both. Example: a point a quarter tile east of minX gives an x of -64.
     */
    public Point toPixel(GeoPoint pt) {
        double tileSize = 40075016.68557849 / (1 << zoom);

        Point point = new Point();
        double xMercator = lonToMercatorX(pt.getLongitudeE6() / 1000000.0);
        double yMercator = latToMercatorY(pt.getLatitudeE6() / 1000000.0);

        point.x = (int)-Math.round( (xMercator - minX) * 256 / tileSize);
        point.y = (int)-Math.round( (maxY - yMercator) * 256 / tileSize);
        return point;
    }

    /**
     * Finds the tile holding a point by shifting Mercator meters so the -20037508.34 edge becomes
     * 0, then dividing by the tile size after truncating to whole meters. Rows count northward,
     * matching minY in the constructor. Example: zoom 1 and the point at 0,0 gives (20037508.34 +
     * 0) / 20037508.34 = 1 for both row and column.
     */
    public static int[] tileIndexFor(GeoPoint pt, int zoom) {
        double tileSize = 40075016.68557849 / (1 << zoom);
        int tileRow, tileColumn;
        int x = (int)lonToMercatorX(pt.getLongitudeE6() / 1000000.0);
        int y = (int)latToMercatorY(pt.getLatitudeE6() / 1000000.0);

        tileRow = (int)((20037508.342789244 + y) / tileSize);
        tileColumn = (int)((20037508.342789244 + x) / tileSize);
        return new int[]{tileRow, tileColumn, zoom};
    }

    // 6378137 m is the equatorial radius, 0.0174532922519943 the degree-to-radian factor
    protected static double lonToMercatorX(double longitude) {
        // At 180 degrees this gives 6378137 × π ≈ 20037508.34, the half-width used for the tile
        // grid.
        return 6378137.0 * (longitude * 0.0174532922519943);
    }
    // ellipsoidal Mercator; 0.08181919131087181 is the eccentricity, 0.04090959565543591 half of it
    protected static double latToMercatorY(double latitude) {
        // Clamped to ±85 degrees because tan grows without bound toward the poles; any latitude
        // beyond that maps to the 85-degree value.
        latitude = latitude >= 85.0 ? 85.0 : latitude;
        latitude = latitude <= -85.0 ? -85.0 : latitude;

        double rad = latitude * 0.0174532922519943;
        return 6378137.0 * Math.log(Math.tan((Math.PI / 2 + rad) / 2) * Math.pow((1.0 - 0.08181919131087181 * Math.sin(rad)) / (1.0 + 0.08181919131087181 * Math.sin(rad)), 0.04090959565543591));
    }

    /**
     * Freeing is deferred while LOADING: load checks for RECYCLED when it finishes and frees the
     * new bitmap itself, so the bitmap is not freed while the worker is still drawing into it.
     * Repeated calls are harmless because of the null and isRecycled checks.
     */
    public void recycle() {
        if (state == TileState.LOADING) {
            state = TileState.RECYCLED;
        } else {
            state = TileState.RECYCLED;
            if (tileBitmap != null && !tileBitmap.isRecycled()) {
                tileBitmap.recycle();
                tileBitmap = null;
            }
        }
    }

    /**
     * Expects at least 256x256 pixels and consumes its input. Alpha follows the brightest channel:
     * below 60 the pixel becomes fully transparent; otherwise alpha is that maximum plus an
     * eighth, capped at 255. Example: a max of 200 gives 225, while 240 gives 270, capped to 255.
     * Dark backgrounds thus vanish when the layers are stacked.
     */
    Bitmap enhance(Bitmap bmp) {
        int[] pixels = new int[256 * 256];
        int pix;
        int alpha;

        bmp.getPixels(pixels, 0, 256, 0, 0, 256, 256);
        // The input is recycled right after its pixels are copied, so callers must switch to the
        // returned bitmap, as load does.
        bmp.recycle();

        for( int idx = 0; idx < pixels.length; idx++) {
            pix = pixels[idx];
            int r, g, b;
            r = Color.red(pix);
            g = Color.green(pix);
            b = Color.blue(pix);
            int mx = Math.max(r, Math.max(b, g));

            // do color correction & develop
            if (mx < 60) {
                mx = 0;
            } else {
                mx = mx + (mx >> 3); // jack up alpha
                if (mx > 255) {
                    mx = 255;
                }
            }

            alpha = mx;

            // Colour channels are kept; only alpha changes.
            pixels[idx] = Color.argb(alpha, r, g, b);

        }

        return Bitmap.createBitmap(pixels, 256, 256, Bitmap.Config.ARGB_8888);
    }

    /**
     * Runs on an executor thread through run and blocks on up to two downloads.
     */
    public void load() {

        // A tile recycled before its turn came, or one with both layers off, is left as it is.
        if (state != TileState.RECYCLED && (radarEnabled || satelliteEnabled)) {

            // A BLANK tile is never queued again, because requestLoad acts only on UNLOADED tiles.
            if (maxX < -19480910.58974518 ||
                    minX > -1113194.8908425816 ||
                    maxY < -1850569.8650195622 ||
                    minY > 11028513.280956686) {
                // tile lies outside the imagery bounds
                state = TileState.BLANK;
            } else {

                try {
                    String url;
                    HttpURLConnection urlConnection;

                    // load satellite layer
                    Bitmap satlImg = null, radarImg = null;

                    if (satelliteEnabled) {
                        url = String.format(satelliteUrl, minX, minY, maxX, maxY, 256, 256);
                        // openConnection disables caches on every connection, whatever this flag
                        // says.
                        urlConnection = WebCache.openConnection(url, true);
                        // decodeStream returns null when the body is not a decodable image, and
                        // that layer is then left out.
                        satlImg = BitmapFactory.decodeStream(urlConnection.getInputStream(), null, decodeOptions);

                        urlConnection.disconnect();

                        // do color correction & develop
                        if (satlImg != null)
                            satlImg = enhance(satlImg);
                    }

                    // load radar layer
                    if(radarEnabled) {
                        url = String.format(radarUrl, minX, minY, maxX, maxY, 256, 256);
                        urlConnection = WebCache.openConnection(url, true);
                        radarImg = BitmapFactory.decodeStream(urlConnection.getInputStream(), null, decodeOptions);

                        urlConnection.disconnect();

                        // do image processing
                        if (radarImg != null) {
                            radarImg = enhance(radarImg);
                        }
                    }

                    // overlay radar on top of satellite layer
                    if (radarImg != null || satlImg != null) {
                        // Satellite is drawn first so radar lands on top; each source is recycled
                        // once it has been copied.
                        tileBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                        Canvas tmpCanvas = new Canvas(tileBitmap);

                        if (satlImg != null) {
                            tmpCanvas.drawBitmap(satlImg, 0, 0, paint);
                            satlImg.recycle();
                        }

                        if (radarImg != null) {
                            tmpCanvas.drawBitmap(radarImg, 0, 0, paint);
                            radarImg.recycle();
                        }
                    }

                    // tileBitmap is still null here when neither layer yielded an image; UNLOADED
                    // lets the next draw queue the tile again.
                    if (tileBitmap == null) {
                        state = TileState.UNLOADED;
                        System.gc();
                        Log.e("Tile", "unable to allocate tile bitmap");
                    } else if (state == TileState.RECYCLED) {
                        if (tileBitmap != null) {
                            tileBitmap.recycle();
                            tileBitmap = null;
                        }
                    } else {
                        // Only this branch calls the listener back.
                        state = TileState.LOADED;
                        if (listener != null) {
                            listener.onTileLoaded();
                        }
                    }
                } catch (IOException ex) {
                    // Resetting to UNLOADED lets a later draw retry after a network error.
                    state = TileState.UNLOADED;
                    Log.e("Tile", ex.toString());
                }
            }
        }
    }

    /**
     * Only an UNLOADED tile is queued, so draws made while it is LOADING add no more work; the
     * listener is stored for load's callback.
     */
    public void requestLoad(MapWrapper listener) {
        if (state == TileState.UNLOADED) {
            state = TileState.LOADING;
            this.listener = listener;

            HurricaneHoundApplication.executor.submit(this);
        }
    }

    /**
     * Draws the tile only when LOADED, with x and y as its top-left corner. An UNLOADED tile is
     * queued instead and shows nothing this frame, and LOADING and BLANK tiles draw nothing.
     */
    public void draw(MapWrapper listener, Canvas canvas, int x, int y) {
        if (radarEnabled || satelliteEnabled) {
            switch (state) {
                case UNLOADED:
                    requestLoad(listener);
                    break;
                case LOADING:
                    break;
                case LOADED:
                    if (tileBitmap != null) {
                        canvas.drawBitmap(tileBitmap, x, y, null);
                    }
                    break;
                // A RECYCLED tile that still holds a bitmap has it freed here rather than drawn.
                case RECYCLED:
                    if (tileBitmap != null) {
                        recycle();
                    }
                    break;
            }
        }
    }

    @Override
    public void run() {
        try {
            load();
        } catch (Exception ex) {
            // load failures leave the tile as it is
        }
    }
}
