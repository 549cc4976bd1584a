/*
 * Stores the logged-in user, location text and car brand as strings in one private
 * SharedPreferences file, together with a first-open flag. The last location object is kept only
 * in memory. Every accessor goes through the static prefs field, so init must run before any other
 * call; MainApplication does this at startup. Missing string keys read as the empty string, which
 * isLogin and getCurLatLng treat as absent.
 */
package com.solteto.ddbaobiao;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

/**
 * 用户中心：登录用户（uid、token、手机号、姓名）、当前位置、车辆品牌和首次打开标志，
 * 保存在应用的 SharedPreferences 中。MainApplication 启动时调用 init 传入上下文。
 */
public class UserCenter {

	private static final String PREFS_NAME = "usercenter";
	private static final String KEY_UID = "uid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_FIRST_OPEN = "firstOpen";
	private static final String KEY_CUR_LATITUTE = "curLatitute";
	private static final String KEY_CUR_LONGITUTE = "curLongitute";
	private static final String KEY_CUR_ADDR = "curAddr";
	private static final String KEY_CAR_BRAND = "carBrand";

	private static SharedPreferences prefs;
	/** 最近一次定位数据，只在内存中保存 */
	private static MyLocationData curLocation;

	/**
	 * Uses the application context so the static field does not keep an activity alive.
	 */
	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Absent keys return the empty string, never null, so callers can call equals without a null
	 * check.
	 */
	private static String get(String key) {
		return prefs.getString(key, "");
	}

	private static void put(String key, String value) {
		// commit writes to disk before returning.
		prefs.edit().putString(key, value).commit();
	}

	public static String getUid() {
		return get(KEY_UID);
	}

	public static void setUid(String uid) {
		put(KEY_UID, uid);
	}

	public static String getToken() {
		return get(KEY_TOKEN);
	}

	public static void setToken(String token) {
		put(KEY_TOKEN, token);
	}

	public static String getPhone() {
		return get(KEY_PHONE);
	}

	public static void setPhone(String phone) {
		put(KEY_PHONE, phone);
	}

	public static String getNickName() {
		return get(KEY_NICKNAME);
	}

	public static void setNickName(String nickName) {
		put(KEY_NICKNAME, nickName);
	}

	/** 有 uid 和 token 即为已登录 */
	public static boolean isLogin() {
		// Example: a stored uid with an empty token returns false.
		return !getUid().equals("") && !getToken().equals("");
	}

	public static boolean isNotLogin() {
		return !isLogin();
	}

	/** 引导页看完之前为 true */
	public static boolean isFirstOpen() {
		// Defaults to true when the flag has never been written.
		return prefs.getBoolean(KEY_FIRST_OPEN, true);
	}

	public static void setFirstOpen(boolean firstOpen) {
		prefs.edit().putBoolean(KEY_FIRST_OPEN, firstOpen).commit();
	}

	public static String getCurLatitute() {
		return get(KEY_CUR_LATITUTE);
	}

	public static void setCurLatitute(String latitute) {
		put(KEY_CUR_LATITUTE, latitute);
	}

	public static String getCurLongitute() {
		return get(KEY_CUR_LONGITUTE);
	}

	public static void setCurLongitute(String longitute) {
		put(KEY_CUR_LONGITUTE, longitute);
	}

	public static String getCurAddr() {
		return get(KEY_CUR_ADDR);
	}

	public static void setCurAddr(String addr) {
		put(KEY_CUR_ADDR, addr);
	}

	/** 当前经纬度，未定位时为 (0,0) */
	public static LatLng getCurLatLng() {
		// Example: stored "31.2" and "121.5" give LatLng(31.2, 121.5); an empty value gives 0 for
		// that axis.
		return new LatLng(toDouble(getCurLatitute()), toDouble(getCurLongitute()));
	}

	private static double toDouble(String value) {
		// Non-empty text that is not a number makes parseDouble throw NumberFormatException.
		return value.equals("") ? 0d : Double.parseDouble(value);
	}

	public static MyLocationData getCurLocation() {
		return curLocation;
	}

	public static void setCurLocation(MyLocationData location) {
		curLocation = location;
	}

	public static String getCarBrand() {
		return get(KEY_CAR_BRAND);
	}

	public static void setCarBrand(String brand) {
		put(KEY_CAR_BRAND, brand);
	}

	/** 退出登录：清除 uid、token、手机号和姓名 */
	public static void exit(Context context) {
		// Leaves location, car brand and the first-open flag in place; isLogin is false afterwards
		// because uid and token are gone.
		prefs.edit().remove(KEY_UID).remove(KEY_TOKEN).remove(KEY_PHONE)
				.remove(KEY_NICKNAME).commit();
	}
}
