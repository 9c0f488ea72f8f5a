/*
 * Shows the about screen and routes its three buttons. The agreement button opens ArticleAty with
 * type 1 so it loads the usage protocol, the version button hands off to UpdateManager's update
 * prompt, and the rating button opens the app's market detail page in a new task.
 */
package com.milatec.qcb.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.update.UpdateManager;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

/**
 * 关于我们
 */
public class AboutUsAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("关于我们");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_about_us;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.about_btn_agreement, R.id.about_btn_version, R.id.about_btn_grade})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_btn_agreement:
                Bundle bundle = new Bundle();
                // Type 1 is the value ArticleAty checks to pick the protocol request and its
                // title.
                bundle.putInt("type", 1);// 使用协议
                startActivity(ArticleAty.class, bundle);
                break;
            case R.id.about_btn_version:
                UpdateManager.update_hint();
                break;
            case R.id.about_btn_grade:
                Intent intent = new Intent();
                // The apkName query names this app's package, so the page shows its listing.
                Uri uri = Uri.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.milatec.qcb.ui");
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

}
