// Stand-in for the WeChat SDK API interface.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(PayReq req);
}
