// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, info window and listeners of one MapView.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps a MapView's status, overlays and info window, and shows markers and the info window as
 * child views of that MapView. setMapStatus works out the next status from the view's size, then
 * calls the status listener's start, change and finish in that order; animateMapStatus posts the
 * same call to the main looper. Each added marker restacks the children by zIndex.
 */
public class BaiduMap {
	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.apply(status, mapView.getWidth(), mapView.getHeight());
		statusChangeStart();
		moveTo(next);
		statusChangeFinish();
	}

	/** Like setMapStatus, but applied on the main looper afterwards, as an animation ends after the call. */
	public void animateMapStatus(final MapStatusUpdate update) {
		handler.post(new Runnable() {
			public void run() {
				setMapStatus(update);
			}
		});
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * The data is only stored here and nothing is drawn, whereas the SDK draws the location marker
	 * on the map.
	 */
	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		if (overlay instanceof Marker) {
			final Marker marker = (Marker) overlay;
			marker.view = marker.icon.toView(mapView.getContext());
			marker.view.setTag(marker);
			marker.view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (markerClickListener != null)
						markerClickListener.onMarkerClick(marker);
				}
			});
			mapView.addView(marker.view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			restack();
		}
		mapView.invalidate();
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		if (overlay instanceof Marker)
			mapView.removeView(((Marker) overlay).view);
		mapView.invalidate();
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			removeOverlay(overlay);
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		window.view = window.bitmap.toView(mapView.getContext());
		final InfoWindow.OnInfoWindowClickListener listener = window.listener;
		if (listener != null) {
			window.view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onInfoWindowClick();
				}
			});
		}
		mapView.addView(window.view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow.view = null;
			infoWindow = null;
		}
	}

	/** Child order is drawing and touch order: markers by zIndex (equal ones by age), the info window on top. */
	private void restack() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker)
				markers.add((Marker) overlay);
		}
		Collections.sort(markers, new Comparator<Marker>() {
			public int compare(Marker a, Marker b) {
				return a.zIndex - b.zIndex;
			}
		});
		for (Marker marker : markers)
			mapView.bringChildToFront(marker.view);
		if (infoWindow != null)
			mapView.bringChildToFront(infoWindow.view);
	}

	void mapClick(LatLng point) {
		if (mapClickListener != null)
			mapClickListener.onMapClick(point);
	}

	void statusChangeStart() {
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChangeStart(status);
	}

	void moveTo(MapStatus next) {
		status = next;
		mapView.requestLayout();
		mapView.invalidate();
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChange(status);
	}

	void statusChangeFinish() {
		if (statusChangeListener != null)
			statusChangeListener.onMapStatusChangeFinish(status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}
}
