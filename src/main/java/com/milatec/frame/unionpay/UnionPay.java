/*
 * Runs a payment flow. pay() fetches a transaction number over HTTP with this object as the
 * listener, and onComplete hands the response body to UPPayAssistEx.startPay in the mode fixed at
 * construction. The caller must then pass the Intent it gets back from the payment screen to
 * handleResult, which turns it into one callback. HTTP errors and exceptions end in onFailure,
 * while an HTTP cancel is not reported to the callback.
 */
package com.milatec.frame.unionpay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.http.ResponseInfo;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.ui.R;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

public class UnionPay implements ApiListener {
	// 00 - 正式环境、01 - 测试环境
	private static final String FORMAL_ENVIRONMENT = "00";
	private static final String TEST_ENVIRONMENT = "01";

	private static final String TN_URL_01 = "http://202.101.25.178:8080/sim/gettn";

	private UnionPayCallBack callBack;
	private String tnUrl;
	private String mode;

	public UnionPay(String tnUrl, UnionPayCallBack callBack) {
		this.tnUrl = tnUrl;
		// TextUtils.isEmpty treats null and "" alike, so either one selects test mode, and that
		// mode is later passed to startPay as well.
		if (TextUtils.isEmpty(tnUrl)) {
			mode = TEST_ENVIRONMENT;
		} else {
			mode = FORMAL_ENVIRONMENT;
		}
		this.callBack = callBack;
	}

	public interface UnionPayCallBack {
		public abstract void onComplete();

		public abstract void onFailure();

		public abstract void onCancel();
	}

	private void getTN() {
		ApiTool apiTool = new ApiTool();
		// The mode, not tnUrl itself, picks the endpoint: test mode always requests the fixed test
		// URL, and no request parameters are sent.
		apiTool.getApi(mode.equals(TEST_ENVIRONMENT) ? TN_URL_01 : tnUrl, null, this);
	}

	public void pay() {
		getTN();
	}

	/**
	 * 处理支付结果
	 * 
	 * @param data
	 *            通过onActivityResult返回的Intent
	 */
	public void handleResult(Intent data) {
		/*************************************************
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 *********************************************/
		if (data != null) {
			// Any value other than the three below, or an empty one, triggers no callback at all.
			String str = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(str)) {
				if (str.equalsIgnoreCase("success")) {
					callBack.onComplete();
				} else if (str.equalsIgnoreCase("fail")) {
					callBack.onFailure();
				} else if (str.equalsIgnoreCase("cancel")) {
					callBack.onCancel();
				}
			}

		}
	}

	/**************************************************
	 * 接口回调
	 *************************************************/
	@Override
	public void onStarted() {

	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {

	}

	@Override
	public void onComplete(String url, ResponseInfo<String> responseInfo) {
		// The whole response body is used as the transaction number without any checks.
		String tn = responseInfo.result;

		// 返回-1表示没有安装支付插件
		if (UPPayAssistEx.startPay(AppManager.getInstance().getTopActivity(), null, null, tn,
				mode) == -1) {
			// The dialog is built on the current top activity; the negative button has no
			// listener, so it only closes the dialog.
			new AlertDialog.Builder(AppManager.getInstance().getTopActivity())
					.setTitle("系统提示")
					.setMessage("检测到您的银联支付插件未安装，是否安装？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UPPayAssistEx.installUPPayPlugin(AppManager.getInstance().getTopActivity());
						}
					}).setNegativeButton("取消", null).create().show();
		}
	}

	@Override
	public void onCancelled() {
		// http取消
	}

	@Override
	public void onError(Map<String, String> error) {
		// http错误
		callBack.onFailure();
	}

	@Override
	public void onException(Exception exception, String msg) {
		// 捕获异常
		Toast.makeText(AppManager.getInstance().getTopActivity(),
				AppManager.getInstance().getTopActivity().getString(R.string.network_anomaly), Toast.LENGTH_SHORT)
				.show();
		// The toast is shown before the failure callback runs.
		callBack.onFailure();
	}
}
