/*
 * Settings screen whose buttons clear the image cache, open AboutUsAty, open ArticleAty with type
 * 2 for the help text, or log out. Logging out replaces the stored user info with an empty map,
 * marks the login state false in Config and closes the screen.
 */
package com.milatec.qcb.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

import java.util.HashMap;

/**
 * 系统设置
 */
public class SystemSettingAty extends BaseAty {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("系统设置");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_system_settings;
    }

    @Override
    protected void initialized() {

    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick({R.id.setting_btn_cache, R.id.setting_btn_about_us, R.id.setting_btn_help, R.id.setting_btn_log_out})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_btn_cache:
                // The toast is shown before clearCache runs, so it appears whatever the clearing
                // does.
                showToast("缓存清理完成");
                // 清除图片缓存
                ImageLoader loader = new ImageLoader(this);
                loader.clearCache();
                break;
            case R.id.setting_btn_about_us:
                startActivity(AboutUsAty.class, null);
                break;
            case R.id.setting_btn_help:
                Bundle bundle = new Bundle();
                // Any type other than 1 makes ArticleAty request the help text, and 2 also gives
                // it the help title.
                bundle.putInt("type", 2);// 使用帮助
                startActivity(ArticleAty.class, bundle);
                break;
            case R.id.setting_btn_log_out:
                showToast("成功退出登陆");
                // An empty map, not null, takes the place of the user info.
                application.setUserInfo(new HashMap<String, String>());
                Config.setLoginState(false);
                finish();
                break;

        }
    }

}
