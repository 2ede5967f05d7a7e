/*
 * Stand-in for the Baidu Map SDK's MapController (from MapView.getController()): sets the point
 * shown at the centre of the MapView and the zoom level (as in web maps: 256 * 2^zoom pixels
 * span 360 degrees). Starts at 0,0 and zoom 12.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mMapView;
	GeoPoint mCenter = new GeoPoint(0, 0);
	float mZoom = 12;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
		mMapView.requestLayout();
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
		mMapView.requestLayout();
	}
}
