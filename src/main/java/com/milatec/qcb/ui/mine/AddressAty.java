/*
 * Lists the user's saved delivery addresses and lets each row be edited, deleted or made the
 * default. Every server call passes this activity as the listener. onComplete tells the replies
 * apart by a substring of the request URL and updates the local list in place instead of reloading
 * it. Row actions store the tapped row in _map before sending, so the reply can find that row. An
 * int extra "type" changes behaviour: with 2, a row tap returns that address to the caller as the
 * activity result; with 1 or 2, the bottom button is hidden.
 */
package com.milatec.qcb.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressAty extends BaseAty {
	@ViewInject(R.id.address_ptrlv)
	private PullToRefreshListView ptrlv;
	@ViewInject(R.id.address_imgv_empty)
	private ImageView imgv_empty;
	@ViewInject(R.id.address_fbtn_buy)
	private FButton fbtn;

	private Member member;
	private int type;
	private List<Map<String, String>> list;
	/**
	 * Holds the row whose delete or set-default request is in flight. onComplete reads it when the
	 * reply arrives, so a second tap before then replaces it.
	 */
	private Map<String, String> _map;
	private MyAdapter adapter;
	/**
	 * False until the first onResume, so that call sends no request. Every later resume, such as
	 * returning from the add or edit screen, reloads the list.
	 */
	private boolean isResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("收货地址");
		ptrlv.getRefreshableView().setEmptyView(imgv_empty);
		ptrlv.setAdapter(adapter);
		if (type == 2) {
			fbtn.setVisibility(View.GONE);
		} else if (type == 1) {
			fbtn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.add_address, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_address:
			startActivity(AddAddressAty.class, null);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_address;
	}

	@Override
	protected void initialized() {
		adapter = new MyAdapter();
		member = new Member();
		// Without extras, type stays 0, so the bottom button stays visible and row taps do
		// nothing.
		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getInt("type", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isResume) {
			member.addressList(application.getUserInfo().get("id"), this);
		}
		isResume = true;
	}

	@Override
	protected void requestData() {
		showProgressContent();
		member.addressList(application.getUserInfo().get("id"), this);
	}

	@OnClick({ R.id.address_fbtn_buy })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.address_fbtn_buy:
			startActivity(CheckStandAty.class, null);
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressContent();
		removeProgressDialog();
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (requestUrl.contains("addressList")) {
			list = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp
					.getData(responseInfo));
			adapter.notifyDataSetChanged();
		} else if (requestUrl.contains("settingDefault")) {
			// Clears the flag on every row, then sets it on the tapped one, so exactly one row
			// shows as default. For example, with rows A (default), B and C, a tap on C leaves A
			// "0", B "0" and C "1".
			for (int i = 0; i < ListUtils.getSize(list); i++) {
				list.get(i).put("is_default", "0");
			}
			_map.put("is_default", "1");
			adapter.notifyDataSetChanged();
		} else if (requestUrl.contains("deleteAddress")) {
			// Removes the first row whose map equals _map.
			list.remove(_map);
			adapter.notifyDataSetChanged();
		}
		super.onComplete(requestUrl, responseInfo);
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * A single holder field shared by all rows; it is only meaningful between the tag lookup
		 * and the binding within one getView call.
		 */
		ViewHolder holder;

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = getItem(position);
			// A new row inflates its layout, injects a holder and stores it in the tag, while a
			// recycled row reuses the holder from its tag. Listeners are set again on every bind,
			// so they capture the current item rather than the one the recycled view showed
			// before.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.listitem_add_address, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(item.get("consignee"));
			holder.tv_phone.setText(item.get("mobile"));
			holder.tv_address.setText(item.get("address"));
			// Every row map must contain is_default, or equals on null throws. "1" gives the red
			// background and checked icon; any other value gives grey and unchecked.
			holder.linlay_container
					.setBackgroundResource(item.get("is_default").equals("1") ? R.drawable.shape_round_light_red
							: R.drawable.shape_round_light_gray);

			if (item.get("is_default").equals("1")) {
				holder.imgvDefult.setImageResource(R.drawable.ic_imgv_choose);
			} else {
				holder.imgvDefult.setImageResource(R.drawable.ic_imgv_nochoose);
			}
			holder.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the row map to be a HashMap, which lets it go into the
					// Bundle as Serializable; any other Map type throws ClassCastException here.
					HashMap<String, String> map = (HashMap<String, String>) item;
					Bundle bundle = new Bundle();
					bundle.putSerializable("address", map);
					startActivity(EditAddressAty.class, bundle);
				}
			});

			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog("提示", "确认要删除该地址吗？", "删除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showProgressDialog();
									// _map is set only after the user confirms, so cancelling the
									// dialog leaves any earlier selection untouched.
									_map = item;
									member.deleteAddress(item.get("id"),
											AddressAty.this);
								}
							});
				}
			});

			holder.linerDefult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProgressDialog();
					_map = item;
					member.settingDefault(item.get("id"),
							application.getUserInfo().get("id"),
							AddressAty.this);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row taps act only when type is 2. The consignee, mobile, address and id go
					// back to the caller under name, phone, address and address_id.
					if (type == 2) {
						Intent intent = new Intent();
						intent.putExtra("name", item.get("consignee"));
						intent.putExtra("phone", item.get("mobile"));
						intent.putExtra("address", item.get("address"));
						intent.putExtra("address_id", item.get("id"));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.address_tv_delete)
		private TextView tv_delete;
		@ViewInject(R.id.address_tv_edit)
		private TextView tv_edit;
		@ViewInject(R.id.address_tv_name)
		private TextView tv_name;
		@ViewInject(R.id.address_tv_phone)
		private TextView tv_phone;
		@ViewInject(R.id.address_tv_address)
		private TextView tv_address;
		@ViewInject(R.id.add_address_linlay_container)
		private LinearLayout linlay_container;
		@ViewInject(R.id.address_imgv_defult)
		private ImageView imgvDefult;
		@ViewInject(R.id.address_linerly_defult)
		private LinearLayout linerDefult;
	}
}
