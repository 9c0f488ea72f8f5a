/*
 * Loads an HTML article from the server into a WebView, and the caller's "type" extra decides
 * which one. initialized reads the extra and creates the Article requester. requestData shows a
 * progress view and asks for the protocol when type is 1, or the help text otherwise. onComplete
 * pulls the "content" field out of the response's data object and renders it.
 */
package com.milatec.qcb.ui.setting;

import android.os.Bundle;
import android.webkit.WebView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.Article;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.Map;

/**
 * 展示文章正本
 */
public class ArticleAty extends BaseAty {

    @ViewInject(R.id.article_webview_content)
    private WebView webView;//内容
    private int type;//type 根据需求进行单独的内容调用
    private Article article;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (1 == type) {
            mActionBar.setTitle("使用协议");
        } else if (2 == type) {
            mActionBar.setTitle("使用帮助 ");
        }
        webView.getSettings().setSupportZoom(true);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_article_content;
    }

    @Override
    protected void initialized() {
        // A missing "type" value falls back to 0, which sets no title and loads the help text.
        type = getIntent().getExtras().getInt("type", 0);
        article = new Article();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        if (1 == type) {
            article.protocol(this);
        } else {
            article.useHelp(this);
        }
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        // The data field comes back as a JSON string, so it is parsed a second time to reach
        // content.
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        String content = map.get("content");
        //设置内容
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        super.onComplete(requestUrl, responseInfo);
    }
}
