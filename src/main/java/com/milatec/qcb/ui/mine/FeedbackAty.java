/*
 * Sends user feedback. The commit menu item reads the content and phone fields, requires non-empty
 * content, shows a progress dialog and calls Feedback.feedback with this screen as the callback.
 * onComplete then reports success and clears both fields.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Feedback;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * 意见反馈
 */
public class FeedbackAty extends BaseAty {

    private Feedback feedback;
    // view注解
    @ViewInject(R.id.feedback_edit_phone)
    private ClearEditText editPhone;
    @ViewInject(R.id.feedback_edit_content)
    private ClearEditText editContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("意见反馈");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_feedback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_commit) {
            // 检查输入有效，向服务器提交
            String content = Commonly.getViewText(editContent);
            String phone = Commonly.getViewText(editPhone);
            // Only the content is required; the phone is sent as typed, even when empty. Returning
            // true here skips both the request and the superclass handler.
            if (StringUtils.isEmpty(content)) {
                showToast("请输入反馈内容");
                return true;
            }
            showProgressDialog();
            feedback.feedback(phone, content, FeedbackAty.this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initialized() {
        feedback = new Feedback();
    }

    @Override
    protected void requestData() {

    }

    /**
     * Runs for any completed request from this screen without checking the action. Clearing both
     * fields leaves the form empty for a new entry.
     */
    @Override
    public void onComplete(String action, ResponseInfo<String> responseInfo) {
        showToast("反馈成功");
        editContent.setText("");
        editPhone.setText("");
        super.onComplete(action, responseInfo);
    }
}
