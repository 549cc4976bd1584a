/*
 * Sends an HTTP GET or POST carrying five headers read from public static fields, and returns the
 * response entity when the status is 200. getEntity builds the request, swaps in a fresh client
 * held in mClient, applies cookie and timeout settings and executes it. getInputStream just
 * unwraps the entity's content, and closeClient shuts down the client kept from the last call.
 */
package com.task;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public final class TaskHttpUtil {

	/**
	 * The returned entity streams from this client's connection, so it must be read before the
	 * next getEntity call shuts the client down.
	 */
	private static HttpClient mClient;
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	/**
	 * These are sent as same-named headers on both GET and POST; since they are public and static,
	 * a change applies to every later request.
	 */
	public static String sblx ="1";
	public static String ver="1.0";
	public static String uid="";
	public static String token="";
	public static String type="1";

	@SuppressWarnings("resource")
	public static HttpEntity getEntity(String url, ArrayList<BasicNameValuePair> arr,
			int mode) throws ClientProtocolException, IOException {
		HttpUriRequest method = null;
		// A new client is made on every call and kept in mClient; the previous one is shut down
		// first (requests run one at a time on AsyncTask's serial executor).
		closeClient();
		mClient = new DefaultHttpClient();

		switch (mode) {
		case HTTP_GET:
			StringBuilder path = new StringBuilder(url);
			// Names go in as given and values are UTF-8 URL-encoded, each pair followed by '&',
			// and the last '&' is dropped: url /list with a=1 and b=x y becomes /list?a=1&b=x+y. A
			// null or empty list leaves the url untouched.
			if (arr != null && !arr.isEmpty()) {
				path.append("?");
				for (BasicNameValuePair value : arr) {
					path.append(value.getName()).append("=")
							.append(URLEncoder.encode(value.getValue(), "utf-8"))
							.append("&");
				}
				path.deleteCharAt(path.length() - 1);
			}
			method = new HttpGet(path.toString());
			method.setHeader("sblx", sblx);
			method.setHeader("ver", ver);
			method.setHeader("uid", uid);
			method.setHeader("token", token);
			method.setHeader("type", type);
			
			break;

		case HTTP_POST:
			method = new HttpPost(url);
			method.setHeader("sblx", sblx);
			method.setHeader("ver", ver);
			method.setHeader("uid", uid);
			method.setHeader("token", token);
			method.setHeader("type", type);
			// A null or empty list sends the POST with no body.
			if (arr != null && !arr.isEmpty()) {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(arr,
						"utf-8");

				((HttpPost) method).setEntity(entity);
			}
			break;
		}

		HttpClientParams.setCookiePolicy(mClient.getParams(),
				CookiePolicy.BROWSER_COMPATIBILITY);
		// Both timeouts are in milliseconds, so connecting and each wait for data are limited to
		// five seconds.
		mClient.getParams().setParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
		mClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);

		HttpResponse httpResponse = mClient.execute(method);
		// Only status 200 returns the entity. Any other status throws, and the body is not read.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			return httpResponse.getEntity();
		} else {
			throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(),
					httpResponse.getStatusLine().getReasonPhrase());
		}

	}

	public static InputStream getInputStream(String url, ArrayList<BasicNameValuePair> arr,
			int mode) throws IllegalStateException, ClientProtocolException,
			IOException {

		return getEntity(url, arr, mode).getContent();
	}

	/**
	 * 关闭客户端
	 */
	public static void closeClient() {
		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
		}
	}

}
