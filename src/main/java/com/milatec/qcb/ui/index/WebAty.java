/*
 * Shows a web page in a WebView. The URL comes from the "url" extra, which startLookBanner sets
 * for type "1" banners.
 */
package com.milatec.qcb.ui.index;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * 网页：显示 url 所指的页面
 */
public class WebAty extends BaseAty {
	@ViewInject(R.id.web_webview)
	private WebView webView;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_web;
	}

	@Override
	protected void initialized() {
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void requestData() {
		// This runs inside super.onCreate, after initialized has set the client, so the very first
		// load already uses that client.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("详情");
	}
}
