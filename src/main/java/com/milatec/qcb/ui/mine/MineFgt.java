/*
 * The account tab. Each onResume checks Config.isLogin() and shows either the user header with the
 * cached nickname and avatar or the login and register buttons. When the user is logged in, it
 * also asks the server for fresh base data. onComplete stores that data as the application's user
 * info and redraws the header with it. onClick routes the menu entries to their screens; most
 * entries first check login and send a signed-out user to LoginAty with a toast, while settings,
 * service center, login and register open without that check.
 */
package com.milatec.qcb.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.RoundedImageView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.logorreg.RegistAty;
import com.milatec.qcb.ui.order.MineOrderAty;
import com.milatec.qcb.ui.setting.SystemSettingAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.Map;

/**
 * "我的"Fragment
 */
public class MineFgt extends BaseFragment {

    private Member member;
    private ImageLoader imageLoader;

    // view注解
    @ViewInject(R.id.mine_imgv_head)
    private RoundedImageView imgvHead;
    @ViewInject(R.id.mine_tv_name)
    private TextView tvName;
    @ViewInject(R.id.linerly_log_reg)
    private LinearLayout linerLog;
    @ViewInject(R.id.linerly_info)
    private LinearLayout linearInfo;
    @ViewInject(R.id.imgv_info)
    private ImageView imgvInfo;

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_mine;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are switched on every resume, so logging in or out on another screen shows up when
        // the tab comes back.
        if (Config.isLogin()) {
            imgvInfo.setVisibility(View.VISIBLE);
            linearInfo.setVisibility(View.VISIBLE);
            linerLog.setVisibility(View.GONE);
            // Cached user info is shown at once; baseData then refreshes it, and onComplete
            // overwrites these views with the server's values.
            imageLoader.disPlay(imgvHead, application.getUserInfo().get("head"));
            tvName.setText(application.getUserInfo().get("nickname"));
            // Requested on each resume while logged in, not in requestData(), which is empty here.
            member.baseData(application.getUserInfo().get("id"), this);
        } else {
            imgvInfo.setVisibility(View.GONE);
            linearInfo.setVisibility(View.GONE);
            linerLog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * member and imageLoader are created here and used from onResume, which assumes initialized()
     * runs before the first resume.
     */
    @Override
    protected void initialized() {
        member = new Member();
        imageLoader = new ImageLoader(getContext());

    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.mine_tv_coupon, R.id.mine_tv_order, R.id.order_tv_dfk, R.id.order_tv_dsh, R.id.order_tv_dpj, R.id.mine_tv_collect, R.id.mine_tv_address, R.id.mine_fbtn_login, R.id.mine_fbtn_regist, R.id.linerly_info, R.id.imgv_info, R.id.imgv_setting, R.id.imgv_message, R.id.mine_tv_service})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The three order shortcuts open MineOrderAty with type 1, 2 and 3; the all-orders
            // entry further down passes 0.
            case R.id.order_tv_dfk:
                if (Config.isLogin()) {
                    Bundle or_bundle1 = new Bundle();
                    or_bundle1.putInt("type", 1);
                    startActivity(MineOrderAty.class, or_bundle1);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.order_tv_dsh:
                if (Config.isLogin()) {
                    Bundle or_bundle2 = new Bundle();
                    or_bundle2.putInt("type", 2);
                    startActivity(MineOrderAty.class, or_bundle2);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.order_tv_dpj:
                if (Config.isLogin()) {
                    Bundle or_bundle3 = new Bundle();
                    or_bundle3.putInt("type", 3);
                    startActivity(MineOrderAty.class, or_bundle3);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            // Each guarded entry follows the same pattern: open the target when logged in,
            // otherwise show a toast and open LoginAty, without going on to the target afterwards.
            case R.id.imgv_message:
                if (Config.isLogin()) {
                    startActivity(MineMessageAty.class, null);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            // Settings, login and register open whatever the login state.
            case R.id.imgv_setting:

                startActivity(SystemSettingAty.class, null);
                break;
            case R.id.mine_fbtn_login:

                startActivity(LoginAty.class, null);

                break;
            case R.id.mine_fbtn_regist:

                startActivity(RegistAty.class, null);

                break;
            // Both the info layout and imgv_info open MineInfoAty through this shared case.
            case R.id.linerly_info:
            case R.id.imgv_info:

                if (Config.isLogin()) {
                    startActivity(MineInfoAty.class, null);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }

                break;

            case R.id.mine_tv_order:
                if (Config.isLogin()) {
                    Bundle or_bundle = new Bundle();
                    or_bundle.putInt("type", 0);
                    startActivity(MineOrderAty.class, or_bundle);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }

                break;
            case R.id.mine_tv_coupon:
                if (Config.isLogin()) {
                    startActivity(CouponAty.class, null);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.mine_tv_collect:
                if (Config.isLogin()) {
                    startActivity(MineCollectAty.class, null);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.mine_tv_address:
                if (Config.isLogin()) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("type", 1);
                    startActivity(AddressAty.class, bundle2);
                } else {
                    showToast("请先登陆");
                    startActivity(LoginAty.class, null);
                }
                break;
            // The service center opens without a login check.
            case R.id.mine_tv_service:
                startActivity(ServiceCenterAty.class, null);
                break;


            default:
                break;
        }
    }


    // 通知网络请求后页面更新
    @Override
    public void onComplete(String action, ResponseInfo<String> responseInfo) {
        // Only the baseData response is handled; other actions go straight to the superclass.
        if (action.contains("baseData")) {

            Map<String, String> userInfo = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
            // The parsed map replaces the application's user info, so the next onResume shows the
            // server values from the cache.
            application.setUserInfo(userInfo);
            imageLoader.disPlay(imgvHead, userInfo.get("head"), null);
            tvName.setText(userInfo.get("nickname"));
        }
        super.onComplete(action, responseInfo);
    }
}
