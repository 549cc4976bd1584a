// Stand-in for the Baidu search SDK's RoutePlanSearch: with no road data, a driving search answers one route running straight from the start to the end.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Arrays;
import java.util.Collections;

public class RoutePlanSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/** Releases the search: answers still on their way are no longer delivered. */
	public void destroy() {
		listener = null;
	}

	/** The answer comes on the main looper after this call: one line of one step from the start node to the end node. */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		LatLng from = option.from.location;
		LatLng to = option.to.location;
		DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(Arrays.asList(from, to));
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(RouteNode.location(from), RouteNode.location(to),
						Collections.singletonList(step))));
		handler.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}
}
