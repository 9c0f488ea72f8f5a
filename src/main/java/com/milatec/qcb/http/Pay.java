/*
 * Builds the payment requests. index POSTs order_id, m_id and pay_fee for cash on delivery, and
 * successStatus POSTs only order_id to ask for the payment result. Both report through the given
 * ApiListener.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Pay {
	private String module = getClass().getSimpleName();

	/**
	 * 货到付款
	 */
	public void index(String order_id, String m_id, String pay_fee, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("m_id", m_id);
		// pay_fee is sent as the caller formats it and is not recomputed here.
		params.addBodyParameter("pay_fee", pay_fee);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/index", params, apiListener);
	}

	/**
	 * 支付结果
	 */
	public void successStatus(String order_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/successStatus", params, apiListener);
	}
}
