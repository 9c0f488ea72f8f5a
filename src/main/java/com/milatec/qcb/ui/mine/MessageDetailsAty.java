/*
 * Shows one message. initialized() takes the message id from the intent, requestData() shows a
 * loading view and asks the server for that id, and onComplete fills the title, content and time
 * from the response's data object.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.Message;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.Map;

/**
 * 我的消息详情
 */
public class MessageDetailsAty extends BaseAty {

    // 网络请求类
    private Message message;
    private String id;

    // view注解
    @ViewInject(R.id.message_tv_title)
    private TextView tvTitle;// 标题
    @ViewInject(R.id.message_tv_content)
    private TextView tvContent;// 内容
    @ViewInject(R.id.message_tv_time)
    private TextView tvTime;// 发送时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的消息");
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.aty_message_details;
    }

    @Override
    protected void initialized() {
        message = new Message();
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The id is the middle argument; the first and last are sent as empty strings.
        message.message("", id, "", MessageDetailsAty.this);
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {

        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));

        tvTime.setText(map.get("create_time"));
        // The title is wrapped in 【】 brackets; a missing key would show the text null inside them,
        // because string concatenation turns null into "null".
        tvTitle.setText("【" + map.get("title") + "】");
        tvContent.setText(map.get("content"));

        super.onComplete(requestUrl, responseInfo);
    }
}
