/*
 * Shows the user's cart as a list, keeps a selection flag on each row, recomputes the selected
 * total, count and coupon eligibility, and hands the selection to order confirmation. Rows are
 * maps from the cartList response, and each gets an extra "isChoose" value that the adapter, the
 * select-all box and chooseChange all read and write. Quantity and delete taps store the tapped
 * row in _map and send a request, and onComplete applies the server's answer to that row before
 * recomputing. The isSaixuan flag lets a row tap move the select-all box without the box's
 * listener rewriting every row.
 */
package com.milatec.qcb.ui.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * @discription 购物车
 */
public class CartFgt extends BaseFragment {
	@ViewInject(R.id.cart_listview)
	private ListView listView;
	
	@ViewInject(R.id.linerly_empty)
	private LinearLayout linerlyEmpty;
	@ViewInject(R.id.linerly_pay_info)
	private LinearLayout linerlyPay;
	@ViewInject(R.id.cart_checbox_choose)
	private CheckBox cbox_choose;
	@ViewInject(R.id.cart_fbtn_topay)
	private FButton fbtnPay;
	@ViewInject(R.id.cart_tv_price)
	private TextView tvPrice;
	@ViewInject(R.id.cart_tv_title)
	private TextView tv_title;
	
	private CartAdapter adapter;

	private ImageLoader imageLoader;
	private DecimalFormat decimalFormat;
	private Flow flow;
	
	private List<Map<String, String>> cartList;
	/**
	 * Cleared by onComeIn when the fragment receives any String, and read in onActivityCreated to
	 * hide the title.
	 */
	private boolean isShowTitle = true;
	
	/**
	 * Sum of cart_number × goods_price over the selected rows, except right after a cartList
	 * response, when it holds the server's goods_amount.
	 */
	private float allPrice;
	/**
	 * Counts selected rows, not units, and a value of zero blocks checkout.
	 */
	private int allNum = 0;
	/**
	 * Holds the same map objects as cartList, so later edits to a row are visible here too.
	 */
	private ArrayList<Map<String, String>> chooseGoodsList;
	/**
	 * False until the first onResume, so the cart is reloaded only on later resumes.
	 */
	private boolean isResume;
	/**
	 * Becomes false when any selected row has is_hot or is_seckill equal to "1".
	 */
	private boolean isCanCoupon = true; //点击结算，是否能使用优惠券
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//适配器
		listView.setEmptyView(linerlyEmpty);
		adapter = new CartAdapter();
		listView.setAdapter(adapter);
		//启动动画
		initListView();


