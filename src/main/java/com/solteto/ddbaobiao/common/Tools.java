/*
 * Static helpers: one reports whether the device has a usable network, the other checks a mobile
 * number's format.
 */
package com.solteto.ddbaobiao.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	// 判断网络
	public static boolean isNetwork(Context context) {
		ConnectivityManager mConnectivity = null;
		TelephonyManager mTelephony = null;
		mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		int netType = info.getType();
		int netSubtype = info.getSubtype();
		// Wi-Fi and non-roaming UMTS count only when connected; any other type counts when merely
		// available. No active network gives false.
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
		} else if (netType == ConnectivityManager.TYPE_MOBILE
				&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
				&& !mTelephony.isNetworkRoaming()) {

			return info.isConnected();
		} else {
			return info.isAvailable();
		}
	}

	// 验证手机号是否合法
	public static boolean isMobileNo(String mobiles) { 
		// Exactly 11 digits starting with 1: "13800000000" passes, "1380000000" fails.
		Pattern p = Pattern.compile("^1\\d{10}$"); 
		Matcher m = p.matcher(mobiles); 
		return m.matches(); 
	} 
  
}
