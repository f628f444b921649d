// Stand-in for the MapABC map SDK's MapController: the centre and zoom level of a MapView.
package com.mapabc.mapapi;

public class MapController {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 19;

	private final MapView mapView;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 3;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.onMapMoved();
	}

	/** Clamps to the levels the map has and returns the level set. */
	public int setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapView.onMapMoved();
		return zoom;
	}

	public int getZoom() {
		return zoom;
	}

	GeoPoint getCenter() {
		return center;
	}
}
