// Stand-in for the MapABC map SDK's Projection: converts between map coordinates and the MapView's pixels.
package com.mapabc.mapapi;

import android.graphics.Point;

public interface Projection {
	/** Fills out (or a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
