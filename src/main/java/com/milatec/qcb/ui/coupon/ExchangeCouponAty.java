/*
 * Redeems a coupon code typed by the user. The done button checks that the field is not empty,
 * shows a progress dialog and sends the code with the user id through Coupon.coupon_get. The
 * completion callback then toasts success and closes the screen.
 */
package com.milatec.qcb.ui.coupon;

import android.os.Bundle;
import android.view.View;

import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Coupon;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;

public class ExchangeCouponAty extends BaseAty {

	@ViewInject(R.id.exchange_edit_number)
	private ClearEditText editNumber;

	private Coupon coupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("兑换优惠券");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_exchange_coupon;
	}

	@Override
	protected void initialized() {
		coupon = new Coupon();
	}

	@Override
	protected void requestData() {

	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// The exchange is this screen's only request, so reaching here means it completed.
		// CouponAty reloads page 1 when it resumes after this finish.
		showToast("兑换成功");
		finish();
		super.onComplete(requestUrl, responseInfo);
	}

	@OnClick(R.id.btn_done)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String coupon_sn = Commonly.getViewText(editNumber);
		if (StringUtils.isEmpty(coupon_sn)) {
			showToast("请先输入兑换码");
		} else {
			showProgressDialog();
			coupon.coupon_get(application.getUserInfo().get("id"), coupon_sn, this);
		}
	}

}
