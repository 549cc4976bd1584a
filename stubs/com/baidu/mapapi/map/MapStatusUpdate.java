// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and/or zoom, or a fit to bounds, applied to the current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	/** target or bounds null and zoom NaN keep the current value. */
	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	MapStatus apply(MapStatus current, int width, int height) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
		if (bounds != null) {
			newTarget = bounds.getCenter();
			// The zoom is fitted only once the view has a size; the span fills 80% of it.
			if (width > 0 && height > 0) {
				double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
				double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
				double pixelsPerDegree = Math.min(width * 0.8 / dLng, height * 0.8 / dLat);
				newZoom = (float) Math.min(MapView.MAX_ZOOM, Math.max(MapView.MIN_ZOOM,
						Math.log(pixelsPerDegree * 360 / 256) / Math.log(2)));
			}
		}
		return new MapStatus(newTarget, newZoom);
	}
}
