package com.solteto.ddbaobiao.common;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solteto.ddbaobiao.R;
import com.task.API;

/**
 * 网页页面：extras 中 id 指定的页面（API.gethtml(id)）显示在 WebView 中，title 显示在标题栏。
 */
public class WebActivity extends BaseHead {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		leftBtn(0);
		Bundle bundle = getIntent().getExtras();
		String id = bundle.getString("id");
		String title = bundle.getString("title");
		setTitle(title == null ? "" : title);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(API.gethtml(id));
	}
}
