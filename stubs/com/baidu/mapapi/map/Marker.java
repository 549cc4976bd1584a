// Stand-in for the Baidu map SDK's Marker: an icon at a point, shown as a child view of the MapView (its tag is the Marker).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	LatLng position;
	BitmapDescriptor icon;
	/** The icon's view on the MapView. */
	View view;

	public LatLng getPosition() {
		return position;
	}
}
