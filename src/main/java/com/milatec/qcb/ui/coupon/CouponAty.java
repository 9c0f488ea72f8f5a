/*
 * Lists the user's coupons page by page. When opened from checkout with type 1, it also lets the
 * user pick a usable coupon and returns it to the caller. Every load goes through member.myCoupon
 * with the user id and the page counter p. Each response lands in onComplete, which replaces the
 * list for page 1 and appends to it for later pages. The adapter reads couponList directly, so the
 * list must be reassigned or extended before notifyDataSetChanged. The exchange menu item opens
 * ExchangeCouponAty, and page 1 is reloaded on each later resume.
 */
package com.milatec.qcb.ui.coupon;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponAty extends BaseAty implements PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.linerly_empty)
	private LinearLayout linerlyEmpty;

	@ViewInject(R.id.coupon_listview)
	private PullToRefreshListView listView;

	private CouponAdapter adapter;

	private List<Map<String, String>> couponList;

	private Member member;
	/** 是否为购买商品进入 1是 0默认 */
	private int type;

	/**
	 * The order total from the "allPrice" extra, 0 when absent. It is compared against a coupon's
	 * limit_money when the coupon is picked.
	 */
	private float allPrice;

	/**
	 * The page number sent to the server, starting at 1. Pull-down resets it to 1, and pull-up
	 * increments it before requesting.
	 */
	private int p = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("优惠券");
		listView.getRefreshableView().setEmptyView(linerlyEmpty);
		// A ColorDrawable with no colour set is transparent, so the list dividers disappear.
		listView.getRefreshableView().setDivider(new ColorDrawable());
		adapter = new CouponAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exchange, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_exchange) {
			startActivity(ExchangeCouponAty.class, null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_coupon;
	}

	@Override
	protected void initialized() {
		couponList = new ArrayList<Map<String, String>>();
		member = new Member();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
			allPrice = bundle.getFloat("allPrice");
		}
	}

	/**
	 * Stays false until the first onResume finishes, so the first resume does not send a request
	 * alongside requestData. Later resumes, such as returning from the exchange screen, reload
	 * page 1.
	 */
	private boolean isResume;

	@Override
	protected void onResume() {
		super.onResume();
		if (isResume) {
			p = 1;
			member.myCoupon(application.getUserInfo().get("id"), p + "", this);
		}
		isResume = true;
	}

	@Override
	protected void requestData() {
		showProgressContent();
		member.myCoupon(application.getUserInfo().get("id"), p + "", this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		p = 1;
		member.myCoupon(application.getUserInfo().get("id"), p + "", this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: after the first page, p becomes 2 and its response is appended in onComplete. A
		// later pull-down sets p back to 1 and the list is replaced.
		p++;
		member.myCoupon(application.getUserInfo().get("id"), p + "", this);
	}

	@Override
	public void onError(Map<String, String> error) {
		// Only clears the progress indicators and stops the refresh animation; couponList keeps
		// whatever it already held.
		removeProgressDialog();
		removeProgressContent();
		listView.onRefreshComplete();
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		// p decides between replacing and appending, so it must still hold the value used for the
		// request when the response arrives.
		if (p == 1) {
			couponList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		} else {
			couponList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo)));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
		super.onComplete(requestUrl, responseInfo);
	}

	private class CouponAdapter extends BaseAdapter {

		private ViewHolder holder;

		@Override
		public int getCount() {
			return ListUtils.getSize(couponList);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = getItem(position);
			// Rows are recycled, so the ViewHolder is kept in the view tag. Every text and colour
			// below is set on each call rather than only when the row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_coupon, parent, false);

				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvPrice.setText(item.get("coupon_money"));
			holder.tvCondition.setText("满" + item.get("limit_money") + "元可用");
			holder.tvUsePhone.setText("限尾号" + item.get("limit_phone") + "的手机号使用");
			// Only the text before the first space of end_time is shown.
			holder.tvTime.setText("有效期至：" + item.get("end_time").split(" ")[0]);
			// status "1" (used) is checked before time_status "0" (expired), so a used coupon that
			// has also expired shows "已使用". Any other case gets the active red style.
			if (item.get("status").equals("1")) {
				holder.tvY.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvPrice.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvName.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvCondition.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvUsePhone.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvTime.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.linerlyBg.setBackgroundResource(R.drawable.bg_coupon_gray);

				holder.tvState.setText("已使用");
				holder.tvState.setVisibility(View.VISIBLE);
			} else if (item.get("time_status").equals("0")) {
				holder.tvY.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvPrice.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvName.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvCondition.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvUsePhone.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.tvTime.setTextColor(getResources().getColor(R.color.hint_gray));
				holder.linerlyBg.setBackgroundResource(R.drawable.bg_coupon_gray);

				holder.tvState.setText("已过期");
				holder.tvState.setVisibility(View.VISIBLE);
			} else {
				holder.tvY.setTextColor(getResources().getColor(R.color.text_red));
				holder.tvPrice.setTextColor(getResources().getColor(R.color.text_red));
				holder.tvName.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvCondition.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvUsePhone.setTextColor(getResources().getColor(R.color.text_gray));
				holder.tvTime.setTextColor(getResources().getColor(R.color.text_gray));
				holder.linerlyBg.setBackgroundResource(R.drawable.bg_coupon_red);

				holder.tvState.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A pick needs type 1, time_status other than "0" and status exactly "0". Rows
					// that fail any of these checks ignore the tap.
					if (type == 1) {
						if (!item.get("time_status").equals("0")) {
							if (item.get("status").equals("0")) {
								// 判断优惠条件是否满足
								float limit_money = Float.valueOf(item.get("limit_money"));
								float coupon_money = Float.valueOf(item.get("coupon_money"));
								// Example: with allPrice 80 and limit_money 100 the dialog
								// appears. With allPrice 120, the coupon_money float and cl_id are
								// returned under RESULT_OK and this screen closes.
								if (allPrice < limit_money) {
									showDialog("提示", "你所购买的商品金额不满足此优惠券，请从新选择");
								} else {
									Intent intent = new Intent();
									intent.putExtra("coupon_money", coupon_money);
									intent.putExtra("coupon_id", item.get("cl_id"));
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						}
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.coupon_linerly_bg)
			private LinearLayout linerlyBg;

			@ViewInject(R.id.coupon_tv_state)
			private TextView tvState;

			@ViewInject(R.id.coupon_tv_price)
			private TextView tvPrice;

			@ViewInject(R.id.coupon_tv_name)
			private TextView tvName;

			@ViewInject(R.id.coupon_tv_condition)
			private TextView tvCondition;

			@ViewInject(R.id.coupon_tv_use_phone)
			private TextView tvUsePhone;

			@ViewInject(R.id.coupon_tv_time)
			private TextView tvTime;

			@ViewInject(R.id.coupon_tv_y)
			private TextView tvY;

		}

	}
}
