// Stand-in for the WeChat SDK factory: no WeChat here; its API reports the app not installed unless a test sets paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
	public static boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return paid;
			}

			@Override
			public boolean sendReq(PayReq req) {
				return paid;
			}
		};
	}
}
