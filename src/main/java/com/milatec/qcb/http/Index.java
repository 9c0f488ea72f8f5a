/*
 * Fetches the home screen data. index sends a GET with no parameters (null), and indexLoad sends
 * the same kind of GET with p to load more. Both report only through the ApiListener.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Index {
	private String module = getClass().getSimpleName();

	/**
	 * 首页
	 */
	public void index(ApiListener apiListener) {

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/index", null, apiListener);
	}

	/**
	 * 首页加载更多
	 */
	public void indexLoad(String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/indexLoad", params, apiListener);
	}
}
