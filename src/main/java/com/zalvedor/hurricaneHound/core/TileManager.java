/*
 * Hands out WeatherTile objects keyed by {row, column, zoom}, creating and caching a tile on a
 * miss. Repeated requests for the same index return the same object until the LRU cache evicts it.
 */
package com.zalvedor.hurricaneHound.core;

public class TileManager {
    LruTileCache cache;

    TileManager(int maxCapacity) {
        if (maxCapacity > 0) {
            // maxSize is static, so setting it here changes the limit for every LruTileCache. It
            // is set before construction because the constructor also uses it as the initial
            // capacity; zero or negative keeps the current limit.
            LruTileCache.maxSize = maxCapacity;
        }
        cache = new LruTileCache();
    }

    public void clearCache() {
        cache.clear();
        // clear does not go through remove, so cleared tiles are not recycled here.
        System.gc();
    }

    WeatherTile getTile(int rowIndex, int columnIndex, int zIndex) {
        return getTile(new int[]{rowIndex, columnIndex, zIndex});
    }

    WeatherTile getTile(int[] tileIndex) {
        WeatherTile tile;

        // The key packs the index as described at WeatherTile.keyOf, so indexes beyond its bit
        // ranges can collide.
        Integer key = WeatherTile.keyOf(tileIndex);

        if ((tile = (WeatherTile) cache.get(key)) == null) {
            tile = new WeatherTile(tileIndex);
            cache.put(key, tile);
        }

        return tile;
    }

}
