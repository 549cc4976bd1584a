// Working replacement for xUtils' HttpUtils: real HTTP through Apache HttpClient 4.5 on a worker thread, callbacks on the main looper.
package com.lidroid.xutils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

public class HttpUtils {

	private static final int TIMEOUT = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PreferencesCookieStore cookieStore;

	/** Cookies of the requests are read from and kept in this store; null uses none. */
	public void configCookieStore(PreferencesCookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	/**
	 * POST sends the params as a url-encoded form, or as multipart when a File was added (the app
	 * sends nothing else). The callback hears onStart, onLoading(total, 0, true) and
	 * onLoading(total, total, true) around the upload, then onSuccess with the body of a 200
	 * answer or onFailure.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute(method, url, params, callBack);
			}
		}).start();
	}

	private void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(
				RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
		if (cookieStore != null) {
			builder.setDefaultCookieStore(cookieStore);
		}
		// Plain http only: the default https factory clashes with the old org.apache.http.conn.ssl
		// classes of the Android framework jar (NoSuchFieldError INSTANCE).
		builder.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
		CloseableHttpClient client = builder.build();
		try {
			HttpPost request = new HttpPost(url);
			HttpEntity entity = params.getEntity();
			request.setEntity(entity);
			for (Header header : params.getHeaders()) {
				request.addHeader(header);
			}
			final long size = entity.getContentLength();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(size, 0, true);
				}
			});
			CloseableHttpResponse response = client.execute(request);
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(size, size, true);
					}
				});
				final int status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					final String reason = status + " " + response.getStatusLine().getReasonPhrase();
					EntityUtils.consumeQuietly(response.getEntity());
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(reason), reason);
						}
					});
					return;
				}
				HttpEntity body = response.getEntity();
				final String result = body == null ? "" : EntityUtils.toString(body, "UTF-8");
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(new ResponseInfo<String>(result));
					}
				});
			} finally {
				response.close();
			}
		} catch (final IOException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
