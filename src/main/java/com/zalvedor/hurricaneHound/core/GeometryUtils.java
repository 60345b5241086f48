/*
 * Hit-tests map positions in screen pixels. Each GeoPoint is projected through the given
 * MapProjection and then compared by squared distance against tolerance, so no square root is
 * taken.
 */
package com.zalvedor.hurricaneHound.core;

import android.graphics.Point;

import com.mapquest.android.maps.GeoPoint;
import com.zalvedor.mapwrap.MapProjection;

import java.util.List;

public class GeometryUtils
{
	/**
	 * A squared pixel distance; a hit must be strictly below it.
	 */
	public static int	tolerance	= 400;	// 20 pixels

	public static boolean isNear(GeoPoint p1, GeoPoint p2, MapProjection p)
	{
		if (p1 == null || p2 == null)
			return false;
		else
		{
			Point point1 = new Point();
			Point point2 = new Point();
			p.toPixels(p1, point1);
			p.toPixels(p2, point2);
			// Example: points 12 px apart across and 15 px apart down give 144 + 225 = 369, which
			// is under 400, so they count as near.
			return (Math.pow((double) (point1.x - point2.x), 2) + Math.pow((double) (point1.y - point2.y), 2)) < tolerance;
		}
	}

	/**
	 * Treats each consecutive pair of path points as a segment and stops at the first one within
	 * tolerance. A null point, or a path of fewer than two points, is never near.
	 */
	public static boolean isNearPath(GeoPoint p1, List path, MapProjection p)
	{
		if (p1 == null)
			return false;
		else
		{
			Point seg1 = new Point();
			Point seg2 = new Point();
			Point point = new Point();
			p.toPixels(p1, point);
			int numpoints = path.size();
			if (numpoints < 2)
				return false;
			else
			{
				p.toPixels((GeoPoint) path.get(0), seg1);
				seg2 = new Point();
				for (int i = 1; i < numpoints; i++)
				{
					p.toPixels((GeoPoint) path.get(i), seg2);
					int dx = seg2.x - seg1.x;
					int dy = seg2.y - seg1.y;
					// Project the point onto the segment, clamped to its ends
					double u = (double) ((point.x - seg1.x) * dx + (point.y - seg1.y)
							* dy)
							/ (dx * dx + dy * dy);
					if (u < 0.0)
						u = 0.0;
					else if (u > 1.0)
						u = 1.0;
					double px = seg1.x + u * dx;
					double py = seg1.y + u * dy;
					if (((px - point.x) * (px - point.x) + (py - point.y)
							* (py - point.y)) < tolerance)
						return true;
					// The segment's end becomes the next segment's start, so each path point is
					// projected only once.
					seg1.set(seg2.x, seg2.y);
				}
			}
		}
		return false;
	}

	public static boolean isNearAnyPath(GeoPoint point,
			List paths, MapProjection p)
	{
		// Each element of paths must itself be a list of GeoPoints. Returns true on the first near
		// path and false for an empty list.
		for (List path : (List<List>) paths)
		{
			if (isNearPath(point, path, p))
				return true;
		}
		return false;
	}
}
