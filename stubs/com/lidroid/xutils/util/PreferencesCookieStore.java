// Working replacement for xUtils' PreferencesCookieStore: an HttpClient cookie store (the app only declares one and passes null).
package com.lidroid.xutils.util;

import org.apache.http.impl.client.BasicCookieStore;

public class PreferencesCookieStore extends BasicCookieStore {
}