		if (isShowTitle) {
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		
		//点击事件
		cbox_choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A row tap sets isSaixuan before moving this box, so that change is swallowed
				// here and the flag reset, leaving the other rows' selection untouched.
				if (isSaixuan) {
					isSaixuan = false;
				} else {
					if (isChecked) {
						// Only a change that no row tap started reaches here: checking marks every
						// row chosen, and unchecking clears every row.
						for (Map<String, String> map : cartList) {
							map.put("isChoose", "1");
						}
						
						//计算变化
						chooseChange();
						
						adapter.notifyDataSetChanged();
						
					} else {
						
						for (Map<String, String> map : cartList) {
							map.put("isChoose", "0");
						}
						//计算变化
						chooseChange();
						
						adapter.notifyDataSetChanged();
					}
				}
				
			}
		});
	}
	
	//给ListView设置动画
	private void initListView() {
		//实例化动画
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
				);
		//设置时间
		animation.setDuration(300);
		//实例化LayoutAnimationController
		LayoutAnimationController controller = new LayoutAnimationController(animation);
		// When the list lays out, each row slides up over 300 ms from one own-height below its
		// slot.
		listView.setLayoutAnimation(controller);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_cart;
	}

	@Override
	protected void initialized() {
		flow = new Flow();
		cartList = new ArrayList<>();
		imageLoader = new ImageLoader(getContext());
		chooseGoodsList = new ArrayList<Map<String,String>>();
		
		// Prices always show two decimals, for example 24.5 becomes "24.50".
		decimalFormat = new DecimalFormat("0.00");
	}

	@Override
	public void onComeIn(Object data) {
		super.onComeIn(data);
		//不显示标题
		if (data != null && data instanceof String) {
			// Only the type of the argument matters here; its content is never read.
			isShowTitle = false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isResume) {
			// Each return to the screen after the first reloads the cart, and the first load is
			// left to requestData.
			flow.cartList(application.getUserInfo().get("id"), this);
		}
		isResume = true;
	}
	
	@Override
	protected void requestData() {
		showProgressContent();
		flow.cartList(application.getUserInfo().get("id"), this);
	}
	@Override
	@OnClick({R.id.cart_fbtn_topay})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cart_fbtn_topay:
			//	点击结算
			if (allNum == 0) {
				showToast("请先选择需购买的商品");
			} else {
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", chooseGoodsList);
				bundle.putFloat("allPrice", allPrice);
				bundle.putBoolean("isCanCoupon", isCanCoupon);
				startActivity(ConfirmOrderAty.class, bundle);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onError(Map<String, String> error) {
		// Only a failed cart load hides the pay bar, while any failed request clears both progress
		// indicators.
		if (error.get("request").contains("cartList")) {
			linerlyPay.setVisibility(View.GONE);
		} 
		removeProgressContent();
		removeProgressDialog();
	}
	
	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("cartList")) {
			//	购物车列表
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
			// Replaces the list object, so rows from an earlier load, including any still held in
			// _map, are no longer part of the list.
			cartList = JSONUtils.parseKeyAndValueToMapList(map.get("cart_list"));
			isCanCoupon = true;
			for (int i = 0; i < cartList.size(); i++) {
				// Every row starts selected on each load, which discards earlier choices.
				cartList.get(i).put("isChoose", "1");
				
				// Expects each row to carry is_hot and is_seckill; any row with either equal to
				// "1" disables coupons.
				if (cartList.get(i).get("is_hot").equals("1") || cartList.get(i).get("is_seckill").equals("1")) {
					isCanCoupon = false;
				}
			}
			//清空，重新加载
			chooseGoodsList.clear();
			chooseGoodsList.addAll(cartList);
			
			// The total comes from the server's goods_amount rather than from summing rows, and
			// allNum is the row count because every row was just selected.
			tvPrice.setText("¥ " + decimalFormat.format(Float.valueOf(map.get("goods_amount"))));
			allPrice = Float.valueOf(map.get("goods_amount"));
			fbtnPay.setText("去结算（" + cartList.size() + "）");
			allNum = cartList.size();
			adapter.notifyDataSetChanged();
			
			linerlyPay.setVisibility(View.VISIBLE);
		} else if (requestUrl.contains("clearCart")) {
			//	删除购物车
			cartList.remove(_map);
			chooseChange();
			adapter.notifyDataSetChanged();
		} else if (requestUrl.contains("cartInc")) {
			//	加购物车商品
			int num = Integer.valueOf(_map.get("cart_number"));
			// Applies the +1 locally instead of reloading, so "2" becomes "3", and the totals are
			// then recomputed.
			_map.put("cart_number", (++num) + "");
			chooseChange();
			adapter.notifyDataSetChanged();
		} else if (requestUrl.contains("cartDec")) {
			//	减购物车
			int num = Integer.valueOf(_map.get("cart_number"));
			_map.put("cart_number", (--num) + "");
			chooseChange();
			adapter.notifyDataSetChanged();
		}
		super.onComplete(requestUrl, responseInfo);
	}
	
	/**
	 * The row that the latest clearCart, cartInc or cartDec request was sent for; each response is
	 * applied to whichever row was stored last.
	 */
	private Map<String, String> _map;
	
	private class CartAdapter extends BaseAdapter {
		/**
		 * A single holder slot reassigned on each getView; the listeners capture item rather than
		 * holder, so each acts on its own row.
		 */
		private ViewHolder holder;
		
		@Override
		public int getCount() {
			return ListUtils.getSize(cartList);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return cartList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = getItem(position);
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_cart, parent, false);
				// New row views get their children injected once and cached in the tag, and
				// recycled views reuse them.
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				//初始化
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(item.get("goods_name"));
			holder.tvPrice.setText(decimalFormat.format(Float.valueOf(item.get("goods_price"))));
			holder.tvNum.setText(item.get("cart_number"));
			imageLoader.disPlay(holder.imgvLogo, item.get("goods_cover"), null);
			
			// Expects every row to carry "isChoose", which onComplete adds when the cart loads.
			if (item.get("isChoose").equals("1")) {
				holder.imgvChoose.setImageResource(R.drawable.ic_imgv_choose);
			} else {
				holder.imgvChoose.setImageResource(R.drawable.ic_imgv_nochoose);
			}
			
			// Listeners are rebound on every call because a recycled view may now show a different
			// row.
			holder.imgvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("提示", "确定删除选中商品?", "确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//删除购物车
							_map = item;
							showProgressDialog();
							flow.clearCart(item.get("id"), CartFgt.this);
						}
					}, null);
				}
			});
			
			holder.tvAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//加购物车商品
					_map = item;
					showProgressDialog();
					flow.cartInc(item.get("id"), "1", CartFgt.this);
				}
			});
			
			holder.linerReduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A decrease is ignored at quantity "1", so this button never takes a row
					// below one; removal goes through delete.
					if (!item.get("cart_number").equals("1")) {
						//减购物车
						_map = item;
						showProgressDialog();
						flow.cartDec(item.get("id"), "1", CartFgt.this);
					}
				}
			});
			
			holder.imgvChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before any setChecked so the select-all listener skips its loop over all
					// rows; this covers both unchecking the box here and checking it in
					// chooseChange when every row becomes selected.
					isSaixuan = true;
					if (item.get("isChoose").equals("1")) {
						item.put("isChoose", "0");
						cbox_choose.setChecked(false);
					} else {
						item.put("isChoose", "1");
					}
					//计算变化
					chooseChange();
					// Reset here as well, because setChecked fires no callback when the box
					// already has that state, and the flag would otherwise stay set.
					isSaixuan = false;
					adapter.notifyDataSetChanged();
				}
			});
			// Tapping the row opens its product detail, identified by goods_id and goods_attr_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", item.get("goods_id"));
					bundle.putString("goods_attr_id", item.get("goods_attr_id"));
					startActivity(GoodDetailAty.class, bundle);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			@ViewInject(R.id.cart_imgv_ischoose)
			ImageView imgvChoose;
			@ViewInject(R.id.good_imgv_logo)
			ImageView imgvLogo;
			@ViewInject(R.id.good_tv_price)
			TextView tvPrice;
			@ViewInject(R.id.good_tv_name)
			TextView tvName;
			@ViewInject(R.id.cart_tv_number)
			TextView tvNum;
			@ViewInject(R.id.cart_imgv_delete)
			ImageView imgvDelete;
			
			@ViewInject(R.id.cart_tv_add)
			RelativeLayout tvAdd; 			//加
			@ViewInject(R.id.cart_linerly_reduce)
			LinearLayout linerReduce;		//减
			@ViewInject(R.id.cart_view_reduce)
			View btnReduce;					//减线条
			
		}
	}
	
	/**
	 * True only while a row tap is changing the select-all box in code.
	 */
	private boolean isSaixuan = false;
	
	//重新计算选中商品
	public void chooseChange() {
		// Rebuilds everything from each row's isChoose; for example, chosen rows of 2 × 10.5 and 1
		// × 3 give allPrice 24.0, allNum 2, "¥ 24.00" and "去结算（2）".
		isCanCoupon = true;
		allPrice = 0;
		allNum = 0;
		chooseGoodsList.clear();
		
		if (ListUtils.isEmpty(cartList)) {
			// The pay bar is only hidden here, and it is shown again only by the next cartList
			// response.
			linerlyPay.setVisibility(View.GONE);
		}
		
		for (Map<String, String> map : cartList) {
			if (map.get("isChoose").equals("1")) {
				int num = Integer.valueOf(map.get("cart_number"));
				float price = Float.valueOf(map.get("goods_price"));
				allPrice += num * price;
				allNum ++;
				chooseGoodsList.add(map);
				
				if (map.get("is_hot").equals("1") || map.get("is_seckill").equals("1")) {
					isCanCoupon = false;
				}
			}
		}
		
		// Checks the box when every row is selected, which includes an empty cart, and never
		// unchecks it here; outside a row tap, that change makes the listener mark all rows chosen
		// and call this method once more.
		if (allNum == cartList.size()) {
			cbox_choose.setChecked(true);
		}
		
		tvPrice.setText("¥ " + decimalFormat.format(allPrice));
		fbtnPay.setText("去结算（" + allNum + "）");
	}
}
