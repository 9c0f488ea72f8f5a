/*
 * Shows an order confirmation screen for cart items passed in the starting Intent, then places the
 * order. initialized reads the goods, total price and coupon eligibility from the extras;
 * requestData asks the server for the user's address and discount rules, and onComplete fills the
 * address and applies any full-reduction discount. Choosing a coupon or address in child screens
 * comes back through onActivityResult. The pay button sends cart ids, amounts, remark, address and
 * optional discount id, and the confirm response opens the cashier screen and closes this one.
 * allPrice, couponPrice, manjianPrice and payPrice are shared fields, and payPrice is recomputed
 * from the other three.
 */
package com.milatec.qcb.ui.cart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.Commonly;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.coupon.HowGetCouponAty;
import com.milatec.qcb.ui.mine.AddressAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单 ConfirmOrderAty
 * 
 */
public class ConfirmOrderAty extends BaseAty {
	@ViewInject(R.id.address_tv_name)
	private TextView tvName;
	@ViewInject(R.id.address_tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.address_tv_address)
	private TextView tvAddress;
	@ViewInject(R.id.linerly_have_address)
	private LinearLayout linerly_address;
	@ViewInject(R.id.confirm_send_time)
	private TextView tv_send_time;
	@ViewInject(R.id.order_tv_coupon_info)
	private TextView tvCoupon;
	@ViewInject(R.id.order_edit_remark)
	private EditText editRemark;
	@ViewInject(R.id.order_tv_coupon_price)
	private TextView tvCouponPrice;
	@ViewInject(R.id.order_tv_manjian_price)
	private TextView tvManjianPrice;
	@ViewInject(R.id.order_tv_pay_price)
	private TextView tvPayPrice;
	@ViewInject(R.id.order_tv_all_price)
	private TextView tvAllPrice;
	@ViewInject(R.id.order_tv_getcoupon)
	private TextView tvgetCoupon;
	// 配送时间选择
	@ViewInject(R.id.confirm_radogroup_choose_time)
	private RadioGroup radioGroup;
	@ViewInject(R.id.linerly_choose_address)
	private TextView tvChooseAddress;
	@ViewInject(R.id.good_listview)
	private LinearListView listView;
	// 优惠券列表请求码
	private int CODE_COUPON = 100;
	// 地址列表请求码
	private int CODE_ADDRESS = 200;
	// 商品总价
	private float allPrice;
	// 实际支付金额
	private float payPrice;
	// 满减金额
	private float manjianPrice;
	// 优惠券金额
	private float couponPrice;
	// 优惠券id
	private String coupon_log_id;
	/**
	 * Comes from the server address, the "addressInfo" extra or the address picker; while empty,
	 * the pay button only shows a toast.
	 */
	private String address_id;
	private GoodsAdapter adapter;
	/**
	 * Cart rows from the "goods" extra; each map is read for id, goods_id, goods_name,
	 * goods_price, cart_number and goods_cover.
	 */
	private List<Map<String, String>> goodlist;
	private ImageLoader imageLoader;
	// 是否能使用优惠券
	private boolean isCanCoupon;
	// 时间View是否显示
	@ViewInject(R.id.confirm_imgv_time_arrow)
	private ImageView imgvArrow;
	/**
	 * True while the time choices are expanded; it flips only when the collapse or expand
	 * animation ends.
	 */
	private boolean timeViewIsShow = true;
	/**
	 * Full height of the time RadioGroup, used as the base that the scaleY animation multiplies.
	 */
	private float radogroutHeight;
	/**
	 * Results of its requests come back through onComplete or onException, told apart by request
	 * URL.
	 */
	private Flow flow;
	// 金额显示格式，initialized 中改为保留两位小数
	private DecimalFormat decimalFormat = new DecimalFormat("00.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("确认订单");
		tvgetCoupon.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvgetCoupon.getPaint().setAntiAlias(false);
		// allPrice is still zero at this point unless initialized has already run.
		tvAllPrice.setText("¥ " + decimalFormat.format(allPrice));
		adapter = new GoodsAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Height is zero before layout, so it is read once the window has focus; the zero check
		// keeps the first measured height, so a later collapsed height never replaces it.
		if (hasFocus && radogroutHeight == 0) {
			radogroutHeight = radioGroup.getHeight();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_confirm_order;
	}

	@Override
	protected void initialized() {
		// 商品列表
		goodlist = (List<Map<String, String>>) getIntent().getExtras()
				.getSerializable("goods");
		// Throws if the "goods" list is empty, since the first row is read directly.
		goods_id = goodlist.get(0).get("goods_id");
		// 商品总价
		allPrice = getIntent().getExtras().getFloat("allPrice");
		payPrice = allPrice;
		// 保留两位小数
		decimalFormat = new DecimalFormat("0.00");
		imageLoader = new ImageLoader(this);
		flow = new Flow();
		isCanCoupon = getIntent().getExtras().getBoolean("isCanCoupon", false);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		flow.confirmBefore(
				application.getUserInfo().get("id"), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// 优惠券
			if (requestCode == CODE_COUPON) {
				couponPrice = data.getFloatExtra("coupon_money", 0);
				coupon_log_id = data.getStringExtra("coupon_id");
				tvCoupon.setText("-¥ " + couponPrice);
				tvCouponPrice.setText("-¥ " + couponPrice);
				// Example: allPrice 50, coupon 10, manjian 5 gives 35; a 60 coupon gives -15,
				// which is clamped to 0.
				Float tempPrice = allPrice - couponPrice - manjianPrice;
				payPrice = tempPrice > 0 ? tempPrice : 0;
				tvPayPrice.setText("¥ " + decimalFormat.format(payPrice));
			} else if (requestCode == CODE_ADDRESS) {
				// 地址
				address_id = data.getStringExtra("address_id");
				String address = data.getStringExtra("address");
				String name = data.getStringExtra("name");
				String phone = data.getStringExtra("phone");
				tvName.setText(name);
				tvPhone.setText(phone);
				tvAddress.setText(address);
				tvChooseAddress.setVisibility(View.GONE);
				linerly_address.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fallback address passed in by the calling screen, used only when the server returns no
	 * address.
	 */
	private HashMap<String, String> addressInfo;

	@OnClick({ R.id.confirm_fbtn_pay, R.id.confirm_linerly_choose_coupon,
			R.id.comfirm_relatly_address, R.id.confirm_linerly_isshow_time,
			R.id.order_tv_getcoupon })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.confirm_fbtn_pay:
			String cart_ids = getcart_ids();
			String postscript = Commonly.getViewText(editRemark);
			// The order is only sent once an address id exists.
			if (StringUtils.isEmpty(address_id)) {
				showToast("请先选择收货地址");
			} else {
				Log.i("result", "请求参数" + cart_ids + "金额" + allPrice + "支付金额" + payPrice
						+ "地址id" + address_id);
				showProgressDialog();
				Log.i("RRL", "coupon_log_id:" + coupon_log_id);
				flow.confirm(cart_ids, application
						.getUserInfo().get("id"), coupon_log_id, couponPrice
						+ "", allPrice + "", payPrice + "", postscript,
						address_id,
						(manjianPrice > 0) ? preferential_id : null,
						this);
			}
			break;
		case R.id.comfirm_relatly_address:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			// Type 2 opens the address list in picking mode; the choice returns under
			// CODE_ADDRESS.
			startActivityForResult(AddressAty.class, bundle, CODE_ADDRESS);
			break;
		case R.id.confirm_linerly_isshow_time:
			// The 500 ms click gate matches the 500 ms animations, so a second tap while one is
			// running is ignored.
			if (!isFastClick()) {
				ObjectAnimator animatorOne = new ObjectAnimator();
				animatorOne.setPropertyName("rotation");
				animatorOne.setTarget(imgvArrow);
				animatorOne.setDuration(500);
				ObjectAnimator objectAnimator = new ObjectAnimator();
				if (timeViewIsShow) {
					objectAnimator.setFloatValues(1f, 0f);
					animatorOne.setFloatValues(0f, -90f);
				} else {
					animatorOne.setFloatValues(-90f, 0f);
					objectAnimator.setFloatValues(0f, 1f);
				}
				objectAnimator.setPropertyName("scaleY");
				objectAnimator.setTarget(radioGroup);
				objectAnimator.setDuration(500);
				objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Layout height follows the scale value, e.g. a stored height of 240 at
						// value 0.5 gives 120, so views below move up as the group shrinks.
						radioGroup.getLayoutParams().height = (int) (radogroutHeight * ((Float) animation
								.getAnimatedValue()));
						radioGroup.setLayoutParams(radioGroup
								.getLayoutParams());
					}
				});
				objectAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						timeViewIsShow = !timeViewIsShow;
					}
				});
				// Both play calls start at the same time, so the arrow turns while the group
				// scales.
				AnimatorSet set = new AnimatorSet();
				set.play(animatorOne);
				set.play(objectAnimator);
				set.start();
			}
			break;
		case R.id.confirm_linerly_choose_coupon:
			if (isCanCoupon) {
				Bundle bud = new Bundle();
				bud.putInt("type", 1);
				bud.putFloat("allPrice", allPrice);
				// Type 1 with the total lets the coupon screen offer coupons that fit this amount;
				// the choice returns under CODE_COUPON.
				startActivityForResult(CouponAty.class, bud, CODE_COUPON);
			} else {
				showToast("秒杀、爆款商品不能使用优惠券");
			}
			break;
		case R.id.order_tv_getcoupon:
			startActivity(HowGetCouponAty.class, null);
			break;
		}
	}

	@Override
	public void onException(Exception exception, String msg) {
		super.onException(exception, msg);
		Log.i("milatec", "异常信息" + msg);
		exception.printStackTrace();
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// "confirmBefore" must be tested first because that URL also contains "confirm" and would
		// otherwise be taken as the order result.
		if (requestUrl.contains("confirmBefore")) {
			Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
			//优惠信息
			preferential = JSONUtils.parseKeyAndValueToMapList(map.get("preferential"));
			String address = map.get("address");
			if (StringUtils.isEmpty(address)) {//地址信息为空
				tvChooseAddress.setVisibility(View.VISIBLE);
				linerly_address.setVisibility(View.GONE);
				// The intent address is used only when the server sent none, and it then overrides
				// the "choose address" prompt.
				if (getIntent().getSerializableExtra("addressInfo") != null) {//使用上个界面传递过来的地址信息
					addressInfo = (HashMap<String, String>) getIntent()
							.getSerializableExtra("addressInfo");
					tvChooseAddress.setVisibility(View.GONE);
					linerly_address.setVisibility(View.VISIBLE);
					address_id = addressInfo.get("address_id");
					tvName.setText(addressInfo.get("name"));
					tvPhone.setText(addressInfo.get("phone"));
					tvAddress.setText(addressInfo.get("address"));
				}
			} else {//地址信息不为空
				tvChooseAddress.setVisibility(View.GONE);
				linerly_address.setVisibility(View.VISIBLE);
				// Server address fields use id, consignee and mobile, unlike the intent map's
				// address_id, name and phone.
				Map<String, String> addressmap = JSONUtils.parseKeyAndValueToMap(address);
				address_id = addressmap.get("id");
				tvName.setText(addressmap.get("consignee"));
				tvPhone.setText(addressmap.get("mobile"));
				tvAddress.setText(addressmap.get("address"));
			}
			// Needs preferential set just above, so it runs only after the rules arrive.
			calculateManjian();
		} else if (requestUrl.contains("confirm")) {
			Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
			Bundle bundle = new Bundle();
			bundle.putString("order_id", data.get("order_id"));
			bundle.putFloat("payPrice", payPrice);
			bundle.putString("order_sn", data.get("order_sn"));
			// The coupon eligibility flag is passed on under the name isCommentGood.
			bundle.putBoolean("isCommentGood", isCanCoupon);
			startActivity(CashierDeskAty.class, bundle);
			// finish removes this screen so going back from the cashier does not return to an
			// already placed order.
			finish();
		}

		super.onComplete(requestUrl, responseInfo);
	}
    private List<Map<String, String>> preferential;
    /**
     * Reflects only the last rule checked: true if it still has uses left.
     */
    private boolean is_need_preferential_id;
    private String preferential_id;
	/**
	 * Applies a full-reduction rule when an entry has uses left (number greater than used) and
	 * allPrice reaches upper_price. Example: number 10, used 3, upper_price 100, minus_price 20
	 * and allPrice 120 give manjianPrice 20 and payPrice 120 minus coupon minus 20. When coupons
	 * are not allowed, only the current amounts are shown.
	 */
	private void calculateManjian() {
		// 计算满减
		if (isCanCoupon) {
			// A later qualifying entry overrides manjianPrice and preferential_id set by an earlier
			// one. "number" and "used" must be integer strings, and preferential must be non-null
			// whenever isCanCoupon is true.
			for (Map<String, String> map : preferential) {
				if (Integer.parseInt(map.get("number")) > Integer.parseInt(map.get("used"))) {
					is_need_preferential_id = true;
					float upper_price = Float.valueOf(map.get("upper_price"));
					if (allPrice >= upper_price) {
						manjianPrice = Float.valueOf(map.get("minus_price"));
						preferential_id = map.get("p_id");
						payPrice = allPrice - couponPrice - manjianPrice;
					}
				} else {
					is_need_preferential_id = false;
				}
			}
		}
		tvManjianPrice.setText("-¥ " + decimalFormat.format(manjianPrice));
		tvPayPrice.setText("¥ " + decimalFormat.format(payPrice));
	}

	private class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// ListUtils.getSize is used so a missing list counts as zero rows.
			return ListUtils.getSize(goodlist);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return goodlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = getItem(position);
			ViewHolder holder;
			// New rows get a ViewHolder injected and stored as the tag; recycled rows reuse it, so
			// views are looked up once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_order_good, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(item.get("goods_name"));
			holder.tvPrice.setText("¥ "+item.get("goods_price"));
			holder.tvNum.setText("x" + item.get("cart_number"));
			imageLoader.disPlay(holder.imgvLogo, item.get("goods_cover"), null);
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.good_tv_name)
			private TextView tvName;
			@ViewInject(R.id.good_tv_price)
			private TextView tvPrice;
			@ViewInject(R.id.good_tv_num)
			private TextView tvNum;
			@ViewInject(R.id.good_imgv_logo)
			private ImageView imgvLogo;
		}
	}

	/**
	 * Joins each row's "id" with commas, e.g. ids 3, 7 and 9 give "3,7,9"; an empty list gives "".
	 */
	public String getcart_ids() {
		String cart_ids;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < goodlist.size(); i++) {
			if (i == 0) {
				sb.append(goodlist.get(i).get("id"));
			} else {
				sb.append(",");
				sb.append(goodlist.get(i).get("id"));
			}
		}
		cart_ids = sb.toString();
		return cart_ids;
	}

	private long lastClickTime;
	private String goods_id;

	/**
	 * Returns true for a click less than 500 ms after the last accepted one and leaves
	 * lastClickTime alone, so only accepted clicks reset the window. lastClickTime starts at zero,
	 * so the first click is always accepted; with clicks at t, t+300 and t+600 the middle one is
	 * rejected.
	 */
	public boolean isFastClick() {
		boolean flag = true;
		long currentClickTime = System.currentTimeMillis();
		if ((currentClickTime - lastClickTime) >= 500) {
			flag = false;
			lastClickTime = currentClickTime;
		}
		return flag;
	}
}
