/*
 * Builds the shopping-cart and checkout requests. Each method packs its arguments into an xUtils
 * RequestParams and passes them, with the caller's ApiListener, to a new ApiTool. The method
 * returns nothing, and the reply reaches the caller only through that listener. Calls that change
 * the cart (add, buy, remove, quantity up or down, submit) put their fields in a POST body.
 * Reading the cart and the pre-confirm data sends GET query parameters. Each URL is the shared API
 * base, then the module name, then the action name.
 */
package com.milatec.qcb.http;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Flow {
	/**
	 * Holds the runtime simple class name, here "Flow", which becomes the path segment before
	 * every action. Renaming the class, or calling through a subclass, changes every request path.
	 */
	private String module = getClass().getSimpleName();

	/**
	 * 加入购物车
	 */
	public void addCart(String goods_id, String m_id, String number, String goods_attr_id, String type, ApiListener apiListener) {
		// addCart and buy send the same five body fields and differ only in the action segment, so
		// a change to the fields usually has to be made in both.
		RequestParams params = new RequestParams();
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("number", number);
		params.addBodyParameter("goods_attr_id", goods_attr_id);
		params.addBodyParameter("type", type);

		ApiTool apiTool = new ApiTool();
		// Trace: module is "Flow", so this request goes to the base followed by Flow/addCart.
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/addCart", params, apiListener);
	}

	/**
	 * 立即购买
	 */
	public void buy(String goods_id, String m_id, String number, String goods_attr_id, String type, ApiListener apiListener) {
		// These are the same fields as addCart, sent to the buy action instead.
		RequestParams params = new RequestParams();
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("number", number);
		params.addBodyParameter("goods_attr_id", goods_attr_id);
		params.addBodyParameter("type", type);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/buy", params, apiListener);
	}

	/**
	 * 购物车列表
	 */
	public void cartList(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// Here m_id travels in the query string, not in a body field as it does in the calls that
		// change the cart.
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/cartList", params, apiListener);
	}

	/**
	 * 删除购物车商品
	 */
	public void clearCart(String cart_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// The cart_id string is sent exactly as the caller passes it, with no parsing or splitting
		// here.
		params.addBodyParameter("cart_id", cart_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/clearCart", params, apiListener);
	}

	/**
	 * 购物车数量加
	 */
	public void cartInc(String cart_id, String number, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// cartInc and cartDec send identical fields to different actions. number is not checked
		// here for sign or range.
		params.addBodyParameter("cart_id", cart_id);
		params.addBodyParameter("number", number);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/cartInc", params, apiListener);
	}

	/**
	 * 购物车数量减
	 */
	public void cartDec(String cart_id, String number, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("cart_id", cart_id);
		params.addBodyParameter("number", number);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/cartDec", params, apiListener);
	}

	/**
	 * 确认订单前：默认地址与满减
	 */
	public void confirmBefore(String m_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// This is a GET with only m_id, read before confirm is called.
		params.addQueryStringParameter("m_id", m_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/confirmBefore", params, apiListener);
	}

	/**
	 * 提交订单
	 */
	public void confirm(String cart_ids, String m_id, String coupon_log_id, String coupon_money, String goods_amount, String pay_fee, String postscript, String address_id, String preferential_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// All nine values are passed through as strings. Amounts such as goods_amount,
		// coupon_money and pay_fee are neither computed nor checked here, so they reach the server
		// exactly as the caller formats them.
		params.addBodyParameter("cart_ids", cart_ids);
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("coupon_log_id", coupon_log_id);
		params.addBodyParameter("coupon_money", coupon_money);
		params.addBodyParameter("goods_amount", goods_amount);
		params.addBodyParameter("pay_fee", pay_fee);
		params.addBodyParameter("postscript", postscript);
		params.addBodyParameter("address_id", address_id);
		params.addBodyParameter("preferential_id", preferential_id);

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/confirm", params, apiListener);
	}
}
