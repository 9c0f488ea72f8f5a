/*
 * Client calls for the account endpoints. Each method packs its arguments into POST body fields
 * and passes them, with the caller's ApiListener, to a fresh ApiTool, so results come back only
 * through that listener and nothing is returned. The URL path ends in the runtime class name held
 * in module, then the method's endpoint name. register_1 posts account with verify, register_2
 * posts account with both passwords, and smsVerify posts only the account; the shown code enforces
 * no call order between them.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class RegisterLog {
	/**
	 * getSimpleName() is taken from the runtime class, so a subclass would put its own name into
	 * every URL path.
	 */
	String module = getClass().getSimpleName();

	/**
	 * 注册
	 */
	public void register_1(String account, String verify, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("verify", verify);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("https://www.shop.example/index.php/Api/" + module + "/register_1", params, apiListener);
	}
	/**
	 * 注册
	 */
	public void register_2(String account,String password,String re_password, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("password", password);
		params.addBodyParameter("re_password", re_password);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi("https://www.shop.example/index.php/Api/" + module + "/register_2", params, apiListener);
	}
	/**
	 * 发送短信验证码
	 */
	public void smsVerify(String account,ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi("https://www.shop.example/index.php/Api/" + module + "/smsVerify", params, apiListener);
	}

	/**
	 * 忘记密码
	 */
	public void retrieve(String account,ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi("https://www.shop.example/index.php/Api/" + module + "/retrieve", params, apiListener);
	}
	/**
	 * 第三方登录
	 */
	public void otherLogin(String openid,String type,String nickname, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("openid", openid);
		params.addBodyParameter("type", type);
		params.addBodyParameter("nickname", nickname);
		
		ApiTool apiTool = new ApiTool();
		apiTool.postApi("https://www.shop.example/index.php/Api/" + module + "/otherLogin", params, apiListener);
	}
}
