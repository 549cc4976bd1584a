// Working replacement for xUtils' PreferencesCookieStore: an HttpClient cookie store kept in SharedPreferences.
package com.lidroid.xutils.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesCookieStore implements CookieStore {

	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String KEY = "cookies";

	private final SharedPreferences prefs;
	private final List<Cookie> cookies = new ArrayList<Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				BasicClientCookie cookie = new BasicClientCookie(o.getString("name"),
						o.optString("value", null));
				cookie.setDomain(o.optString("domain", null));
				cookie.setPath(o.optString("path", null));
				if (o.has("expiry")) {
					cookie.setExpiryDate(new Date(o.getLong("expiry")));
				}
				cookie.setSecure(o.optBoolean("secure"));
				cookies.add(cookie);
			}
		} catch (JSONException e) {
			cookies.clear();
		}
		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			Cookie c = it.next();
			if (c.getName().equals(cookie.getName()) && eq(c.getDomain(), cookie.getDomain())
					&& eq(c.getPath(), cookie.getPath())) {
				it.remove();
			}
		}
		if (!cookie.isExpired(new Date())) {
			cookies.add(cookie);
		}
		save();
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies);
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean removed = false;
		Iterator<Cookie> it = cookies.iterator();
		while (it.hasNext()) {
			if (it.next().isExpired(date)) {
				it.remove();
				removed = true;
			}
		}
		if (removed) {
			save();
		}
		return removed;
	}

	@Override
	public synchronized void clear() {
		cookies.clear();
		save();
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Cookie c : cookies) {
				JSONObject o = new JSONObject();
				o.put("name", c.getName());
				o.put("value", c.getValue());
				o.put("domain", c.getDomain());
				o.put("path", c.getPath());
				if (c.getExpiryDate() != null) {
					o.put("expiry", c.getExpiryDate().getTime());
				}
				o.put("secure", c.isSecure());
				array.put(o);
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		prefs.edit().putString(KEY, array.toString()).commit();
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
