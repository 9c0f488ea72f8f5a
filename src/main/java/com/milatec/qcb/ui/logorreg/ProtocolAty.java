/*
 * Shows the terms of use and privacy policy fetched from the server through Policy, with this
 * screen as the callback.
 */
package com.milatec.qcb.ui.logorreg;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.Policy;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.util.Map;

/**
 * 协议
 */
public class ProtocolAty extends BaseAty{
	
	@ViewInject(R.id.protocol_tv_title)
	private TextView tv_title;
	@ViewInject(R.id.protocol_tv_content)
	private TextView tv_content;
	
	private Policy protocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("使用条款和隐私政策");
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_protocol;
	}

	@Override
	protected void initialized() {
		protocol = new Policy();
	}

	@Override
	protected void requestData() {
		protocol.policy(this);
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		// The reply is nested JSON: the outer object's data field is itself parsed into a map that
		// holds title and content.
		Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(map.get("data"));
		// Both fields hold HTML, so Html.fromHtml turns the tags into styled text before display.
		tv_title.setText(Html.fromHtml(data.get("title")));
		tv_content.setText(Html.fromHtml(data.get("content")));
	}
}
