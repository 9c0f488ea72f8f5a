/*
 * Shows one category's contents: a cover picture above a list of sub-categories, where each row
 * holds a grid of further categories that open the goods list when tapped. requestData shows the
 * cover and asks Goods.cateList for page p, and the answer returns to this fragment through
 * onComplete, onError or onException. On success the answer either replaces dataList or is
 * appended to it, and the outer adapter is refreshed. Pull-down sets p back to 1; pull-up moves it
 * forward, and a failed request moves it back. The category id and cover travel in the arguments
 * bundle, so a fragment rebuilt through the empty constructor still finds them.
 */
package com.milatec.qcb.ui.classify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshScrollView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;
import com.milatec.qcb.view.ListViewGridView;
import com.milatec.qcb.view.ScrollViewListView;

import java.util.List;
import java.util.Map;

public class ClassifyContentFgt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {
	@ViewInject(R.id.classify_content_ptrsv)
	private PullToRefreshScrollView scrollView;
	@ViewInject(R.id.classify_content_llv)
	private ScrollViewListView llv;
	@ViewInject(R.id.classify_content_imgv_pic)
	private ImageView imgv_pic;
	@ViewInject(R.id.classify_content_linlay_empty)
	private LinearLayout linlay_empty;

	private ListItemAdapter listItemAdapter;
	private List<Map<String, String>> dataList;
	/**
	 * Page number, starting at 1, sent as text to cateList; onComplete reads it to choose between
	 * replacing and appending.
	 */
	private int p = 1;
	private String cate_id;
	private String cover;
	private Goods goods;

	/**
	 * Values go both into fields and into the arguments bundle; onActivityCreated reads them back
	 * from the bundle.
	 */
	public ClassifyContentFgt(String cate_id, String cover) {
		this.cate_id = cate_id;
		this.cover=cover;
		Bundle args = new Bundle();
		args.putString("cate_id", cate_id);
		args.putString("cover", cover);
		setArguments(args);
	}

	/**
	 * Android re-creates fragments through a public no-argument constructor, after which only the
	 * arguments bundle carries cate_id and cover.
	 */
	public ClassifyContentFgt() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Read before super.onActivityCreated so the base setup already sees the category and
		// cover.
		cate_id = getArguments().getString("cate_id");
		cover = getArguments().getString("cover");
		super.onActivityCreated(savedInstanceState);
		// listItemAdapter is created in initialized(), so it must exist by the time this line
		// runs.
		llv.setAdapter(listItemAdapter);
		scrollView.setOnRefreshListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fgt_classify_content;
	}

	@Override
	protected void initialized() {
		listItemAdapter = new ListItemAdapter();
		goods = new Goods();
	}

	@Override
	protected void requestData() {
		ImageLoader imageLoader=new ImageLoader(getActivity());
		// The cover is requested first so it can show while the list request is running.
		imageLoader.disPlay(imgv_pic, cover, null);
		showProgressDialog();
		goods.cateList(cate_id, p + "", this);
	}

	@Override
	public void onError(Map<String, String> error) {
		scrollView.onRefreshComplete();
		removeProgressContent();
		removeProgressDialog();
		// The failed page is asked for again by the next pull-up.
		if (p > 1) p--;
		listItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onException(Exception exception, String msg) {
		super.onException(exception, msg);
		scrollView.onRefreshComplete();
		// Same page rollback as in onError, so the next pull-up asks for the failed page again.
		if (p > 1) p--;
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		scrollView.onRefreshComplete();
		// Example: a pull-down sets p to 1 and its answer replaces the list; a later pull-up sets
		// p to 2 and that page's rows are added after the first.
		if (p == 1)
			dataList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
		else
			dataList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo)));
		listItemAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// With p at 1, the next onComplete replaces the whole list instead of appending.
		p = 1;
		goods.cateList(cate_id, p + "", this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is advanced before the request because onComplete reads p to decide whether to
		// append; with no page loaded yet, the first page is asked for.
		if (dataList != null) p++;
		goods.cateList(cate_id, p + "", this);
	}

	private class ListItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = ListUtils.getSize(dataList);
			// getCount runs each time the adapter is refreshed, so the empty view follows the row
			// count: visible at 0 rows, hidden otherwise.
			linlay_empty.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
			return size;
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
			// 复用convertView
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_classify, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(dataList.get(position).get("name"));
			// Each row's grid gets its own adapter over that row's third-level list.
			holder.gridView.setAdapter(new GridIiteAdapter(JSONUtils.parseKeyAndValueToMapList(dataList.get(position).get("cate_list_3"))));
			// Rows alternate marker colours: position 0 gets orange, 1 green, 2 orange, and so on.
			if(position%2!=0)
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cirle_green_10), null, null, null);
			else
				holder.tv_title.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_cirle_orange_10), null, null, null);
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.classify_content_tv_title)
			private TextView tv_title;
			@ViewInject(R.id.classify_content_tv_lvgv)
			private ListViewGridView gridView;
		}
	}

	private class GridIiteAdapter extends BaseAdapter {
		 /**
		  * One image loader for each grid adapter, so each outer row's grid has its own.
		  */
		 ImageLoader imageLoader=new ImageLoader(getActivity());
		/**
		 * Third-level entries for a single outer row, each a map with at least "name" and
		 * "cate_id".
		 */
		private final List<Map<String, String>> cate_list_3;

		private GridIiteAdapter(List<Map<String, String>> cate_list_3) {
			this.cate_list_3 = cate_list_3;
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(cate_list_3);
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
			// 复用convertView
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_classify_item, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Held final so the click listener below captures this cell's own entry.
			final Map<String, String> map = cate_list_3.get(position);
			holder.tv_name.setText(map.get("name"));
			// The listener is set again on every bind, so a recycled cell opens the category it
			// now shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Only the tapped entry's cate_id is handed on to the goods list screen.
					bundle.putString("cate_id", map.get("cate_id"));
					startActivity(GoodListAty.class, bundle);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.classify_content_item_imgv_food)
			private ImageView imgv_food;
			@ViewInject(R.id.classify_content_item_tv_name)
			private TextView tv_name;
		}
	}

}
