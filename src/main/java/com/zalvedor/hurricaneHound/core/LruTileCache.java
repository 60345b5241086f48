/*
 * Access-ordered tile map that drops its least recently used entry once it holds more than the
 * static maxSize, and recycles a tile's bitmap when the tile is removed through remove.
 */
package com.zalvedor.hurricaneHound.core;

import java.util.LinkedHashMap;
import java.util.Map;

class LruTileCache extends LinkedHashMap {
    public static int maxSize = 16;

    LruTileCache() {
        // The true flag selects access order, so each get moves the entry to the most recent end.
        super(maxSize, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }

    @Override
    public Object remove(Object key) {
        Object value = null;

        // Values are cast to WeatherTile, so only tiles may be stored.
        if ((value = get(key)) != null)
            ((WeatherTile)value).recycle();

        return super.remove(key);
    }
}
