/*
 * Abstract contract for converting between MapQuest geographic points and screen pixel
 * coordinates, in both directions.
 */
package com.zalvedor.mapwrap;

import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;

public abstract class MapProjection {
    public abstract Point toPixels(GeoPoint geoPoint, Point point);

    public abstract GeoPoint fromPixels(int x, int y);
}
