/*
 * Maps a location to the 3x3 grid of 0.1-degree tiles around it and builds the name of each tile,
 * which ZoneProvider uses as download path and cache key. Coordinates are rounded to tenths of a
 * degree. Latitude is clamped at the poles and longitude wraps across the antimeridian.
 */
package com.almeren.client.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for tiling operations
 */
class TileUtils {
    /**
     * Returns nine names in the order of getNeighbours. Near a pole some names repeat, because
     * clamped rows collapse onto the centre row.
     */
    public static List<String> getTileNames(GeoPoint location) {
        if (location == null) {
            throw new IllegalArgumentException("must provide a location");
        }
        List<String> tiles = new ArrayList<String>();
        List<GeoPoint> neighbors = getNeighbours(location);
        for(GeoPoint loc : neighbors){
            tiles.add(getTileName(loc));
        }
        return tiles;
    }

    /***
     * @return a list containing the location in tile resolution (0.1-degree)
     *         and its neighbors, row by row from Northwest to Southeast.
     */
    public static List<GeoPoint> getNeighbours(GeoPoint location) {
        if (location == null) {
            throw new IllegalArgumentException("must provide a location");
        }
        List<GeoPoint> neighbors = new ArrayList<GeoPoint>();

        // Works in tenths of a degree, so 37.77 becomes 377.7 and rounds to 378.
        double lat = location.getLatitude() * 10;
        double lon = location.getLongitude() * 10;
        lat = Math.round(lat);
        lon = Math.round(lon);
        int[] latRows = new int[9];
        int[] lonColumns = new int[9];
        // Latitude rows: indices 0-2 are one step north, 3-5 the centre, 6-8 one step south.
        for (int i = 0; i < latRows.length; i++) {
            if (i < 3) {
                latRows[i] = (int) lat + 1;
            } else if (i > 5) {
                latRows[i] = (int) lat - 1;
            } else {
                latRows[i] = (int) lat;
            }

            // Clamping instead of wrapping means that at lat 89.98, which rounds to 900, the north
            // row stays 900, the same as the centre row.
            if (latRows[i] > 900) {
                latRows[i] = 900;
            } else if (latRows[i] < -900) {
                latRows[i] = -900;
            }
        }
        // Longitude columns: i % 3 == 0 is west, 1 the centre, 2 east.
        for (int i = 0; i < lonColumns.length; i++) {
            if (i % 3 == 2) {
                lonColumns[i] = (int) lon + 1;
            } else if (i % 3 == 0) {
                lonColumns[i] = (int) lon - 1;
            } else {
                lonColumns[i] = (int) lon;
            }
            // Wraps across the antimeridian: with a centre column of 1800 the east column 1801
            // becomes -1799.
            if (lonColumns[i] > 1800) {
                lonColumns[i] = lonColumns[i] - 3600;
            } else if (lonColumns[i] < -1800) {
                lonColumns[i] = lonColumns[i] + 3600;
            }
        }
        // Pairing row i with column i gives the order NW, N, NE, W, centre, E, SW, S, SE.
        for (int i = 0; i < 9; i++) {
            GeoPoint loc = new GeoPoint();
            loc.setLatitude((double) latRows[i] / 10);
            loc.setLongitude((double) lonColumns[i] / 10);
            neighbors.add(loc);
        }
        return neighbors;
    }

    /**
     * The name is "tile_", then the absolute latitude in tenths padded to three digits with N or
     * S, then the absolute longitude in tenths padded to four digits with E or W. For example,
     * 37.8, -122.4 gives tile_378N1224W, and 0.1, 0.2 gives tile_001N0002E.
     */
    public static String getTileName(GeoPoint location) {
        if (location == null) {
            throw new IllegalArgumentException("must provide a location");
        }

        double lat = location.getLatitude() * 10;
        double lon = location.getLongitude() * 10;
        String latS = Integer.toString((int) Math.round(Math.abs(lat)));
        String lonS = Integer.toString((int) Math.round(Math.abs(lon)));

        while (latS.length() < 3) {

            latS = "0" + latS;
        }
        while (lonS.length() < 4) {
            lonS = "0" + lonS;
        }
        String tileFile = "tile_";
        // The hemisphere is taken from the unrounded value, so latitude -0.04 gives 000S while 0.0
        // gives 000N.
        if (lat < 0) {
            tileFile += latS + "S";
        } else {
            tileFile += latS + "N";
        }
        if (lon < 0) {
            tileFile += lonS + "W";
        } else {
            tileFile += lonS + "E";
        }
        return tileFile;
    }
}
