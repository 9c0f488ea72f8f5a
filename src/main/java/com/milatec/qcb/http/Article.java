/*
 * Builds each URL from a fixed base, this class's simple name as module, and the method name, then
 * sends a GET with no parameters through ApiTool. The listener receives the result on the main
 * thread.
 */
package com.milatec.qcb.http;

import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Article {
	/**
	 * getClass() is read at runtime, so a subclass would put its own name into the URL path.
	 */
	private String module = getClass().getSimpleName();

	/**
	 * 关于我们
	 */
	public void protocol(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/protocol", null, apiListener);
	}

	/**
	 * 使用帮助
	 */
	public void useHelp(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/useHelp", null, apiListener);
	}
}
