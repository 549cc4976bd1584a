// Working replacement for xUtils' RequestParams: body fields, file parts and headers of one request.
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final List<Header> headers = new ArrayList<Header>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/**
	 * These are plain Headers, where xUtils returns its own header items.
	 */
	public List<Header> getHeaders() {
		return headers;
	}

	/** A url-encoded form, or a multipart body when a File was added. */
	public HttpEntity getEntity() {
		// With no fields or files this gives an empty form body, where xUtils returns null.
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.setCharset(UTF_8);
		ContentType text = ContentType.create("text/plain", UTF_8);
		for (NameValuePair pair : bodyParams) {
			builder.addTextBody(pair.getName(), pair.getValue(), text);
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			builder.addBinaryBody(entry.getKey(), entry.getValue(),
					ContentType.APPLICATION_OCTET_STREAM, entry.getValue().getName());
		}
		return builder.build();
	}
}
