/*
 * Shows one product's details and lets the user pick a spec, add the product to the cart, buy it
 * now, bookmark it, share it or open its reviews. requestData reads goods_id from the launching
 * intent and calls Goods.detail. onComplete then fills the gallery, prices, HTML description, spec
 * chips and review list from the reply, and each later resume sends the same request again. The
 * spec choice lives in selects, selectedPosition and goods_attr_id: the chip click handlers update
 * these, and the cart and buy calls send them. onComplete routes replies by substrings of the
 * request URL. A buy reply opens order confirmation with the price shown on screen.
 */
package com.milatec.qcb.ui.classify;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.RoundedImageView;
import cn.zero.android.common.view.flowlayout.FlowLayout;
import cn.zero.android.common.view.flowlayout.TagAdapter;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.share.QuickShare;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CartAty;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;
import com.milatec.qcb.ui.index.GoodCommentAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.util.AssetUtils;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the gallery's item-selected listener, so the picture counter follows the
 * gallery.
 */
public class GoodDetailAty extends BaseAty implements AdapterView.OnItemSelectedListener {
	@ViewInject(R.id.good_detail_gallery)
	private Gallery gallery;
	@ViewInject(R.id.good_detail_tv_good_name)
	private TextView tv_good_name;
	@ViewInject(R.id.good_detail_tv_old_price)
	private TextView tv_old_price;
	@ViewInject(R.id.good_detail_tv_now_price)
	private TextView tv_now_price;
	@ViewInject(R.id.good_detail_tv_number)
	private TextView tv_picNumber;
	@ViewInject(R.id.good_detail_tv_comment)
	private TextView tv_comment;
	@ViewInject(R.id.good_detail_webview)
	private WebView webView;
	@ViewInject(R.id.good_detail_llv)
	private LinearListView listView;
	@ViewInject(R.id.good_detail_llv_standard)
	private LinearListView llv_standard;
	@ViewInject(R.id.down_empty)
	private TextView down_emtpy;
	@ViewInject(R.id.good_detail_tv_discount)
	private TextView tv_discount;
	@ViewInject(R.id.good_detail_hint_no_good)
	private TextView tv_hint_no_good;
	@ViewInject(R.id.good_detail_scrllview_up)
	private ScrollView scrollViewUp;
	@ViewInject(R.id.good_detail_scrllview_down)
	private ScrollView scrollViewDown;
	@ViewInject(R.id.view_divider)
	private TextView view_divider;
	@ViewInject(R.id.good_detail_imgv_collection)
	private ImageView imgv_collection;
	@ViewInject(R.id.linerly_one)
	private LinearLayout oneLinerly;
	/**
	 * None of the adapters copies data; each one reads the activity's list fields directly, so a
	 * new parse is picked up when the list is redrawn.
	 */
	private GarllaryAdapter garllaryAdapter;
	private StandardAdapter standardAdapter;
	private MyAdapter adapter;
	/**
	 * Lists parsed from the detail reply. selects holds one isSelected map for each entry of
	 * attr_values, in the same order, and "1" marks the chosen spec.
	 */
	private List<Map<String, String>> attr, goods_gallery, attr_values,comment_list,selects;
	/**
	 * goods_attr_id is the id of the chosen spec, which the add-cart and buy requests send; it
	 * stays null until a detail reply with spec values is handled.
	 */
	private String goods_id,goods_cover,goods_desc,is_hot,is_seckill,collect,goods_type_s,goods_attr_id;
	/**
	 * Index of the chosen spec in attr_values and selects; onComplete uses it to restore the
	 * choice when the page reloads.
	 */
	private int selectedPosition = 0;
	private Goods goods;
	private Flow flow;
	private Member member;
	private Map<String, String> data;
	private boolean isColloction = true;
	/**
	 * Filled by getLocationInWindow with the web view's window x and y; index 1 is the top edge
	 * used for the height check.
	 */
	private int[] location = new int[2]; 
	private int position = 0;//用户从普通商品-->再到普通商品的 规格选取
	private boolean isIntent = false;//是否是从规格选择（普通商品-->再到普通商品 or 秒杀商品-->再到秒杀商品）的过来的
	private String intentPrice = "";
	public static final String EDTAIL_NOW_BUY = "100";
	/**
	 * Stays false until the first onResume finishes, so that pass skips the reload. Once true, it
	 * makes onComplete restore selectedPosition instead of marking the first spec.
	 */
	private boolean isOnResume = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("商品详情");
		tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 加删除线
		// An alpha of 76 out of 255 is about 30 percent opacity.
		tv_picNumber.getBackground().setAlpha(76);// 设置透明度76（%30）
		// Created once here, because onComplete clears and refills it on every detail reply.
		selects = new ArrayList<Map<String,String>>();
		// Read before the view has been laid out; onComplete reads it again for its height check.
		webView.getLocationInWindow(location);
		Log.i("RRL", "图文详情的高度："+location[1]);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only later resumes reach this, for example after returning from the cart or login; the
		// spec choice survives through selectedPosition.
		if (isOnResume) {
			Log.i("RRL", isOnResume+"-----------------"+selectedPosition);
			goods.detail(application.getUserInfo().get("id"), goods_id, this);
		}
		isOnResume = true;
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.aty_good_detail;
	}

	@Override
	protected void initialized() {
		// requestData and onResume both call goods.detail, so these helpers must exist before
		// either one runs.
		goods = new Goods();
		flow = new Flow();
		member = new Member();
		adapter = new MyAdapter();
		garllaryAdapter = new GarllaryAdapter();
		standardAdapter = new StandardAdapter();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		 Intent intent = getIntent();
		 if (intent!=null) {
			// If the intent lacks the extra, goods_id is null and is sent as is.
			goods_id = intent.getStringExtra("goods_id");
		}
		 Log.i("RRL", goods_id+"--------ddd------------");
        goods.detail(application.getUserInfo().get("id"), goods_id, this);
	}

	@Override
	@OnClick({ R.id.good_detail_imgv_add_cart, R.id.good_detail_imgv_collection, R.id.good_detail_fbtn_add_cart,
		  R.id.good_detail_fbtn_buy, R.id.good_detail_imgv_share, R.id.good_detail_linlay_comment })
	public void onClick(View v) {
		super.onClick(v);
		// Cart, buy and collect need a login; when there is none they open LoginAty instead.
		switch (v.getId()) {
		case R.id.good_detail_imgv_add_cart:// 购物车
			if (Config.isLogin()) {
				startActivity(CartAty.class, null);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.good_detail_fbtn_add_cart:
			if (Config.isLogin()) {
				showProgressDialog();
				String type = "0";
				// Sends quantity "1", type "0" and the current goods_attr_id; the addCart branch
				// of onComplete handles the reply.
				flow.addCart(goods_id, application.getUserInfo().get("id"), "1", goods_attr_id,type, this);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.good_detail_fbtn_buy:// 立即购买
			if (Config.isLogin()) {
				showProgressDialog();
				Log.i("RRL", "goood_id:"+goods_id+","+"m_id:"+application.getUserInfo().get("id")+","+"goods_attr_id:"+goods_attr_id);
				// The buy branch of onComplete handles the reply with the returned cart_id and
				// opens ConfirmOrderAty.
				flow.buy(goods_id, application.getUserInfo().get("id"), "1", goods_attr_id,"0", this);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.good_detail_imgv_collection:// 添加收藏
			if (Config.isLogin()) {
				showProgressDialog();
				// The same request toggles the bookmark; onComplete sets the star from the reply
				// message.
				member.addCollect(application.getUserInfo().get("id"), goods_id, "1", this);
			} else {
				startActivity(LoginAty.class, null);
			}
			break;
		case R.id.good_detail_imgv_share:// 分享
			hasAnimiation = false;
			QuickShare share = new QuickShare();
			share.setDialogMode();
			share.setText("超市随时购随时轻松订购，随购随到，购物小帮手。");
			share.setTitle("惠购");
			share.setTitleUrl("http://www.huigou-shop.example/");
			share.setUrl("http://www.huigou-shop.example/");
			// The share image is passed as a file path, so the launcher icon in assets is resolved
			// to a File first.
			share.setImagePath(AssetUtils.getFileFromAssets("ic_launcher.png", "ShareLogo").getAbsolutePath());
			share.setSilent(true);
			share.show();
			break;
		case R.id.good_detail_linlay_comment:
			// Passes the current spec id, type and collect flag along with the product id.
			Bundle bundle = new Bundle();
			bundle.putString("goods_id", goods_id);
			bundle.putString("goods_attr_id", goods_attr_id);
			bundle.putString("goods_type_s", goods_type_s);
			bundle.putString("collect", collect);
			bundle.putString("isSecondKill", "0");
			startActivity(GoodCommentAty.class, bundle);
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// Only a failed detail request shows the no-goods hint; buy, cart and collect leave it.
		if (error.get("request").contains("detail"))
			tv_hint_no_good.setVisibility(View.VISIBLE);
		// Both the dialog and the content progress are removed for every failure, whatever the
		// request was.
		removeProgressDialog();
		removeProgressContent();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// 网络请求的商品详情
		if (requestUrl.contains("detail")) {
			// Nested lists arrive as JSON strings inside the data map and are parsed a second time
			// below.
			data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
			goods_gallery = JSONUtils.parseKeyAndValueToMapList(data.get("goods_gallery"));
			tv_hint_no_good.setVisibility(ListUtils.getSize(goods_gallery) == 0 ? View.VISIBLE : View.GONE);
			attr = JSONUtils.parseKeyAndValueToMapList(data.get("attr"));
			// Only the first attribute group's values become spec chips; when attr is empty,
			// attr_values is null.
			attr_values = attr.size() == 0 ? null :JSONUtils.parseKeyAndValueToMapList(attr.get(0).get("attr_values"));
			comment_list = JSONUtils.parseKeyAndValueToMapList(data.get("comment_list"));
			is_seckill = data.get("is_seckill");
			is_hot = data.get("is_hot");
			collect = data.get("collect");
			goods_cover = data.get("goods_cover");
			is_hot = data.get("is_hot");
			is_seckill = data.get("is_seckill");
			// A collect value of "0" gives the white star; any other value gives the orange one.
			if (collect.equals("0")) {
				imgv_collection.setImageResource(R.drawable.ic_start_white);
			}else {
				imgv_collection.setImageResource(R.drawable.ic_start_orange);
			}
			goods_type_s = data.get("goods_type_s");
			tv_good_name.setText(data.get("goods_name"));
			// When spec values exist, this price is replaced below by the chosen spec's price.
			tv_now_price.setText(data.get("goods_price"));
			tv_old_price.setText(data.get("market_price"));
			tv_comment.setText("(" + data.get("comment_num") + "条评价)");
			goods_desc = data.get("goods_desc");
			showWeb(goods_desc);
			// With no description, the empty placeholder is shown. Otherwise, if the web view's
			// top is within the display height, the placeholder is turned into a blank spacer with
			// a minimum height of 200 pixels.
			if (goods_desc.equals("")) {
				down_emtpy.setVisibility(View.VISIBLE);
			}else{
				webView.getLocationInWindow(location);
				// Example: a top at 900 on a 1920-high display is within the screen, so the spacer
				// is shown.
				if ((location[1]<=Settings.displayHeight)) {
					down_emtpy.setText("");
					down_emtpy.setMinHeight(200);
					down_emtpy.setVisibility(View.VISIBLE);
				}
			}
			
			// One unselected entry per spec value, made afresh on each load.
			selects.clear();
			for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("isSelected", "0");
				selects.add(map);
			}
			// On a first load the first spec is marked; on a reload after resume, the spec chosen
			// earlier is marked again.
			if (attr.size()!=0) {
				if (isOnResume) {
					selects.get(selectedPosition).put("isSelected", "1");
				}else {
					selects.get(0).put("isSelected", "1");
				}
				
				// Example: spec ids a, b, c with the extra b give position 1 and b's price, so
				// entry 1 is marked and selectedPosition becomes 1. With no match, position keeps
				// its earlier value.
				if (getIntent().getStringExtra("goods_attr_id")!=null) {//说明是从选取规格里带过来的 
					for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
						Map<String, String> map = new HashMap<String, String>();
						if (attr_values.get(i).get("goods_attr_id").equals(getIntent().getStringExtra("goods_attr_id"))) {
							position = i;
							intentPrice = attr_values.get(i).get("goods_attr_price");
						}
					}
					Log.i("LL", "intent position:"+position);
					// Clearing entry 0 undoes the default mark that was set just above.
					if (position != 0) {
						selects.get(0).put("isSelected", "0");
					}
					selects.get(position).put("isSelected", "1");
					selectedPosition = position;
					// Removing the extra makes later reloads keep selectedPosition instead of
					// matching the id again.
					getIntent().removeExtra("goods_attr_id");
				}
				
				// Because the extra was removed above, the id and price are read from attr_values
				// at selectedPosition, which now holds the matched index.
				if (ListUtils.getSize(attr_values) != 0) {
					if (getIntent().getStringExtra("goods_attr_id")==null) { //从规格选择界面未传 goods_attr_id 过来。
						goods_attr_id = attr_values.get(selectedPosition).get("goods_attr_id");
						tv_now_price.setText(attr_values.get(selectedPosition).get("goods_attr_price"));
					}else{
						Log.i("LL", "intent goods_attr_id:"+getIntent().getStringExtra("goods_attr_id") +",intentPrice"+intentPrice);
						goods_attr_id = getIntent().getStringExtra("goods_attr_id");
						tv_now_price.setText(intentPrice);
					}
				}
			}
			// The adapters are set again on every detail reply, so the gallery, reviews and chips
			// redraw from the new lists.
			gallery.setOnItemSelectedListener(this);
			gallery.setAdapter(garllaryAdapter);
			listView.setAdapter(adapter);
			llv_standard.setAdapter(standardAdapter);
			// The divider is shown only when the product has no reviews.
			if (ListUtils.isEmpty(comment_list)) {
				view_divider.setVisibility(View.VISIBLE);
			}
		
		} else if (requestUrl.contains("buy")) {// 立即购买 加入购物车之后 跳转到确认订单界面
			// Builds a one-item order list like the cart's, using the new cart_id, quantity 1 and
			// the price currently shown.
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
			String cart_id = map.get("cart_id");
			ArrayList<Map<String, String>> goodInfo = new ArrayList<Map<String, String>>();
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("goods_name", tv_good_name.getText().toString());
			map2.put("goods_price", tv_now_price.getText().toString());
			map2.put("cart_number", "1");
			map2.put("goods_cover",goods_cover);
			map2.put("id",cart_id);
			goodInfo.add(map2);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", goodInfo);
			// Float.valueOf parses the displayed price, so that text must be numeric or a
			// NumberFormatException is thrown.
			bundle.putFloat("allPrice", Float.valueOf(tv_now_price.getText().toString()));
			// Popular and flash-sale goods take no coupon or full reduction, as in the cart.
			bundle.putBoolean("isCanCoupon", !"1".equals(is_hot) && !"1".equals(is_seckill));
			startActivity(ConfirmOrderAty.class, bundle);
		} else if (requestUrl.contains("addCollect")) {// 添加收藏
			// A message with the success text turns the star orange; any other message is treated
			// as the bookmark being removed.
			if (AppJsonHelp.getMessge(responseInfo).contains("成功")) {
				showToast("收藏成功");
				isOnResume = true;
				imgv_collection.setImageResource(R.drawable.ic_start_orange);
			}else {
				showToast("取消收藏");
				imgv_collection.setImageResource(R.drawable.ic_start_white);
			}
		} else  if (requestUrl.contains("addCart")) {// 加入购物车
			showToast("添加购物车成功！请在购物车查看");
		}

		// The base class gets every reply last, after the page has been updated.
		super.onComplete(requestUrl, responseInfo);
	}

	/********************* 实现adapter **************************/
	private class GarllaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One page for each gallery entry; getItem and getItemId are not used for lookups, so
			// they return fixed values.
			return ListUtils.getSize(goods_gallery);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GrallaryViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new GrallaryViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_good_datail_head, parent, false);
				convertView.setTag(viewHolder);
				ViewUtils.inject(viewHolder, convertView);
			} else {
				viewHolder = (GrallaryViewHolder) convertView.getTag();
			}
			// A new loader is made for each page, and the image comes from the entry's abs_url.
			ImageLoader imageLoader = new ImageLoader(GoodDetailAty.this);
			imageLoader.disPlay(viewHolder.imgv_pic, goods_gallery.get(position).get("abs_url"), null);
			return convertView;
		}

		private class GrallaryViewHolder {
			@ViewInject(R.id.good_detail_imgv_pic)
			private ImageView imgv_pic;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(comment_list);	
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_good_detail, parent, false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> map = comment_list.get(position);
			ImageLoader imageLoader = new ImageLoader(GoodDetailAty.this);
			imageLoader.disPlay(viewHolder.imgv_head, map.get("head"), null);
			viewHolder.tv_name.setText(map.get("m_nickname"));
			viewHolder.tv_time.setText(map.get("create_time"));
			// Integer.valueOf requires a numeric level; a missing or non-numeric value throws.
			int level = Integer.valueOf(map.get("level"));
			// Level 0 hides the heart and levels 1 to 5 pick the matching icon; any other value
			// leaves the view as it was.
			switch (level) {
			case 0:
				viewHolder.imgv_heart.setVisibility(View.INVISIBLE);
				break;
			case 1:
				viewHolder.imgv_heart.setImageResource(R.drawable.ic_heart_one);
				break;
			case 2:
				viewHolder.imgv_heart.setImageResource(R.drawable.ic_heart_two);
				break;
			case 3:
				viewHolder.imgv_heart.setImageResource(R.drawable.ic_heart_three);
				break;
			case 4:
				viewHolder.imgv_heart.setImageResource(R.drawable.ic_heart_four);
				break;
			case 5:
				viewHolder.imgv_heart.setImageResource(R.drawable.ic_heart_five);
				break;
			}
			viewHolder.tv_comment.setText(map.get("content"));
			
			List<ImageView> imgs = new ArrayList<ImageView>();
			imgs.add(viewHolder.imgv_1);
			imgs.add(viewHolder.imgv_2);
			imgs.add(viewHolder.imgv_3);
			imgs.add(viewHolder.imgv_4);
			List<Map<String, String>> comment_img = JSONUtils.parseKeyAndValueToMapList(map.get("comment_img"));
			if (ListUtils.isEmpty(comment_img)) {
				viewHolder.linlay_imags.setVisibility(View.GONE);
			}else {
				viewHolder.linlay_imags.setVisibility(View.VISIBLE);
				// At most four images are shown; for example, six images fill slots 1 to 4 and the
				// rest are dropped.
				for(int i = 0;i < (ListUtils.getSize(comment_img)>4 ? 4:ListUtils.getSize(comment_img));i++){
					imageLoader.disPlay(imgs.get(i), comment_img.get(i).get("abs_url"));
				}
			}
			// All four slots get a listener, and the index guard makes a slot with no image do
			// nothing.
			ImageView[] imageViews = new ImageView[]{viewHolder.imgv_1,viewHolder.imgv_2,viewHolder.imgv_3,viewHolder.imgv_4};
			for(int i = 0;i < imageViews.length;i++){
				final int imageIndex = i;
				//每条评论里面的图片点击放大
				imageViews[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 该位置没有评论图片时不处理
						if (imageIndex >= ListUtils.getSize(comment_img)) {
							return;
						}
						Bundle bundle = new Bundle();
						bundle.putString("image_url", comment_img.get(imageIndex).get("abs_url"));
						startActivity(ImageZoomAty.class, bundle);
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.listitem_comment_imgv_headPic)
			private RoundedImageView imgv_head;
			@ViewInject(R.id.listitem_comment_imgv_heart)
			private ImageView imgv_heart;
			@ViewInject(R.id.listitem_comment_tv_name)
			private TextView tv_name;
			@ViewInject(R.id.listitem_comment_tv_time)
			private TextView tv_time;
			@ViewInject(R.id.listitem_comment_tv_comment)
			private TextView tv_comment;
			@ViewInject(R.id.good_detail_linlay_imags)
			private LinearLayout linlay_imags;
			@ViewInject(R.id.listitem_comment_imgv_1)
			private ImageView imgv_1;
			@ViewInject(R.id.listitem_comment_imgv_2)
			private ImageView imgv_2;
			@ViewInject(R.id.listitem_comment_imgv_3)
			private ImageView imgv_3;
			@ViewInject(R.id.listitem_comment_imgv_4)
			private ImageView imgv_4;
		}
	}

	private void showWeb(String url) {
		// The argument is loaded as HTML markup rather than fetched as an address, with the
		// literal string "null" as the base URL.
		webView.loadDataWithBaseURL("null", url, "text/html", "utf-8", null);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The counter is 1-based; for example, position 2 in a five-picture gallery shows "3/5".
		tv_picNumber.setText(position + 1 + "/" + ListUtils.getSize(goods_gallery));
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	private class StandardAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// After each detail reply, selects has the same size as attr_values, so the positions
			// line up.
			return ListUtils.getSize(attr_values);
		}
		@Override
		public Map<String, String> getItem(int position) {
			// Returns the selection flag map, not the spec data.
			return selects.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_standard, parent,false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (selects.get(position).get("isSelected").equals("0")) {
				viewHolder.tv_num.setTextColor(Color.parseColor("#8FC31F"));
				viewHolder.tv_num.setBackgroundResource(R.drawable.shape_standard_unchecked);
			}else {
				viewHolder.tv_num.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.tv_num.setBackgroundResource(R.drawable.shape_standard_checked);
			}
			
			final Map<String, String> map = attr_values.get(position);
			viewHolder.tv_num.setText(map.get("goods_attr_value"));
			viewHolder.tv_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing every flag before marking the tapped one keeps exactly one spec
					// selected.
					for(int i = 0;i < selects.size();i++){
						selects.get(i).put("isSelected", "0");
					}
					selectedPosition = position;
					selects.get(position).put("isSelected", "1");
					// The redraw moves the checked style from the old chip to the tapped one.
					standardAdapter.notifyDataSetChanged();
					String goods_attr_price = map.get("goods_attr_price");
					tv_now_price.setText(goods_attr_price);
					// The new price and id are what the add-cart and buy buttons send next.
					goods_attr_id = map.get("goods_attr_id");
				}
			});
			
			return convertView;
		}
		private class ViewHolder{
			@ViewInject(R.id.standard_tv_number)
			private TextView tv_num;
		}
		
	}
	
	/**
	 * Draws the same spec chips as StandardAdapter, but inside a FlowLayout.
	 */
	private class StandarAdapterTag extends TagAdapter<Map<String, String>>{

		public StandarAdapterTag(List<Map<String, String>> datas) {
			super(datas);
		}
		@Override
		public View getView(FlowLayout parent, final int position, final Map<String, String> stringStringMap) {
			@SuppressWarnings("unused")
			View convertView = null;
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_standard, parent,false);
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (selects.get(position).get("isSelected").equals("0")) {
				viewHolder.tv_num.setTextColor(Color.parseColor("#8FC31F"));
				viewHolder.tv_num.setBackgroundResource(R.drawable.shape_standard_unchecked);
			}else {
				viewHolder.tv_num.setTextColor(Color.parseColor("#FFFFFF"));
				viewHolder.tv_num.setBackgroundResource(R.drawable.shape_standard_checked);
			}
			viewHolder.tv_num.setText(stringStringMap.get("goods_attr_value"));
			viewHolder.tv_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i = 0;i < selects.size();i++){
						selects.get(i).put("isSelected", "0");
					}
					// Unlike StandardAdapter, this handler does not request a redraw after
					// changing the selection.
					selectedPosition = position;
					selects.get(position).put("isSelected", "1");
					String goods_attr_price = stringStringMap.get("goods_attr_price");
					tv_now_price.setText(goods_attr_price);
					goods_attr_id = stringStringMap.get("goods_attr_id");
				}
			});
			return convertView;
		}
		private class ViewHolder{
			@ViewInject(R.id.standard_tv_number)
			private TextView tv_num;
		}
	}
	
}
