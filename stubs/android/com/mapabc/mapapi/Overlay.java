// Stand-in for the MapABC map SDK's Overlay: something a MapView draws over the map.
package com.mapabc.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Called twice a frame, first with shadow true, then false.
	 * Returns true to have the map drawn again.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** A tap on the map at p; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
