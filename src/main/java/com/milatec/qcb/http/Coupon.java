/*
 * Posts a coupon exchange, with member id and coupon code as body fields, to the Coupon module
 * path through ApiTool. The listener receives the outcome on the main thread.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Coupon {
	private String module = getClass().getSimpleName();

	/**
	 * 兑换优惠券
	 */
	public void coupon_get(String m_id, String coupon_sn, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// Both values are Strings and no File is added, so ApiTool sends them as a URL-encoded
		// form.
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("coupon_sn", coupon_sn);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/coupon_get", params, apiListener);
	}
}
