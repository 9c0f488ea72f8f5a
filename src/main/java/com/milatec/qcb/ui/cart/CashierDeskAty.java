/*
 * Lets the user pick a payment method for one order, starts that payment, and leaves for the order
 * details when the server replies. The order id, order number, amount and a type come from the
 * launching intent. The radio group keeps payType in step with the chosen method, and the pay
 * button branches on it. WeChat and Alipay start from the client, UnionPay first fetches a
 * transaction number, and cash on delivery posts to the server; each later return to the screen
 * asks the server for the order's payment status.
 */
package com.milatec.qcb.ui.cart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.alipay.AliPay;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.wxpay.WxPay;
import com.milatec.qcb.http.Pay;
import com.milatec.qcb.http.UnionPay;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.order.OrderDetailsAty;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

/**
 * @discription 收银台
 */
public class CashierDeskAty extends BaseAty implements AliPay.AliPayCallBack {

	@ViewInject(R.id.cashier_radogroup_type)
	private RadioGroup radogroup;
	@ViewInject(R.id.radobtn_pay_hdfk)
	private RadioButton rdobtn_hdfk;
	@ViewInject(R.id.confirm_tv_count_money)
	private TextView tv_count_money;

	private Pay pay;
	private float payPrice;
	/**
	 * Read from the intent with a default of 0; when it is 2, a completed request only closes this
	 * screen, without closing ConfirmOrderAty or opening order details.
	 */
	private int type;
	private UnionPay unionPay;

	private String order_id, order_sn, pay_fee;
	private final String NOTIRY_ALIPAY = "http://shop.example/index.php/Api/Pay/notifyUrl";
	private final String NOTIFY_WX_PAY = "http://shop.example/index.php/Api/Pay/weiXinNotifyUrl";
	private boolean isResume;

	private boolean isCommentGood = false;
	private int pay_type = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("收银台");

		Intent intent = getIntent();
		if (null != intent.getExtras()) {
			order_id = intent.getStringExtra("order_id");
			payPrice = intent.getFloatExtra("payPrice", 0.0f);
			order_sn = intent.getStringExtra("order_sn");
			tv_count_money.setText("¥ "+payPrice);
			isCommentGood = intent.getBooleanExtra("isCommentGood",false);
			// Cash on delivery is offered only when the launcher passes isCommentGood as true.
			if (isCommentGood){
				rdobtn_hdfk.setVisibility(View.VISIBLE);
			} else {
				rdobtn_hdfk.setVisibility(View.GONE);
			}
		}
		// Alipay is checked before the listener is attached, so no callback fires, and payType's
		// initial value of 1 already matches it.
		radogroup.check(R.id.radobtn_pay_zfb);

		radogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radobtn_pay_wx:
					// The codes are 0 WeChat, 1 Alipay, 2 UnionPay and 3 cash on delivery, and
					// onClick branches on them.
					payType = 0;
					break;
				case R.id.radobtn_pay_zfb:
					payType = 1;
					break;
				case R.id.radobtn_pay_yl:
					payType =2;
					break;
				case R.id.radobtn_pay_hdfk:
					payType =3;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume is skipped, and each later one asks the server for this order's payment
		// status.
		if (isResume) {
			showProgressDialog();
			pay.successStatus(order_id, this);
		}
		isResume = true;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_cashier_desk;
	}

	@Override
	protected void initialized() {
		pay = new Pay();
		unionPay = new UnionPay();

		// Reads the same extras as onCreate but without its null check, so the intent must carry
		// extras here.
		order_id = getIntent().getExtras().getString("order_id");
		order_sn = getIntent().getExtras().getString("order_sn");
		payPrice = getIntent().getExtras().getFloat("payPrice");
		type = getIntent().getExtras().getInt("type", 0);
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String str = "";
		if (data != null) {
			str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
			} else if (str.equalsIgnoreCase("fail")) {
			} else if (str.equalsIgnoreCase("cancel")) {

			}
		}
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("successStatus")) {
			showToast("支付成功");

			Bundle bundle = new Bundle();
			bundle.putString("id", order_id);
			// For type 2 the screen only closes; otherwise ConfirmOrderAty is closed and the order
			// details open for this order.
			if (type != 2) {
				AppManager.getInstance().killActivity(ConfirmOrderAty.class);
				startActivity(OrderDetailsAty.class,bundle);
			}
			finish();

		} else if (requestUrl.contains("Pay/index")) {
			// A Pay/index response for cash on delivery leaves the same way, but without the
			// success toast.
			Bundle bundle = new Bundle();
			bundle.putString("id", order_id);
			if (type != 2) {
				AppManager.getInstance().killActivity(ConfirmOrderAty.class);
				startActivity(OrderDetailsAty.class, bundle);
			}
			finish();

		} else if (requestUrl.contains("UnionPay/pay")) {
			//启动银联支付
			Map<String,String> map = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(responseInfo.result).get("data"));
			UPPayAssistEx.startPayByJAR(this,PayActivity.class,null,null,map.get("tn"),"00");
		}

		super.onComplete(requestUrl, responseInfo);
	}

	private int payType = 1;

	@OnClick(R.id.confirm_btn_to_buy)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Log.i("RRL",payPrice+"===payPrice====");
		switch (payType) {
		case 0:// 微信支付
			showProgressDialog();
			// The amount is sent as the float's text, so 12.5f becomes "12.5".
			WxPay wxPay = new WxPay("好邻帮为您服务", payPrice + "", order_sn, NOTIFY_WX_PAY);
			wxPay.pay();
			break;
		case 1:// 支付宝
			showProgressDialog();
			AliPay aliPay = new AliPay("好邻帮为您服务", null, payPrice+"", order_sn, this);
			aliPay.setNotifyUrl(NOTIRY_ALIPAY);
			aliPay.pay();
			break;
		case 2:// 银联支付
			showProgressDialog();
			unionPay.pay(order_id, this);
			break;
		case 3://货到付款
			showProgressDialog();
			// Sends the order id, the logged-in user's id and the amount, and the Pay/index
			// response then closes this screen.
			pay.index(order_id, application.getUserInfo().get("id"), payPrice + "", this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onComplete() {

	}

	@Override
	public void onFailure() {

	}

	@Override
	public void onProcessing() {

	}
}
