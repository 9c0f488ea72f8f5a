/*
 * Shows one goods item's detail page (image gallery, current and struck-through old price, story,
 * HTML description and a row of spec buttons) and lets a logged-in user buy one unit of it.
 * goods.detail sends the request, and its response reaches onComplete. There the "detail" branch
 * fills the gallery and spec lists, picks the selected spec and its price, and refreshes both
 * adapters. The buy button calls flow.buy with the current goods_attr_id. The "buy" branch of
 * onComplete then packs the shown name, price, cover and chosen address into a Bundle for the
 * order confirmation screen. The selects list holds one "0"/"1" flag per spec value and is shared
 * by onComplete and StandardAdapter.
 */
package com.milatec.qcb.ui.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.share.QuickShare;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.mine.AddressAty;
import com.milatec.qcb.util.AssetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人气爆款商品详情
 * 
 */
public class PopularGoodDetailAty extends BaseAty implements OnItemSelectedListener {

	@ViewInject(R.id.good_detail_gallery)
	private Gallery gallery;
	@ViewInject(R.id.good_detail_tv_good_name)
	private TextView tv_good_name;
	@ViewInject(R.id.good_detail_tv_now_price)
	private TextView tv_now_price;
	@ViewInject(R.id.good_detail_tv_old_price)
	private TextView tv_old_price;
	@ViewInject(R.id.popular_good_tv_content)
	private TextView tv_story;
	@ViewInject(R.id.second_kill_good_detail_tv_no)
	private TextView tv_no_content_url;
	@ViewInject(R.id.good_detail_tv_broadcast)
	private TextView tv_broadcast;
	@ViewInject(R.id.good_detail_tv_number)
	private TextView tv_number;
	@ViewInject(R.id.good_detail_tv_address_name)
	private TextView tv_address;
	@ViewInject(R.id.good_detail_llv_standard)
	private LinearListView llv_standard;
	@ViewInject(R.id.good_detail_tv_limit)
	private TextView tv_limit;
	@ViewInject(R.id.good_detail_webview)
	private WebView webView;
	@ViewInject(R.id.good_detail_hint_no_good)
	private TextView tvHintNoGood;
	
