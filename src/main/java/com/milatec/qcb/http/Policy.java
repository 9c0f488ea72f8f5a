/*
 * Fetches the user agreement with a parameterless GET to Policy/policy and reports through the
 * given ApiListener.
 */
package com.milatec.qcb.http;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Policy {
	private String module = getClass().getSimpleName();

	/**
	 * 用户协议
	 */
	public void policy(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/policy", null, apiListener);
	}
}
