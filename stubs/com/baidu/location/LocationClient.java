// Stand-in for the Baidu location SDK's LocationClient: fixes come from the location.* system properties, else from Android's last known location.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * While started, each registered listener gets a fix on the main looper right after start() and
 * then every scanSpan ms (when scanSpan is at least 1000). The fix is, in order:
 * the system properties location.latitude and location.longitude (with location.radius, and
 * location.address, location.province and location.city when the option asks for an address);
 * else LocationManager.getLastKnownLocation of the gps (when the option opens GPS) or network
 * provider, without address parts; else a failure of type 167 at 4.9E-324, 4.9E-324.
 */
public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable report = new Runnable() {
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
				listener.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started)
			return;
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		String latitude = System.getProperty("location.latitude");
		if (latitude != null) {
			BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(latitude),
					Double.parseDouble(System.getProperty("location.longitude", "0")),
					Float.parseFloat(System.getProperty("location.radius", "0")));
			if (option.isNeedAddress) {
				location.addrStr = System.getProperty("location.address");
				location.province = System.getProperty("location.province");
				location.city = System.getProperty("location.city");
			}
			return location;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location last = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			int type = BDLocation.TypeGpsLocation;
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
			if (last != null)
				return new BDLocation(type, last.getLatitude(), last.getLongitude(), last.getAccuracy());
		} catch (SecurityException e) {
			// Without the location permission Android gives no fix; the SDK then reports a failure.
		}
		return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, 0);
	}
}
