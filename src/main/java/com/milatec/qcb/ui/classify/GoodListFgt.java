/*
 * Shows one page of goods as a pull-to-refresh list. The goods come either from a keyword search
 * or from a category, and the page's type decides how they are sorted. The term "0" means no
 * search, so requests then go to the category list. The page number p and the order counter index
 * drive reload: pulling down restarts at page 1, pulling up asks for the next page, and onComplete
 * either replaces or appends the rows. Each row and its cart icon open one of three detail
 * screens, chosen by the item's seckill and hot flags.
 */
package com.milatec.qcb.ui.classify;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.http.Search;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.index.PopularGoodDetailAty;
import com.milatec.qcb.ui.index.SecondKillGoodDetailAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.List;
import java.util.Map;

public class GoodListFgt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
	@ViewInject(R.id.good_list_ptrlv)
	private PullToRefreshListView listView;
	private MyAdapter adapter;
	private Goods goods;
	private Search search;
	/**
	 * Rows of the current result, one key-to-value map per item. Null until the first response
	 * arrives.
	 */
	private List<Map<String, String>> dataList;
	/**
	 * Picks which order slot a request fills: 0 none, 1 the later of the two slots, 2 the earlier
	 * one.
	 */
	private int type = 0;
	/**
	 * 1-based page to request. It is rolled back after a failed load.
	 */
	private int p = 1;
	/**
	 * Number of order flips: an even count means "desc", an odd count "asc".
	 */
	private int index;
	private String cate_id;
	private String searchName;
	/**
	 * The values are also copied into the arguments, because a page rebuilt by the system comes
	 * through the no-argument constructor and gets them back only from there.
	 */
	public GoodListFgt(String cate_id,int type,String searchName) {
		this.cate_id = cate_id;
		this.type = type;
		this.searchName = searchName;
		Log.i("resule", "分类id"+cate_id+",searchName:"+searchName);
		Bundle args = new Bundle();
		args.putString("cate_id", cate_id);
		args.putInt("type", type);
		args.putString("searchName", searchName);
		setArguments(args);
	}

	/**
	 * Used when the system recreates the page. The fields are then filled from the arguments in
	 * onActivityCreated.
	 */
	public GoodListFgt() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public OnCartNumChangeListener onCartNumChangeListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		cate_id = getArguments().getString("cate_id");
		type = getArguments().getInt("type");
		searchName = getArguments().getString("searchName");
		super.onActivityCreated(savedInstanceState);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_good_list;
	}

	@Override
	protected void initialized() {
		goods = new Goods();
		search = new Search();
		adapter = new MyAdapter();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		Log.i("RRL", "searchName:"+searchName);
 		// On the first load both sorted types start with "desc", which matches what reload sends
 		// while index is still even.
 		switch (type) {
		case 0:
				if(!searchName.equals("0"))
					search.search(null,searchName,null,null, ""+p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, null,null, "" + p, GoodListFgt.this);
			break;
		case 1:
				if(!searchName.equals("0"))
					search.search(null,searchName,null,"desc", "" + p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, null,"desc", "" + p, GoodListFgt.this);
			break;
		case 2:
				if(!searchName.equals("0"))
					search.search(null,searchName,"desc",null, "" + p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, "desc",null, "" + p, GoodListFgt.this);
			break;

		}
	}

	/**
	 * Stores the new term for later requests and loads its first page in the current order.
	 */
	public void searchingChangeData(String cate_id,int type,String searchName){
		this.searchName = searchName;
		// The term is also kept in the arguments, so a rebuilt page still searches for it.
		getArguments().putString("searchName", searchName);
		p = 1;
		reload();
	}
	/**
	 * Each call flips the direction: index 1 gives "asc", 2 gives "desc", and loads the first page
	 * again. Type 0 sends no order.
	 */
	public void changeData() {
		showProgressDialog();
		index++;
		p = 1;
		reload();
	}

	/**
	 * Loads page p of the search results or of the category's goods in the current order.
	 */
	private void reload() {
		// Only types 1 and 2 use this value. Example: after two changeData calls index is 2, which
		// gives "desc" again.
		String order = (index % 2 != 0) ? "asc" : "desc";
		switch (type) {
		case 0:
				if(!searchName.equals("0"))
					search.search(null,searchName,null,null, ""+p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, null,null, "" + p, GoodListFgt.this);
			break;
		case 1:
				if(!searchName.equals("0"))
					search.search(null,searchName,null,order, "" + p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, null, order, "" + p, GoodListFgt.this);
			break;
		case 2:
				if(!searchName.equals("0"))
					search.search(null,searchName,order,null, "" + p, GoodListFgt.this);
				else
					goods.cateGoodsList(cate_id, order,null, "" + p, GoodListFgt.this);
			break;
		}
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		// Stops the pull animation and hides both progress views, so the list can be used again.
		listView.onRefreshComplete();
		removeProgressContent();
		removeProgressDialog();
		// The failed page is asked for again by the next pull-up.
		if (p > 1) p--;
	}

	@Override
	public void onException(Exception exception, String msg) {
		super.onException(exception, msg);
		listView.onRefreshComplete();
		if (p > 1) p--;
	}

	@Override
	public void onComplete(String requestUrl,
			ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		listView.onRefreshComplete();
		// Page 1 replaces the list (new search, new order or pull-down); later pages add to it.
		// Example: a pull-up after page 1 makes p equal 2, and its rows follow the first page's.
		if (p == 1) {
			dataList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp
					.getData(responseInfo));

		} else {
			dataList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp
					.getData(responseInfo)));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Restarting at page 1 makes onComplete replace the list, in the same order.
		p = 1;
		reload();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The next page is appended in onComplete; with no page loaded yet, the first page is asked for.
		if (dataList != null) p++;
		reload();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(dataList);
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
			ViewHolder holder;
			// When the list recycles a row, its view and holder are reused. Otherwise a row is
			// inflated and its views injected once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listitem_good_list, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both click listeners below capture this map, so each opens the item the row showed
			// when it was bound.
			final Map<String, String> map = dataList.get(position);
			ImageLoader imageLoader = new ImageLoader(getActivity());
			imageLoader.disPlay(holder.imgv_pic, map.get("goods_cover"), null);
			holder.tv_good_name.setText(map.get("goods_name"));
			holder.tv_sell_num.setText(map.get("goods_volume"));
			holder.tv_price.setText(map.get("goods_price"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String is_seckill = map.get("is_seckill");
					String is_hot = map.get("is_hot");
					// Seckill items also pass how many can still be bought, which is
					// seckill_number minus goods_volume. For example, 50 and 12 give 38.
					if (is_seckill.equals("1")) {
						String goods_id = map.get("goods_id");
						int seckill_number = Integer.valueOf(map
								.get("seckill_number"));
						int buy_number = Integer.valueOf(map
								.get("goods_volume"));
						int seckill_number_s = seckill_number - buy_number;

						Bundle bundle2 = new Bundle();
						bundle2.putString("goods_id", goods_id);
						bundle2.putString("can_buy_number", seckill_number_s
								+ "");
						bundle2.putString("seckill_number", seckill_number + "");
						startActivity(SecondKillGoodDetailAty.class, bundle2);
					} else if (is_hot.equals("1")) {
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", map.get("goods_id"));
						startActivity(PopularGoodDetailAty.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", map.get("goods_id"));
						startActivity(GoodDetailAty.class, bundle);
					}
				}
			});
			// The cart icon opens the same detail screen as a tap on the row.
			holder.imgv_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String is_seckill = map.get("is_seckill");
					String is_hot = map.get("is_hot");
					if (is_seckill.equals("1")) {
						String goods_id = map.get("goods_id");
						int seckill_number = Integer.valueOf(map
								.get("seckill_number"));
						int buy_number = Integer.valueOf(map
								.get("goods_volume"));
						int seckill_number_s = seckill_number - buy_number;

						Bundle bundle2 = new Bundle();
						bundle2.putString("goods_id", goods_id);
						bundle2.putString("can_buy_number", seckill_number_s
								+ "");
						bundle2.putString("seckill_number", seckill_number + "");
						startActivity(SecondKillGoodDetailAty.class, bundle2);
					} else if (is_hot.equals("1")) {
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", map.get("goods_id"));
						startActivity(PopularGoodDetailAty.class, bundle);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("goods_id", map.get("goods_id"));
						startActivity(GoodDetailAty.class, bundle);
					}
				}
			});
			return convertView;
		}

		/**
		 * Views of one row, found once by injection and kept on the row's tag.
		 */
		private class ViewHolder {
			@ViewInject(R.id.good_list_tv_good_name)
			private TextView tv_good_name;
			@ViewInject(R.id.good_list_tv_sell_number)
			private TextView tv_sell_num;
			@ViewInject(R.id.good_list_tv_sell_unit)
			private TextView tv_unit;
			@ViewInject(R.id.good_list_tv_price)
			private TextView tv_price;
			@ViewInject(R.id.good_list_imgv_pic)
			private ImageView imgv_pic;
			@ViewInject(R.id.good_list_imgv_cart)
			private ImageView imgv_cart;
		}
	}

	public interface OnCartNumChangeListener {
		void onCartNumberChangeListener(int num);
	}

	public void setOnCartNumChangeListener(
			OnCartNumChangeListener onCartNumChangeListener) {
		this.onCartNumChangeListener = onCartNumChangeListener;
	}
}
