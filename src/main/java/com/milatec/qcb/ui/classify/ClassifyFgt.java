/*
 * Shows a two-pane category browser with a city label above it. requestData fetches the top-level
 * categories. onComplete fills the left menu, builds a matching list of selection flags and puts a
 * ClassifyContentFgt for the first category into the frame. Tapping a menu row moves the selected
 * flag to that row and replaces the frame with that category's content. The city comes from the
 * user info entry "location". If that entry is missing or "0", onResume starts the location
 * client, and onReceiveLocation stores the city and stops the client. The city can also be chosen
 * in LocationAty, whose result updates the same entry.
 */
package com.milatec.qcb.ui.classify;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.MarqueeTextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.index.LocationAty;
import com.milatec.qcb.ui.index.SearchingAty;
import com.milatec.qcb.utils.AnimationUtils;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyFgt extends BaseFragment implements BDLocationListener {
	@ViewInject(R.id.classify_lv)
	private ListView lv_menu;
	@ViewInject(R.id.classigy_framlay)
	private FrameLayout content;
	@ViewInject(R.id.index_tv_location)
	private MarqueeTextView tv_location;

	private LocationClient mLocationClient;
	private List<Map<String, String>> cate_list;
	/**
	 * Its "ad_pic" serves as the cover of every content fragment opened from the menu; the first
	 * fragment uses its category's own "cover" instead.
	 */
	private HashMap<String, String> hot_cate_ad;
	/**
	 * One flag map per cate_list entry at the same index, holding "isSelected" as "1" or "0"; the
	 * menu adapter's getItem returns these.
	 */
	private List<Map<String, String>> selects;
	private MemuAdapter menuAdapter;
	private Goods goods;
	private int p = 1;
	/**
	 * Gates adding the first content fragment in onComplete: false from onPause to onResume, when a
	 * fragment commit may come after the state is saved.
	 */
	private boolean isOnResume=true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The map SDK is initialised with the application context before the base setup and before
		// the location client is built.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		super.onActivityCreated(savedInstanceState);
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		initLocation();
		// The listener is registered here, but the client only starts from onResume and only when
		// no city is stored.
		mLocationClient.registerLocationListener(this);
		selects = new ArrayList<>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A missing value or "0" counts as no known city, so locating starts; any other value is
		// shown as it is.
		if (application.getUserInfo().get("location") == null || application.getUserInfo().get("location").equals("0"))
			mLocationClient.start();
		else
			tv_location.setText(application.getUserInfo().get("location"));
		// The first content page that onComplete held back while the screen was away is added now.
		if (cate_list != null && getFragmentManager().findFragmentById(R.id.classigy_framlay) == null)
			addFragment(new ClassifyContentFgt(cate_list.get(0).get("cate_id"),cate_list.get(0).get("cover")));
		// Set after the check above, so a load that finishes while paused is handled by this
		// method and not by onComplete.
		isOnResume=true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Locating starts again in onResume while no city is known.
		mLocationClient.stop();
		// From here until the next onResume, onComplete skips adding the first content fragment.
		isOnResume=false;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_classify;
	}

	@Override
	protected void initialized() {
		menuAdapter = new MemuAdapter();
		goods = new Goods();
	}

	@Override
	@OnClick({ R.id.index_tv_searching, R.id.index_tv_location })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.index_tv_searching:
			startActivity(SearchingAty.class, null);
			break;
		case R.id.index_tv_location:
			Intent intent = new Intent(getActivity(), LocationAty.class);
			// The label's current text is passed as "city"; request code 23 is the one
			// onActivityResult checks.
			intent.putExtra("city", tv_location.getText().toString());
			startActivityForResult(intent, 23);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result carrying data is used; the city is saved to user info, so the
		// next onResume shows it without locating.
		if (requestCode == 23 && resultCode == getActivity().RESULT_OK&&data!=null) {
			String city = data.getStringExtra("city");
			application.getUserInfo().put("location", city);
			tv_location.setText(city);
		}

	}

	@Override
	protected void requestData() {
		showProgressContent();
		// A null category id asks for the top-level list.
		goods.cateList(null, p + "", this);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
		cate_list = JSONUtils.parseKeyAndValueToMapList(data.get("cate_list"));
		hot_cate_ad = (HashMap<String, String>) JSONUtils.parseKeyAndValueToMap(data.get("hot_cate_ad"));
		// Each category gets a flag map set to "0", and selects stays parallel to cate_list.
		for (int i = 0; i < cate_list.size(); i++) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("isSelected", "0");
			selects.add(map);
		}
		// Marks the first category, matching the content fragment added below; cate_list must be
		// non-empty here.
		selects.get(0).put("isSelected", "1");
		lv_menu.setAdapter(menuAdapter);
		if (isOnResume)
			addFragment(new ClassifyContentFgt(cate_list.get(0).get("cate_id"),cate_list.get(0).get("cover")));
		AnimationUtils.startSetAnimationListView(lv_menu);
		super.onComplete(requestUrl, responseInfo);
	}

	private class MemuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(cate_list);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return selects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The selection flag map for this row, kept final for the click listener.
			final Map<String, String> item = getItem(position);
			ViewHolder holder;
			// 复用convertView
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_classify_menu, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> menu = cate_list.get(position);
			holder.linlay.setBackgroundResource(
					getItem(position).get("isSelected").equals("1") ? R.drawable.ic_white_checked : R.drawable.ic_white_unchecked);
			holder.tv_name.setTextColor(
					getItem(position).get("isSelected").equals("1") ? Color.parseColor("#FD2020") : Color.parseColor("#A2A2A2"));
			ImageLoader imageLoader = new ImageLoader(getContext());
			imageLoader.disPlay(holder.imav_pic, getItem(position).get("isSelected").equals("1") ? menu.get("icon_active") : menu.get("icon"));
			holder.tv_name.setText(menu.get("name"));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing every flag and then setting the tapped one leaves exactly one row
					// selected.
					for (int i = 0; i < cate_list.size(); i++) {
						selects.get(i).put("isSelected", "0");
					}
					item.put("isSelected", "1");
					menuAdapter.notifyDataSetChanged();
					String cate_id = menu.get("cate_id");
					// The content fragment gets the hot ad picture as its cover, not the
					// category's own "cover".
					addFragment(new ClassifyContentFgt(cate_id,hot_cate_ad.get("ad_pic")));
				}
			});
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.classify_linlay)
			private LinearLayout linlay;
			@ViewInject(R.id.classify_menu_imagv_pic)
			private ImageView imav_pic;
			@ViewInject(R.id.classify_menu_tv_item)
			private TextView tv_name;
		}
	}

	/**
	 * replace removes whatever fragment is in the frame, so only the newest content fragment
	 * stays; the commit runs later, not at once.
	 */
	private void addFragment(Fragment fragment){
		FragmentManager fm = getFragmentManager();
		// 开启事务
		FragmentTransaction transaction = fm.beginTransaction();
		// 用Fragment替换容器中的内容
		transaction.replace(R.id.classigy_framlay, fragment);
		//提交事务
		transaction.commit();
	}
	
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		tv_location.setText(bdLocation.getCity());
		// When the fix has no city, a fixed fallback text is shown; that text is saved too, and
		// because it is not "0", onResume does not start locating again.
		if (tv_location.getText().length() == 0)
			tv_location.setText("定位失败");
		application.getUserInfo().put("location", tv_location.getText().toString());
		// The client is stopped after the first fix, even though the options ask for repeated
		// fixes.
		mLocationClient.stop();
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span = 1000;
		// Interval between repeated fixes; onReceiveLocation stops the client after the first one,
		// so repeats only happen if that callback is delayed.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(true);
		mLocationClient.setLocOption(option);
	}
}
