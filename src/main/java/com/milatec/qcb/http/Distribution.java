/*
 * Fetches the delivery rules with a parameterless GET to the Distribution module path; ApiTool
 * returns the result to the listener on the main thread.
 */
package com.milatec.qcb.http;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Distribution {
	private String module = getClass().getSimpleName();

	/**
	 * 配送规则
	 */
	public void distribution(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/distribution", null, apiListener);
	}
}
