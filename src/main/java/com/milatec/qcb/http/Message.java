/*
 * Sends a single GET to Message/message with m_id, id and p in the query string. Per its comment,
 * this one action serves both the message list and a single message. The reply comes through the
 * ApiListener.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Message {
	private String module = getClass().getSimpleName();

	/**
	 * 消息列表/消息详情
	 */
	public void message(String m_id, String id, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("id", id);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/message", params, apiListener);
	}
}
