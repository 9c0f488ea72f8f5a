/*
 * Asks the serviceline endpoint by GET with no parameters, passing null for params, and reports
 * the reply only through the given ApiListener.
 */
package com.milatec.qcb.http;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class ServiceLine {
	String module = getClass().getSimpleName();

	/**
	 * 获取电话
	 */
	public void serviceline( ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/serviceline", null, apiListener);
	}
}
