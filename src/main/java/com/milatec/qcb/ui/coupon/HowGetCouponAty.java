/*
 * Loads an HTML page explaining how to get coupons. requestData shows a progress view and calls
 * GetCoupon.getcoupon. onComplete then parses the response's top-level keys into a map and renders
 * its "data" value in the WebView.
 */
package com.milatec.qcb.ui.coupon;

import android.os.Bundle;
import android.webkit.WebView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.GetCoupon;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.util.Map;

/**
 * 如何获取优惠券
 */
public class HowGetCouponAty extends BaseAty {

	@ViewInject(R.id.get_coupon_webview)
	private WebView webView;

	private GetCoupon getCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setTitle("如何获取代金券");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_how_get_coupon;
	}

	@Override
	protected void initialized() {
		getCoupon = new GetCoupon();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		getCoupon.getcoupon(this);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
		// Uses a null base URL and "utf-8" encoding; the HTML string is rendered directly rather
		// than fetched.
		webView.loadDataWithBaseURL(null, data.get("data"), "text/html", "utf-8", null);
		super.onComplete(requestUrl, responseInfo);
	}
}
