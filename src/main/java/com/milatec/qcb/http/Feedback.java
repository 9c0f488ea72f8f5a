/*
 * Posts a phone number and feedback text as body fields to the Feedback module path through
 * ApiTool. The outcome comes back through the listener on the main thread.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Feedback {
	private String module = getClass().getSimpleName();

	/**
	 * 意见反馈
	 */
	public void feedback(String phone, String content, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// With only String values in the body, ApiTool sends them as a URL-encoded form rather
		// than multipart.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("content", content);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/feedback", params, apiListener);
	}
}
