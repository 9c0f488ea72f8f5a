package com.milatec.qcb.ui.index;

import android.os.Bundle;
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
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.List;
import java.util.Map;

/**
 * 新品：不分类的商品列表，下拉刷新、上拉加载下一页
 */
public class NewGoodAty extends BaseAty implements PullToRefreshBase.OnRefreshListener2 {
	@ViewInject(R.id.new_good_ptrlv)
	private PullToRefreshListView listView;
	private Goods goods;
	private MyAdapter adapter;
	private List<Map<String, String>> dataList;
	private int p = 1;//页码，从1开始

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_new_good;
	}

	@Override
	protected void initialized() {
		goods = new Goods();
		adapter = new MyAdapter();
	}

	@Override
	protected void requestData() {
		showProgressContent();
		goods.cateGoodsList(null, null, null, "" + p, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("新品");
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		listView.onRefreshComplete();
		// 第1页替换列表，之后的页追加
		List<Map<String, String>> list = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
		if (p == 1) {
			dataList = list;
		} else {
			dataList.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(Map<String, String> error) {
		super.onError(error);
		listView.onRefreshComplete();
	}

	@Override
	public void onException(Exception exception, String msg) {
		super.onException(exception, msg);
		listView.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		p = 1;
		goods.cateGoodsList(null, null, null, "" + p, this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		p++;
		goods.cateGoodsList(null, null, null, "" + p, this);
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.listitem_good_list, parent, false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = dataList.get(position);
			new ImageLoader(NewGoodAty.this).disPlay(holder.imgv_pic, map.get("goods_cover"), null);
			holder.tv_good_name.setText(map.get("goods_name"));
			holder.tv_sell_num.setText(map.get("goods_volume"));
			holder.tv_price.setText(map.get("goods_price"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", map.get("goods_id"));
					bundle.putString("cate_id", map.get("cate_id"));
					startActivity(GoodDetailAty.class, bundle);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.good_list_tv_good_name)
			private TextView tv_good_name;
			@ViewInject(R.id.good_list_tv_sell_number)
			private TextView tv_sell_num;
			@ViewInject(R.id.good_list_tv_price)
			private TextView tv_price;
			@ViewInject(R.id.good_list_imgv_pic)
			private ImageView imgv_pic;
		}
	}
}
