/*
 * Cancels an order by POSTing its order_id to Order/cancelOrder. Nothing is returned; the result
 * comes only through the given ApiListener.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Order {
	private String module = getClass().getSimpleName();

	/**
	 * 取消订单
	 */
	public void cancelOrder(String order_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/cancelOrder", params, apiListener);
	}
}