	private Goods goods;
	private Flow flow;
	private String goods_id;
	private String goods_attr_id;
	private List<Map<String, String>> attr_values;
	private List<Map<String, String>> attr;
	private List<Map<String, String>> goods_gallery;
	private GarllaryAdapter garllaryAdapter;
	private Map<String, String> data;
	private List<Map<String, String>> selects;
	private String goods_cover;
	private HashMap<String, String> addressInfo;
	private String goods_type_s;
	private boolean isOnResume;
    private int selectedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the strike-through flag to the paint so the market price reads as a former price.
		tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Alpha 76 of 255 leaves these badge backgrounds at roughly 30% opacity.
		tv_limit.getBackground().setAlpha(76);
		tv_number.getBackground().setAlpha(76);
		mActionBar.setTitle("人气爆款");
		selects = new ArrayList<Map<String, String>>();
		// getCount reads goods_gallery, so the gallery shows nothing until the detail branch of
		// onComplete fills that list and calls notifyDataSetChanged.
		gallery.setAdapter(garllaryAdapter);
		gallery.setOnItemSelectedListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_popular_good;
	}

	@Override
	protected void initialized() {
		goods = new Goods();
		flow = new Flow();
		// The same goods_id is sent by both the detail request and the buy request.
		goods_id = getIntent().getStringExtra("goods_id");
		garllaryAdapter = new GarllaryAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isOnResume is false on the first resume, so only later resumes re-fetch the detail, this
		// time with the logged-in user's id; the first load is left to requestData.
		if (isOnResume) {
		    Log.i("RRL", isOnResume+"-----------------"+selectedPosition);
			goods.detail(
			        application.getUserInfo().get("id"),
			        goods_id,
			        PopularGoodDetailAty.this
			        );
		}
		isOnResume = true;
	}
	
	@Override
	protected void requestData() {
		showProgressContent();
		// The first detail request passes an empty user id.
		goods.detail("", goods_id, this);
	}

	@OnClick({ R.id.good_detail_imgv_share, R.id.good_detail_linlay_address, R.id.good_detail_fbtn })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.good_detail_imgv_share:
			hasAnimiation = false;
			QuickShare share = new QuickShare();
			share.setDialogMode();
			share.setText("超市随时购随时轻松订购，随购随到，购物小帮手。");
			share.setTitle("好购帮");
			share.setTitleUrl("http://www.shop-helper.example/");
			share.setUrl("http://www.shop-helper.example/");
			share.setImagePath(AssetUtils.getFileFromAssets("ic_launcher.png", "ShareLogo").getAbsolutePath());
			share.setSilent(true);
			share.show();
			break;
		case R.id.good_detail_linlay_address:
			if (Config.isLogin()) {
				Intent intent = new Intent(this, AddressAty.class);
				// Request code 111 is the one onActivityResult checks before reading the returned
				// address.
				intent.putExtra("type", 2);
				startActivityForResult(intent, 111);
			} else
				startActivity(LoginAty.class, null);
			break;
		case R.id.good_detail_fbtn:
			if (Config.isLogin()) {
				// The address label is only filled by onActivityResult, so an address must have
				// been picked before buying.
				if (tv_address.getText().toString().length() != 0) {
					showProgressDialog();
					// goods_attr_id is null here when the goods has no spec values.
					flow.buy(
					        goods_id,// 商品id
							application.getUserInfo().get("id"),// 用户id
							"1",// 数量
							goods_attr_id, // 属性id
							"1", // 立即购买
							this);
				} else
					showToast("请选择配送地址");
			} else
				startActivity(LoginAty.class, null);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == RESULT_OK) {
			// The label keeps the two trailing spaces; its non-empty text is what the buy button
			// checks.
			tv_address.setText(data.getStringExtra("address") + "  ");
			// addressInfo is passed unchanged to the confirmation screen in the buy branch of
			// onComplete.
			addressInfo = new HashMap<String, String>();
			addressInfo.put("name", data.getStringExtra("name"));
			addressInfo.put("phone", data.getStringExtra("phone"));
			addressInfo.put("address", data.getStringExtra("address"));
			addressInfo.put("address_id", data.getStringExtra("address_id"));
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		// On any failed request, hides the no-goods hint and both progress indicators so the page
		// does not stay in a loading state.
		tvHintNoGood.setVisibility(View.GONE);
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		// The response's "data" value is itself parsed as a map; both branches below read from
		// this field, and each response overwrites it.
		data = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseKeyAndValueToMap(responseInfo.result).get("data"));
		if (requestUrl.contains("detail")) {
			goods_type_s = data.get("goods_type_s");
			goods_gallery = JSONUtils.parseKeyAndValueToMapList(data.get("goods_gallery"));
			// The no-goods hint shows only when the gallery list has zero images.
			tvHintNoGood.setVisibility(ListUtils.getSize(goods_gallery)==0?View.VISIBLE:View.GONE);
			attr = JSONUtils.parseKeyAndValueToMapList(data.get("attr"));
			// The first value's id is the default spec sent by the buy button; a goods without
			// attr entries has none.
			attr_values = attr.size() == 0 ? null : JSONUtils.parseKeyAndValueToMapList(attr.get(0).get("attr_values"));
			goods_attr_id = ListUtils.isEmpty(attr_values) ? null : attr_values.get(0).get("goods_attr_id");
			// Rebuilds the flags with one "0" entry per spec value, so index i of selects matches
			// index i of attr_values.
			selects.clear();
			for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
				Map<String, String> selectMap = new HashMap<String, String>();
				selectMap.put("isSelected", "0");
				selects.add(selectMap);
			}
			// The base price is shown first; when spec values exist, the selected spec's price
			// replaces it below.
			tv_now_price.setText(data.get("goods_price"));
			if (attr.size() != 0) {
			    // When isOnResume is set, the previously chosen index is flagged again; for
			    // example, with three values and selectedPosition 2, index 2 becomes "1".
			    if (isOnResume) {
			        selects.get(selectedPosition).put("isSelected", "1");
			    } else {
			        selects.get(0).put("isSelected", "1");
			    }
			    // 传入了规格id时选中对应规格
			    if (getIntent().getStringExtra("goods_attr_id") != null) {
			        for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
			            if (attr_values.get(i).get("goods_attr_id").equals(getIntent().getStringExtra("goods_attr_id"))) {
			                position = i;
			                intentPrice = attr_values.get(i).get("goods_attr_price");
			            }
			        }
			        Log.i("LL", "intent position:" + position);
			        if (position != 0) {
			            selects.get(0).put("isSelected", "0");
			        }
			        selects.get(position).put("isSelected", "1");
			        selectedPosition = position;
			        // Removing the extra means later reloads fall back to selectedPosition instead
			        // of reapplying the intent's spec.
			        getIntent().removeExtra("goods_attr_id");
			    }
			    if (ListUtils.getSize(attr_values) != 0) {
			        if (getIntent().getStringExtra("goods_attr_id") == null) {
			            // The spec id and price come from selectedPosition, which the block above
			            // sets to the matched index when an intent spec was given.
			            goods_attr_id = attr_values.get(selectedPosition).get("goods_attr_id");
			            tv_now_price.setText(attr_values.get(selectedPosition).get("goods_attr_price"));
			        } else {
			            Log.i("LL", "intent goods_attr_id:" + getIntent().getStringExtra("goods_attr_id") + ",intentPrice" + intentPrice);
			            goods_attr_id = getIntent().getStringExtra("goods_attr_id");
			            tv_now_price.setText(intentPrice);
			        }
			    }
			}
			goods_cover = data.get("goods_cover");
			// Loads the description HTML with an empty base URL.
			webView.loadDataWithBaseURL("", data.get("goods_desc"), "text/html", "utf-8", null);
			tv_good_name.setText(data.get("goods_name"));
			tv_old_price.setText(data.get("market_price"));
			tv_story.setText(data.get("story"));
			// An empty description shows the placeholder text instead.
			if (data.get("goods_desc").equals("")) {
				tv_no_content_url.setVisibility(View.VISIBLE);
			} else
				tv_no_content_url.setVisibility(View.GONE);
			// Both counts must be integer strings; Integer.valueOf throws NumberFormatException
			// otherwise.
			int seckill_number = Integer.valueOf(data.get("buy_number"));
			int buy_number = Integer.valueOf(data.get("goods_volume"));
			int remainNumber = seckill_number - buy_number;
			garllaryAdapter.notifyDataSetChanged();
			// A fresh StandardAdapter per detail response redraws the spec row from the new
			// attr_values and selects.
			llv_standard.setAdapter(new StandardAdapter());
		} else if (requestUrl.contains("buy")) {
			// ======================================= 结算页 =======================================
			String cart_id = data.get("cart_id");
			// Builds a single cart entry with quantity 1, keyed by the cart_id that the buy
			// response returned.
			ArrayList<Map<String, String>> goodInfo = new ArrayList<Map<String, String>>();
			Map<String, String> goodMap = new HashMap<String, String>();
			goodMap.put("goods_name", tv_good_name.getText().toString());
			goodMap.put("goods_price", tv_now_price.getText().toString());
			goodMap.put("cart_number", "1");
			goodMap.put("goods_cover", goods_cover);
			goodMap.put("id", cart_id);
			goodInfo.add(goodMap);
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", goodInfo);
			// The total comes from the displayed price text, so it matches the selected spec;
			// "12.50" gives 12.5f, and non-numeric text makes Float.valueOf throw.
			bundle.putFloat("allPrice", Float.valueOf(tv_now_price.getText().toString()));
			bundle.putBoolean("isCanCoupon",false);
			bundle.putSerializable("addressInfo", addressInfo);
			startActivity(ConfirmOrderAty.class, bundle);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Shows a 1-based counter; position 0 of four images reads "1/4".
		tv_number.setText((position + 1) + "/" + ListUtils.getSize(goods_gallery));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Supplies one view per goods_gallery entry and loads that entry's "abs_url" image into it.
	 */
	private class GarllaryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			GrallaryViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new GrallaryViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_good_datail_head, parent, false);
				convertView.setTag(viewHolder);
				// Binds the annotated imgv_pic field to the view inside the freshly inflated
				// layout.
				ViewUtils.inject(viewHolder, convertView);
			} else
				viewHolder = (GrallaryViewHolder) convertView.getTag();
			// A new ImageLoader is created for every bound view.
			ImageLoader imageLoader = new ImageLoader(PopularGoodDetailAty.this);
			imageLoader.disPlay(viewHolder.imgv_pic, goods_gallery.get(position).get("abs_url"));
			return convertView;
		}

		private class GrallaryViewHolder {
			@ViewInject(R.id.good_detail_imgv_pic)
			private ImageView imgv_pic;
		}
	}

    /**
     * position and intentPrice are used only by the intent-spec branch of onComplete; position
     * persists between detail responses.
     */
    private int position = 0;
	private String intentPrice = "";
	/**
	 * Renders one button per spec value, styled from the matching selects flag; getItem returns
	 * that flag map rather than the spec data.
	 */
	private class StandardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ListUtils.getSize(attr_values);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return selects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_standard, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// An unselected spec shows green text on the unchecked shape; a selected one shows
			// white text on the checked shape.
			if (((selects.get(position).get("isSelected")).equals("0"))) {
				holder.tv_num.setTextColor(Color.parseColor("#8FC31F"));
				holder.tv_num.setBackgroundResource(R.drawable.shape_standard_unchecked);
			} else {
				holder.tv_num.setTextColor(Color.parseColor("#FFFFFF"));
				holder.tv_num.setBackgroundResource(R.drawable.shape_standard_checked);
			}
			final Map<String, String> map = attr_values.get(position);
			holder.tv_num.setText(map.get("goods_attr_value"));
			holder.tv_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap clears every flag, then flags this spec and stores its index so a
					// reload on resume keeps it. It then redraws the row and sets the price and
					// goods_attr_id that the buy button will send.
					for (int i = 0; i < selects.size(); i++) {
						Map<String, String> selectChange = selects.get(i);
						selectChange.put("isSelected", "0");
					}
					selectedPosition = position;
					selects.get(position).put("isSelected", "1");
					notifyDataSetChanged();
					tv_now_price.setText(map.get("goods_attr_price"));
					goods_attr_id = map.get("goods_attr_id");
				}
			});
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.standard_tv_number)
			private TextView tv_num;
		}
	}
}
