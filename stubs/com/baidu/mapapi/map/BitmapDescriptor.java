// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker or info-window image, kept as a drawable resource id or as the app's view.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapDescriptor {
	private final int resourceId;
	private final View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The view that shows this image on the map. */
	View toView(Context context) {
		if (view != null) {
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			return view;
		}
		ImageView image = new ImageView(context);
		image.setImageResource(resourceId);
		return image;
	}

	/** The stand-in holds no bitmap of its own, so there is nothing to free. */
	public void recycle() {
	}
}
