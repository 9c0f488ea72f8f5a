/*
 * Builds a WeChat PayReq from the order values and sends it through the WeChat SDK, using the top
 * activity. When WeChat is not installed, pay() only shows a toast.
 */
package com.milatec.frame.wxpay;

import android.app.Activity;
import android.widget.Toast;

import com.milatec.frame.tool.AppManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：金额（元）换算为分，交给微信客户端；结果由调用方回到页面时向服务器查询
 */
public class WxPay {
	private final PayReq req = new PayReq();

	public WxPay(String body, String totalFee, String outTradeNo, String notifyUrl) {
		req.body = body;
		// Converts yuan to fen: "12.34" parses to about 12.34f, times 100 gives about 1234.0, and
		// rounding gives 1234, absorbing the float error. Non-numeric text throws
		// NumberFormatException from the constructor.
		req.totalFee = Math.round(Float.parseFloat(totalFee) * 100);
		req.outTradeNo = outTradeNo;
		req.notifyUrl = notifyUrl;
	}

	public void pay() {
		Activity activity = AppManager.getInstance().getTopActivity();
		IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		api.sendReq(req);
	}
}
