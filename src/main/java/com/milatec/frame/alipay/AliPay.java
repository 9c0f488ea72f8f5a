/*
 * Takes the order values from the constructor and the notify URL, and builds an order string when
 * pay() runs, so setNotifyUrl must be called before pay(). It calls PayTask.pay on a new thread,
 * reads resultStatus from the reply, and posts the matching AliPayCallBack method to the main
 * thread.
 */
package com.milatec.frame.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.milatec.frame.tool.AppManager;

/**
 * 支付宝支付：在工作线程调用PayTask，结果在主线程回调
 */
public class AliPay {
	private final String subject;
	private final String body;
	private final String price;
	private final String outTradeNo;
	private final AliPayCallBack callBack;
	private String notifyUrl;

	public interface AliPayCallBack {
		void onComplete();

		void onFailure();

		void onProcessing();
	}

	public AliPay(String subject, String body, String price, String outTradeNo, AliPayCallBack callBack) {
		this.subject = subject;
		// A null body falls back to the subject, so the order string never carries a null body.
		this.body = body == null ? subject : body;
		this.price = price;
		this.outTradeNo = outTradeNo;
		this.callBack = callBack;
	}

	public void setNotifyUrl(String url) {
		notifyUrl = url;
	}

	public void pay() {
		final Activity activity = AppManager.getInstance().getTopActivity();
		// Each value is written as key="value", and the pairs are joined with '&' in a fixed
		// order.
		final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// When the marker is absent, indexOf gives -1 and start becomes 13, so the start <
				// 14 test yields an empty status and onFailure. Example:
				// 'resultStatus={9000};memo={}' gives start 14 and status '9000'.
				int start = result.indexOf("resultStatus={") + 14;
				final String status = start < 14 ? "" : result.substring(start, result.indexOf('}', start));
				// The callback is posted to the main looper, so its methods may touch views.
				main.post(new Runnable() {
					@Override
					public void run() {
						// 9000 成功，8000 处理中，其他为失败或取消
						if ("9000".equals(status))
							callBack.onComplete();
						else if ("8000".equals(status))
							callBack.onProcessing();
						else
							callBack.onFailure();
					}
				});
			}
		}).start();
	}
}
