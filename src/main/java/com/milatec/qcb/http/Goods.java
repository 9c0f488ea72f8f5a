/*
 * Builds the product catalogue requests: category lists, category product lists, product detail,
 * home category products, the flash-sale list, the comment list, and posting a comment with
 * images. Every read is a GET with query parameters. commentGoods is a POST whose body carries
 * both text fields and image files. Each method builds its params, creates an ApiTool and returns
 * at once, and the outcome arrives only through the ApiListener. The p argument is passed through
 * unchanged.
 */
package com.milatec.qcb.http;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.lidroid.xutils.http.RequestParams;
import com.milatec.frame.web.ApiListener;
import com.milatec.frame.web.ApiTool;

public class Goods {
	/**
	 * This resolves to "Goods" and forms the path segment for every action in this class.
	 */
	private String module = getClass().getSimpleName();

	/**
	 * 分类列表
	 */
	public void cateList(String cate_id, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cate_id", cate_id);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/cateList", params, apiListener);
	}

	/**
	 * 分类商品列表
	 */
	public void cateGoodsList(String cate_id, String price, String volume, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// All four values go into the query string. This method adds no defaults, so the caller
		// decides the value of each one.
		params.addQueryStringParameter("cate_id", cate_id);
		params.addQueryStringParameter("price", price);
		params.addQueryStringParameter("volume", volume);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/cateGoodsList", params, apiListener);
	}

	/**
	 * 商品详情
	 */
	public void detail(String m_id, String goods_id, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// Product detail sends the member id along with goods_id.
		params.addQueryStringParameter("m_id", m_id);
		params.addQueryStringParameter("goods_id", goods_id);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/detail", params, apiListener);
	}

	/**
	 * 评价商品
	 */
	public void commentGoods(String m_id, String goods_id, String content, String level, String order_id, Map<String, List<File>> files, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("m_id", m_id);
		params.addBodyParameter("goods_id", goods_id);
		params.addBodyParameter("content", content);
		params.addBodyParameter("level", level);
		params.addBodyParameter("order_id", order_id);
		// files must not be null, and neither may any of its list values, or this loop throws a
		// NullPointerException. An empty map sends only the text fields. Part names depend only on
		// the key and the list position, not on the map's iteration order. For example, key "3"
		// with two files gives img_3_0 and img_3_1.
		for (Map.Entry<String, List<File>> e : files.entrySet()) {
			for (int i = 0; i < e.getValue().size(); i++) {
				// Passing a File adds it as an upload part rather than as a text field.
				params.addBodyParameter("img_" + e.getKey() + "_" + i, e.getValue().get(i));
			}
		}

		ApiTool apiTool = new ApiTool();
		apiTool.postApi("http://www.shop.example/index.php/Api/" + module + "/commentGoods", params, apiListener);
	}

	/**
	 * 首页分类商品
	 */
	public void goodsIndex(String cate_id, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cate_id", cate_id);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/goodsIndex", params, apiListener);
	}

	/**
	 * 限时秒杀列表
	 */
	public void seckillList(String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		// The flash-sale list takes only p.
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/seckillList", params, apiListener);
	}

	/**
	 * 评价列表
	 */
	public void commentList(String goods_id, String level, String p, ApiListener apiListener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goods_id", goods_id);
		// level is sent as text in the query and is not checked here.
		params.addQueryStringParameter("level", level);
		params.addQueryStringParameter("p", p);

		ApiTool apiTool = new ApiTool();
		apiTool.getApi("http://www.shop.example/index.php/Api/" + module + "/commentList", params, apiListener);
	}
}
