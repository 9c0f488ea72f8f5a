/*
 * Asks for the coupon how-to content with a GET to GetCoupon/getcoupon. It passes null instead of
 * parameters and reports through the given ApiListener.
 */
package com.milatec.qcb.http;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class GetCoupon {
	private String module = getClass().getSimpleName();

	/**
	 * 如何获取优惠券
	 */
	public void getcoupon(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/getcoupon", null, apiListener);
	}
}
