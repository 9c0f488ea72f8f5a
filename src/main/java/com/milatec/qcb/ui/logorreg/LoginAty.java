/*
 * Signs the user in either with account and password or through QQ, WeChat or Weibo via ShareSDK.
 * Password login goes straight to Member.login. A social login either reuses a still-valid
 * authorization or asks the platform for the user's profile; that listener sends a local
 * broadcast, which MyThreedReceiver turns into a RegisterLog.otherLogin request. Every server
 * reply lands in onComplete, which stores the returned user info, marks the app as logged in and
 * closes the screen. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives as long as the screen.
 */
package com.milatec.qcb.ui.logorreg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.RegisterLog;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆
 */
public class LoginAty extends BaseAty implements View.OnLayoutChangeListener {

    @ViewInject(R.id.login_edit_phone)
    private EditText editAccount;
    @ViewInject(R.id.login_edit_pew)
    private EditText editPwd;
    @ViewInject(R.id.imgv_logo)
    private ImageView imgvLogo;
    @ViewInject(R.id.login_linerly_input)
    private LinearLayout linearInput;

    /**
     * Time of the last accepted social-login tap; only isFastClick reads and writes it.
     */
    private long lastClickTime;

    private RegisterLog registerLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK is initialised here, before any platform button can call ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        mActionBar.setTitle("登录");
        linerly.addOnLayoutChangeListener(this);
        receiver = new MyThreedReceiver();
        // This action string must match the one the platform listener uses when it sends the
        // broadcast, or the receiver never fires.
        IntentFilter filter = new IntentFilter("BROADCAST_ACTION_SOCIALIZE_LOGIN");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_login;
    }

    @Override
    protected void initialized() {
        // A quarter of the display height, e.g. 1920 / 4 = 480 pixels.
        keyHeight = Settings.displayHeight / 4;
        member = new Member();
        registerLog = new RegisterLog();
    }

    @Override
    protected void requestData() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_regist, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_regist) {
            // 注册
            startActivity(RegistAty.class, null);
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.login_ftv_forget, R.id.login_fbtn_login, R.id.login_three_qq, R.id.login_three_weixin, R.id.login_three_weibo})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_ftv_forget:
                // 忘记密码
                startActivity(ForgetPwdAty.class, null);
                break;
            case R.id.login_fbtn_login:
                String account = Commonly.getViewText(editAccount);
                String pwd = Commonly.getViewText(editPwd);
                if (StringUtils.isEmpty(account)) {
                    showToast("请输入账号");
                } else if (StringUtils.isEmpty(pwd)) {
                    showToast("请输入密码");
                } else {
                    showProgressDialog();
                    member.login(account, pwd, this);
                }
                break;
            case R.id.login_three_qq:
                //qq
                if (!isFastClick()) {
                    Platform qq = ShareSDK.getPlatform(LoginAty.this, QQ.NAME);
                    authorize(qq);
                }
                break;
            case R.id.login_three_weixin:
                //微信
                if (!isFastClick()) {
                    Platform wechat = ShareSDK.getPlatform(LoginAty.this, Wechat.NAME);
                    authorize(wechat);
                }
                break;
            case R.id.login_three_weibo:
                //微博
                if (!isFastClick()) {
                    Platform weibo = ShareSDK.getPlatform(LoginAty.this, SinaWeibo.NAME);
                    authorize(weibo);
                }
                break;
        }
    }


    // 第三方登录 start
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        //判断指定平台是否已经完成授权
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            String userName = plat.getDb().getUserName();
            if (userId != null) {
                //服务器请求登陆接口
                showProgressDialog();
                registerLog.otherLogin(userId, "1", userName, this);
                return;
            }
        }
        // The listener only reports. Success is passed on as a local broadcast instead of being
        // handled here, and both errors and cancels show the same failure toast.
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                showToast("登陆失败");
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> res) {
                System.out.println("==============  " + platform.getDb().getUserId());
                // The broadcast goes out only while isValid is false. It carries the platform
                // name, open id and user name, and the receiver reads the last two.
                if (!isValid) {
                    Intent intent = new Intent("BROADCAST_ACTION_SOCIALIZE_LOGIN");
                    intent.putExtra("platformName", platform.getDb().getPlatformNname());
                    intent.putExtra("open_id", platform.getDb().getUserId());
                    intent.putExtra("user_name", platform.getDb().getUserName());
                    LocalBroadcastManager.getInstance(LoginAty.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onCancel(Platform platform, int action) {
                showToast("登陆失败");
            }
        });

        plat.SSOSetting(true);//设置是否使用SSO
        // Requests the current user's profile from the platform; the result arrives through the
        // listener set above.
        plat.showUser(null);
    }


    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        // Shared by both login routes: replies from Member.login and RegisterLog.otherLogin are
        // handled the same way, without looking at requestUrl.
        showToast("登陆成功");
        // The data part of the reply is turned into a key-value map and kept on the application
        // object as the logged-in user.
        Map<String, String> userinfo = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        application.setUserInfo(userinfo);
        Config.setLoginState(true);
        finish();
        super.onComplete(requestUrl, responseInfo);
    }


    private MyThreedReceiver receiver;
    private int keyHeight = 0;
    @ViewInject(R.id.login_linerly)
    private LinearLayout linerly;
    private Member member;
    boolean isValid;

    /**
     * Brings the platform result back into the activity. LocalBroadcastManager delivers on the
     * main thread, so the toast, the progress dialog and the request all start from there.
     */
    private class MyThreedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_ACTION_SOCIALIZE_LOGIN")) {
                String userId = intent.getStringExtra("open_id");
                String nickname = intent.getStringExtra("user_name");

                System.out.println("============  " + userId + "     " + nickname);
                // If the broadcast has no open id, nothing is sent and no toast appears.
                if (userId != null) {
                    //进入登陆
                    System.out.println("============  " + userId + "     " + nickname);
                    showToast("授权成功");
                    showProgressDialog();
                    registerLog.otherLogin(userId, "1", nickname, LoginAty.this);
                }
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    // 两次点击间隔不能少于500ms
    public synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


}
