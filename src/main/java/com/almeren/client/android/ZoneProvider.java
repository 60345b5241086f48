/*
 * Loads zone centroids and mall bounding boxes for the nine tiles around the current location.
 * Each tile comes from a DiskLruCache when present; otherwise its JSON is downloaded over HTTPS
 * and cached whole, so the zones and malls of one tile come from the same body. getZones and
 * getMalls first let the subclass purge, then memoize their lists in fields until those fields are
 * set back to null. Download failures are counted through recordFailure, and after more than five
 * an empty object is cached, so the tile is not requested while that entry lasts. A timeout ends
 * the remaining tiles of a pass.
 */
package com.almeren.client.android;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ZoneProvider {

    /**
     * Memoized result of getZones. Null means not yet built, and setting it to null forces a
     * reload on the next call.
     */
    protected List<double[]> zones;
    protected List<MallBounds> malls;
    protected GeoPoint location;
    /**
     * Opened lazily by getDiskCache and set back to null by closeCache.
     */
    private DiskLruCache diskCache;

    /**
     * Keys are lower-cased with Locale.US, matching isCached and readTileFromCache.
     * DiskLruCache.edit returns null while the entry is being edited, and then nothing is written.
     * Otherwise the JSON text is written as value 0, committed and flushed.
     */
    private void putInCache(String tile, String jsonStr) {

        if (getDiskCache() != null) {
            DiskLruCache.Editor editor = null;
            try {
                editor = getDiskCache().edit(tile.toLowerCase(Locale.US));
                if (editor != null) {
                    OutputStream stream = new BufferedOutputStream(editor.newOutputStream(0));
                    stream.write(jsonStr.getBytes());
                    stream.close();
                    editor.commit();
                    getDiskCache().flush();
                    AgentLog.logDebug("ZoneProvider", "zone put in cache ", tile);
                }
            } catch (IOException e) {
                AgentLog.logError("ZoneProvider", "Error putting zone in cache ", tile, e);
                // The edit is aborted so a half-written entry is not kept. If the abort fails, a
                // RuntimeException is thrown instead.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Exception e1) {
                        throw new RuntimeException("Error aborting cache", e);
                    }
                }
            }
        }
    }

    /**
     * Sends one event map with the message, exception type, tile and URL through EventLogger.
     */
    private void reportFailure(String message, String type, String tile, String url){
        HashMap failureMap = new HashMap();
        failureMap.put("tile_download_failure", message);
        failureMap.put("type", type);
        failureMap.put("tile", tile);
        failureMap.put("url", url);
        EventLogger.logEventMap(failureMap);
    }

    /**
     * Only checks whether a snapshot exists and closes it at once. A read error counts as not
     * cached, which sends the tile to download. Without a cache it returns false.
     */
    private boolean isCached(String tile) {
        boolean containsTile = false;

        if (getDiskCache() != null) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = getDiskCache().get(tile.toLowerCase(Locale.US));
                if (snapshot != null) {
                    containsTile = true;
                } else {
                    containsTile = false;
                }
            } catch (IOException e) {
                AgentLog.logError("ZoneProvider", "Error getting zone from cache", e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
            AgentLog.logInfo("ZoneProvider","Zone Key ",  tile.toLowerCase(Locale.US) + (containsTile ? " in": " NOT in") + " cache");
        }
        return containsTile;
    }

    /**
     * The default keeps no count and returns 0, so downloadTile never reaches its empty-data
     * fallback unless a subclass counts failures.
     */
    protected int recordFailure(String tile) {
        return 0;
    }

    public abstract GeoPoint getLocation();

    /**
     * Gets list of zones associated with a tile. Tile may come from the cache or be downloaded.
     */
    List<double[]> getTileZones(String tile, boolean refreshTile) {
        List<double[]> tileZones;
        if (!isCached(tile)) {
            if (refreshTile) {
                EventLogger.logDebugEvent("zone_s3", tile);
                tileZones = fetchZones(tile);
            } else {
                tileZones = new ArrayList<double[]>();
            }
        } else {
            EventLogger.logDebugEvent("zone_cache", tile);
            tileZones = loadZonesFromCache(tile);
        }
        return tileZones;
    }

    /**
     * Reads zones.centroids as an array of pairs and skips each bad pair on its own. A missing
     * zones or centroids key, as in the "{}" cached for a missing tile, gives an empty list. The
     * NullPointerException catch covers a null json.
     */
    List<double[]> parseCentroids(JSONObject json) {
        List<double[]> zoneList = new ArrayList<double[]>();
        try {
            JSONObject zones = json.getJSONObject("zones");
            JSONArray centroids = zones.getJSONArray("centroids");
            for (int j = 0; j < centroids.length(); j++) {
                try {
                    JSONArray centroid = centroids.getJSONArray(j);
                    double[] next = new double[]{centroid.getDouble(0), centroid.getDouble(1)};
                    zoneList.add(next);
                } catch (JSONException e) {
                    AgentLog.logError("ZoneProvider", "Could not parse zone centroid", e);
                }
            }
        } catch (JSONException e) {
            AgentLog.logInfo("ZoneProvider", "Could not parse zone json");
        } catch (NullPointerException e) {
            AgentLog.logDebug("ZoneProvider", "No json to parse");
        }
        return zoneList;
    }

    /**
     * @param refreshTiles Will download unchached tiles from S3
     * @return List of zones for this location user's current location
     */
    public List<double[]> getZones(boolean refreshTiles) {
        if (location == null) {
            return null;
        } else {
            // Runs before the memo check, so a purge can happen even while zones are memoized.
            checkCachePurge();
            if (zones == null) {
                List<double[]> zonesTemp = new ArrayList<double[]>();
                try {
                    List<String> myTiles = TileUtils.getTileNames(location);
                    for(String tile : myTiles){
                        zonesTemp.addAll(getTileZones(tile, refreshTiles));
                    }
                } catch (TileTimeoutException e) {
                    AgentLog.logError("ZoneProvider","connection timeout downloading a tile");
                    EventLogger.logEventNoForce("tile_download_failure","connection timeout reached. stopping further tiles in this pass");
                }
                zones = zonesTemp;
            }
            return zones;
        }
    }

    public abstract void setThreshold(double threshold);

    public abstract void setLastZone(Zone zone);

    public abstract void setLocation(GeoPoint location);

    public abstract Zone getLastZone();

    /**
     * Downloads tile from S3 and parses all zones
     */
    List<double[]> fetchZones(String tile) {
        List<double[]> zonestemp = new ArrayList<double[]>();
        JSONObject json = downloadTile(tile);
        if (json != null) {
            zonestemp = parseCentroids(json);
        }
        return zonestemp;
    }

    /**
     * Each mall's bbox holds two points, origin then opposite, and the first two numbers of each
     * feed MallBounds in that order. A bad mall is skipped on its own, and a missing malls key
     * gives an empty list.
     */
    List<MallBounds> parseMalls(JSONObject json) {
        List<MallBounds> mallList = new ArrayList<MallBounds>();
        try {
            JSONArray malls = json.getJSONArray("malls");
            for (int j = 0; j < malls.length(); j++) {
                try {
                    JSONObject mall = malls.getJSONObject(j);
                    JSONArray bbox = mall.getJSONArray("bbox");
                    JSONArray origin = bbox.getJSONArray(0);
                    JSONArray opposite = bbox.getJSONArray(1);
                    MallBounds next = new MallBounds(origin.getDouble(0), origin.getDouble(1), opposite.getDouble(0), opposite.getDouble(1));
                    mallList.add(next);
                } catch (JSONException e) {
                    AgentLog.logError("ZoneProvider", "Could not parse mall details", e);
                }
            }
        } catch (JSONException e) {
            AgentLog.logInfo("ZoneProvider", "Could not parse malls");
        } catch (NullPointerException e) {
            AgentLog.logDebug("ZoneProvider", "No json to parse");
        }
        return mallList;
    }

    public abstract void setLastClosest(GeoPoint bestLocation);

    public abstract GeoPoint getLastClosest();

    /**
     * Reads a tile from the cache.
     *
     * @return returns the zones parsed from cache or empty list if no cache data
     * available
     */
    List<double[]> loadZonesFromCache(String tile) {
        // A cache entry that fails to parse also gives an empty list, since readTileFromCache
        // returns null for it.
        JSONObject json = readTileFromCache(tile);
        if (json == null) {
            return new ArrayList<double[]>();
        }
        return parseCentroids(json);
    }

    public abstract double getThreshold();

    /**
     * Fetch mall data from cache or S3
     */
    List<MallBounds> getTileMalls(String tile) {
        List<MallBounds> mallList;

        if (!isCached(tile)) {
            EventLogger.logDebugEvent("zone_s3",tile);
            mallList = fetchMalls(tile);
        } else {
            EventLogger.logDebugEvent("zone_cache",tile);
            mallList = loadMallsFromCache(tile);
        }
        return mallList;
    }

    public abstract File getZoneFile();

    /**
     * Gets Malls from S3
     */
    List<MallBounds> fetchMalls(String tile) {
        List<MallBounds> mallList = new ArrayList<MallBounds>();
        JSONObject json = downloadTile(tile);
        if (json != null) {
            mallList = parseMalls(json);
        }
        return mallList;
    }

    /**
     * Gets Malls from Cache
     *
     * @return returns a list of malls from cache or an empty list if none
     * available
     */
    List<MallBounds> loadMallsFromCache(String tile) {
        JSONObject json = readTileFromCache(tile);
        if (json == null) {
            return new ArrayList<MallBounds>();
        }

        return parseMalls(json);
    }

    /**
     * Hook run at the start of getZones and getMalls. The default does nothing.
     */
    protected void checkCachePurge() {
    }

    /**
     * Uses the same null-location, memo and timeout handling as getZones, but uncached tiles are
     * always downloaded.
     */
    public List<MallBounds> getMalls() {
        if (location == null) {
            return null;
        } else {
            checkCachePurge();

            if (malls ==null) {
                List<MallBounds> mallsTemp = new ArrayList<MallBounds>();
                AgentLog.logDebug("ZoneProvider", "zone_s3", String.format("%b",mallsTemp==null));
                try {
                    List<String> myTiles = TileUtils.getTileNames(location);
                    for(String tile : myTiles){
                        mallsTemp.addAll(getTileMalls(tile));
                    }
                } catch (TileTimeoutException e) {
                    AgentLog.logError("ZoneProvider","connection timeout downloading a tile");
                    EventLogger.logEventNoForce("tile_download_failure","connection timeout reached. stopping further tiles in this pass");
                }
                malls = mallsTemp;
                AgentLog.logDebug("ZoneProvider", "number of malls: ", String.format("%d",malls.size()));

            }
            return malls;

        }
    }

    /** Downloads a tile file from S3
     * @return Parsed JSON object, an empty one once the retries are exhausted, or null if the tile could not be loaded
     */
    JSONObject downloadTile(String tile) {

        // Outcomes: 200 gives the body with its line breaks dropped, parsed and cached. 404 or 403
        // gives "{}", cached so the tile is not requested again. A timeout is counted as a failure
        // and then rethrown. Other errors, a body that doesn't parse among them, are counted, return
        // null and cache nothing.
        StringBuilder builder = new StringBuilder();
        // The tile name is appended with its case unchanged, while cache keys are lower-cased.
        String tileUrl = "https://tiles.example/zoning_data/tiles_r58/" + tile;
        AgentLog.logDebug("ZoneProvider", "S3 path: ", tileUrl);
        JSONObject json = null;

        //Create new HTTP connection
        boolean hasError = false;
        HttpURLConnection connection = null;
        TileTimeoutException timeout = null;
        try {
            URL url = new URL(tileUrl);
            // This system property turns off HTTP keep-alive for the whole process, not only for
            // this request.
            System.setProperty("http.keepAlive", "false");
            connection = (HttpURLConnection) url.openConnection();
            // Only a two-minute read timeout is set. Expiry raises the SocketTimeoutException
            // handled below.
            connection.setReadTimeout(2 * 60 * 1000);
            connection.setRequestMethod("GET");
            connection.connect();
            int statusCode = connection.getResponseCode();

            //Successful HTTP response
            if (statusCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
            } else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new FileNotFoundException("File not found: " + statusCode);
            } else {
                throw new Exception("Response Code " + statusCode);
            }

        } catch (SocketTimeoutException e) {
            hasError = true;
            reportFailure(e.getMessage(),e.getClass().getSimpleName(), tile, tileUrl);
            // The timeout is held instead of thrown so that the failure count below still runs
            // before it is rethrown.
            timeout = new TileTimeoutException("Timeout Reached for " + tile, e);
        } catch (FileNotFoundException e) {
            AgentLog.logError("ZoneProvider", "File not found: ", tile, e);
            reportFailure(e.getMessage(),e.getClass().getSimpleName(), tile, tileUrl);
            // A 403 or 404 leaves hasError false, so no failure is counted and "{}" is parsed and
            // cached as a tile with no data.
            builder = new StringBuilder("{}");
        } catch (Exception e) {
            hasError = true;
            AgentLog.logError("ZoneProvider", "Error to download file", tile, e);
            reportFailure(e.getMessage(),e.getClass().getSimpleName(), tile, tileUrl);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!hasError) {
            try {
                json = new JSONObject(builder.toString());
            } catch (JSONException e) {
                AgentLog.logError("ZoneProvider", "Error JSON Exception Unable to retrieve file: ", tileUrl, e);
                reportFailure(e.getMessage(),e.getClass().getSimpleName(), tile, tileUrl);
                hasError = true;
            }
        }
        if(hasError){
            // More than five failures means the sixth counted failure. It caches "{}" so later
            // passes find the tile cached and stop requesting it.
            int failures = recordFailure(tile);
            if(failures > 5){
                builder = new StringBuilder("{}");
                json = new JSONObject();
                AgentLog.logDebug("ZoneProvider", "Storing empty file, No data found for: ", tile);
                reportFailure("Max retries reached. Caching empty data", "retry count " + Integer.toString(failures), tile, tileUrl);
            }
        }
        // This throw comes before putInCache, so a timeout never caches anything, even past five
        // failures.
        if(timeout != null){
            throw timeout; // always surface the timeout exception
        }
        if (json != null) {
            putInCache(tile, builder.toString());
        }
        return json;

    }

    /**
     * Opens the cache on first use with app version 1, one value per entry and a 1,000,000-byte
     * limit. If opening fails, the field stays null, every cache method skips its work, and each
     * later call tries to open again. In debug mode logErrorOrThrow throws instead.
     */
    protected DiskLruCache getDiskCache() {
        if (diskCache == null) {
            try {
                diskCache = DiskLruCache.open(getZoneFile(), 1, 1, 1000000);
            } catch (IOException e) {
                AgentLog.logErrorOrThrow("ZoneProvider", "Unable to get DiskLruCache instance");
            }
        }
        return diskCache;
    }

    /** Gets a JSON object representing a tile stored in the cached
     * @return null if no data is available, else parsed json
     */
    JSONObject readTileFromCache(String tile) {
        JSONObject json = null;
        if (getDiskCache() != null) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = getDiskCache().get(tile.toLowerCase(Locale.US));
                if (snapshot == null) {
                    return json;
                }
                InputStream is = snapshot.getInputStream(0);
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String text = "";
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        text += line;
                    }
                    reader.close();
                    json = new JSONObject(text);
                    AgentLog.logDebug("ZoneProvider", "Read from cache: ", tile);
                }
            } catch (JSONException e) {
                AgentLog.logError("ZoneProvider", "Error getting zone from cache ", tile, e);
            } catch (IOException e) {
                AgentLog.logError("ZoneProvider", "Error getting zone from cache ", tile, e);
            } catch (Exception e) {
                AgentLog.logError("ZoneProvider", "Error getting file from cache", e);
            } finally {
                if (snapshot != null) {
                    snapshot.close();
                }
            }
        }
        return json;
    }

    /**
     * Clearing the field makes the next getDiskCache reopen the cache. If delete() throws, the field
     * stays set.
     */
    protected void closeCache() throws IOException {
        // DiskLruCache.delete closes the cache and removes all of its files, so every tile must be
        // fetched again.
        if (diskCache != null) {
            diskCache.delete();
            diskCache = null;
        }

    }
}
