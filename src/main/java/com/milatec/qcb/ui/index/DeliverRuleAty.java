/*
 * Requests the delivery rules when the screen loads and shows the HTML from the "content" key of
 * the response in a WebView.
 */
package com.milatec.qcb.ui.index;

import android.os.Bundle;
import android.webkit.WebView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.Distribution;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.Map;

public class DeliverRuleAty extends BaseAty {

    @ViewInject(R.id.peisong_webview)
    private WebView webView;

    private Distribution distribution;//发起网络请求

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_peisong_rule;
    }

    @Override
    protected void initialized() {
        distribution = new Distribution();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        distribution.distribution(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("配送规则");

    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        super.onComplete(requestUrl, responseInfo);
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        // With a null base URL, relative links and images in the HTML have no page address to
        // resolve against.
        webView.loadDataWithBaseURL(null, map.get("content"), "text/html", "utf-8", null);
    }
}
