/*
 * Builds the account and member requests: login, two-step password recovery, orders, favourites,
 * profile, two-step phone binding, delivery addresses, password, avatar, nickname and coupons.
 * Calls that change data POST their fields in the body, and listings and detail reads GET with
 * query parameters. No method returns anything; each reply comes through the passed ApiListener.
 * The two-step flows are separate calls with no shared state here. retrieve_2 needs an m_id that
 * retrieve_1 does not take, so the caller supplies it.
 */
package com.milatec.qcb.http;

import java.io.File;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Member {
	/**
	 * This resolves to "Member", the path segment placed before each action name.
	 */
	private String module = getClass().getSimpleName();

	/**
	 * 登录
	 */
	public void login(String account, String password, ApiListener apiListener) {
		// account and password go as body fields exactly as given; this method changes neither
		// value.
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("password", password);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/login", params, apiListener);
	}

	/**
	 * 忘记密码：校验验证码
	 */
	public void retrieve_1(String account, String verify, ApiListener apiListener) {
		// Sends the account and its verification code as the first recovery step.
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("verify", verify);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/retrieve_1", params, apiListener);
	}

	/**
	 * 忘记密码：重置密码
	 */
	public void retrieve_2(String m_id, String new_password, String re_new_password, ApiListener apiListener) {
		// Both new_password and re_new_password are sent, but nothing here compares them.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("new_password", new_password);
		params.addBodyParameter("re_new_password", re_new_password);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/retrieve_2", params, apiListener);
	}

	/**
	 * 我的订单
	 */
	public void myOrder(String m_id, String type, String p, ApiListener apiListener) {
		// type and p are sent in the query string as given, next to the member id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/myOrder", params, apiListener);
	}

	/**
	 * 确认收货
	 */
	public void sureOrder(String order_id, ApiListener apiListener) {
		// Only order_id is sent; no member id goes with it.
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/sureOrder", params, apiListener);
	}

	/**
	 * 订单详情
	 */
	public void orderDetail(String order_id, ApiListener apiListener) {
		// This is a GET keyed only by order_id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("order_id", order_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/orderDetail", params, apiListener);
	}

	/**
	 * 我的收藏
	 */
	public void myCollect(String m_id, String p, ApiListener apiListener) {
		// Favourites listing, which takes p like the other paged reads.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/myCollect", params, apiListener);
	}

	/**
	 * 个人资料
	 */
	public void baseData(String m_id, ApiListener apiListener) {
		// Profile read, keyed only by m_id.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/baseData", params, apiListener);
	}

	/**
	 * 绑定手机：验证原手机
	 */
	public void bindMobile_1(String account, String verify, ApiListener apiListener) {
		// This sends the same fields as retrieve_1, but to the bindMobile_1 action.
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("verify", verify);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/bindMobile_1", params, apiListener);
	}

	/**
	 * 绑定手机：绑定新手机
	 */
	public void bindMobile_2(String account, String verify, String m_id, ApiListener apiListener) {
		// The second binding step adds m_id to the account and code.
		RequestParams params = new RequestParams();
		params.addBodyParameter("account", account);
		params.addBodyParameter("verify", verify);
		params.addBodyParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/bindMobile_2", params, apiListener);
	}

	/**
	 * 收货地址列表
	 */
	public void addressList(String m_id, ApiListener apiListener) {
		// Address list, read by m_id through the query string.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/addressList", params, apiListener);
	}

	/**
	 * 删除收货地址
	 */
	public void deleteAddress(String a_id, ApiListener apiListener) {
		// Deletion sends only a_id, with no member id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("a_id", a_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/deleteAddress", params, apiListener);
	}

	/**
	 * 设为默认地址
	 */
	public void settingDefault(String a_id, String m_id, ApiListener apiListener) {
		// Both the address id and the member id go in the body.
		RequestParams params = new RequestParams();
		params.addBodyParameter("a_id", a_id);
		params.addBodyParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/settingDefault", params, apiListener);
	}

	/**
	 * 编辑收货地址
	 */
	public void editAddress(String m_id, String a_id, String consignee, String mobile, String address, String is_default, String longitude, String latitude, String position, ApiListener apiListener) {
		// editAddress and addAddress send the same contact and location fields. editAddress adds
		// a_id and takes its arguments in a different order, so check the positions when calling
		// either method.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("a_id", a_id);
		params.addBodyParameter("consignee", consignee);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("address", address);
		params.addBodyParameter("is_default", is_default);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("position", position);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/editAddress", params, apiListener);
	}

	/**
	 * 修改密码
	 */
	public void editPassword(String m_id, String old_password, String new_password, String re_new_password, ApiListener apiListener) {
		// Sends the old password and the new one twice. Nothing here compares the two new values.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("old_password", old_password);
		params.addBodyParameter("new_password", new_password);
		params.addBodyParameter("re_new_password", re_new_password);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/editPassword", params, apiListener);
	}

	/**
	 * 修改头像
	 */
	public void editHead(String m_id, File head, ApiListener apiListener) {
		// head is added as a file upload part, and m_id stays a text field in the same POST.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("head", head);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/editHead", params, apiListener);
	}

	/**
	 * 添加收货地址
	 */
	public void addAddress(String m_id, String longitude, String latitude, String consignee, String mobile, String address, String is_default, String position, ApiListener apiListener) {
		// In this method longitude and latitude come right after m_id, unlike in editAddress,
		// where they follow is_default.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);
		params.addBodyParameter("consignee", consignee);
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("address", address);
		params.addBodyParameter("is_default", is_default);
		params.addBodyParameter("position", position);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/addAddress", params, apiListener);
	}

	/**
	 * 修改昵称
	 */
	public void editNickname(String m_id, String nickname, ApiListener apiListener) {
		// Sends the new nickname with the member id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("nickname", nickname);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/editNickname", params, apiListener);
	}

	/**
	 * 收藏/取消收藏
	 */
	public void addCollect(String m_id, String goods_id, String type, ApiListener apiListener) {
		// Per its comment, one action both adds and removes a favourite. The only field that can
		// differ between the two uses is type.
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("type", type);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/addCollect", params, apiListener);
	}

	/**
	 * 我的优惠券
	 */
	public void myCoupon(String m_id, String p, ApiListener apiListener) {
		// Coupon listing, paged with p like myCollect.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/myCoupon", params, apiListener);
	}
}
