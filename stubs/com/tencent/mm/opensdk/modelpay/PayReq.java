// Stand-in for the WeChat SDK payment request: the order the app hands over.
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
	public String body;
	public int totalFee;
	public String outTradeNo;
	public String notifyUrl;
}
