// Stand-in for the Baidu map SDK's PolylineOptions: builder for a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int width;
	private int color;
	private int zIndex;

	/**
	 * Any number of points passes here, but Baidu throws IllegalArgumentException for fewer than
	 * two.
	 */
	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		Polyline line = new Polyline();
		line.points = points;
		line.width = width;
		line.color = color;
		line.zIndex = zIndex;
		return line;
	}
}
