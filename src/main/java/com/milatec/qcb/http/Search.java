/*
 * Builds GET requests for the search endpoints, sending each argument as a query-string parameter
 * and leaving the response to the ApiListener through ApiTool.getApi.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

/**
 * 搜索记录
 */
public class Search {
	private String module = getClass().getSimpleName();

	/**
	 * 搜索记录
	 */
	public void searchLog(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/searchLog", params, apiListener);
	}
	/**
	 * 搜索
	 */
	public void search(String m_id, String goods_name,String price,String volume,String p, ApiListener apiListener) {
		ApiTool apiTool = new ApiTool();
		RequestParams params=new RequestParams();
		// All five values go as the raw strings given; none is checked or defaulted here, so null
		// or empty filters are handed on unchanged.
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("goods_name", goods_name);
		params.addQueryStringParameter("price", price);
		params.addQueryStringParameter("volume", volume);
		params.addQueryStringParameter("p", p);
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/search",params, apiListener);
	}
}
