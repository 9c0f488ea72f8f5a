/*
 * Runs a product search screen that shows hot search terms from a server response in a grid and
 * recent search terms, stored as History rows in a local database, in a list. The two adapters and
 * the Search client are built in initialized, and onCreate binds the adapters to the views, so
 * they must exist before then. requestData sends the searchLog request with this screen as
 * callback, and onComplete fills hotList and reloads latestNoLoginList before both views are
 * refreshed. Typing a search, tapping a hot term or tapping a recent term opens GoodListAty with
 * the term under "goods_name". A typed or hot term is first stored as History unless an equal term
 * is already in the loaded list.
 */
package com.milatec.qcb.ui.index;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.ClearEditText;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.qcb.entity.History;
import com.milatec.qcb.http.Search;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodListAty;
import com.milatec.qcb.utils.AnimationUtils;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Listens to the search field so the keyboard's search key can start a search.
 */
public class SearchingAty extends BaseAty implements TextView.OnEditorActionListener {

	@ViewInject(R.id.search_gridview)
	private GridView gridView;
	@ViewInject(R.id.search_linlay_delete)
	private LinearLayout linlay_delete;
	@ViewInject(R.id.searching_good_cetxt)
	private ClearEditText etxt_search;
	private HotSearchAdapter hotSearchAdapter;
	@ViewInject(R.id.search_lv)
	private ListView listView;
	private LatestSearchAdapter latestSearchAdapter;
	/**
	 * Each map is one hot term, and the grid reads its "goods_name" entry; the list stays null
	 * until onComplete parses the response.
	 */
	private List<Map<String, String>> hotList;

	/**
	 * The adapter reads this list directly, so deletes and adds change it in place and then notify
	 * the adapter.
	 */
	private List<History> latestNoLoginList;

	private Search search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();
		// The adapters set below were created in initialized; binding before that would set null
		// adapters.
		etxt_search.setOnEditorActionListener(this);
		gridView.setAdapter(hotSearchAdapter);
		listView.setAdapter(latestSearchAdapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_searching;
	}

	@Override
	protected void initialized() {
		search = new Search();
		hotSearchAdapter = new HotSearchAdapter();
		latestSearchAdapter = new LatestSearchAdapter();

	}

	@Override
	protected void requestData() {
		showProgressContent();
		// Shows a progress state, then sends the request with null parameters; the reply arrives
		// in onComplete.
		search.searchLog(null, this);
	}

	@Override
	@OnClick({ R.id.search_linlay_delete, R.id.searching_imgv_back })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searching_imgv_back:
			finish();
			break;
		case R.id.search_linlay_delete:
			// Empties the whole History table, then clears the shown list and hides the delete
			// row. The in-memory list is cleared even when the database delete throws.
			DbUtils dbUtils2 = DbUtils.create(this);
			try {
				dbUtils2.deleteAll(History.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			latestNoLoginList.clear();
			latestSearchAdapter.notifyDataSetChanged();
			showToast("清除成功");
			linlay_delete.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		super.onComplete(requestUrl, responseInfo);
		// Reads the response's data as a map, takes its "hot_s" value and parses that into a list
		// of term maps.
		hotList = JSONUtils.parseKeyAndValueToMapList(JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo))
				.get("hot_s"));
		DbUtils dbUtils1 = DbUtils.create(this);
		try {
			// If the query throws, latestNoLoginList keeps its earlier value.
			latestNoLoginList = dbUtils1.findAll(History.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The delete-all row is shown only when there is at least one recent term.
		linlay_delete.setVisibility(ListUtils.getSize(latestNoLoginList) == 0 ? View.GONE : View.VISIBLE);
		// Each view's animation is started before its adapter redraws the new data.
		AnimationUtils.startSetAnimationGridView(gridView);
		hotSearchAdapter.notifyDataSetChanged();
		AnimationUtils.startSetAnimationListView(listView);
		latestSearchAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is handled; any other action returns false so the default editor
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			boolean isSaveed = false;
			// The comparison is an exact, case-sensitive string match with the field's text, so
			// "Tea" and "tea " count as different terms.
			for (int j = 0; j < ListUtils.getSize(latestNoLoginList); j++) {
				History _newHistory = latestNoLoginList.get(j);
				if (_newHistory.getContent().equals(etxt_search.getText().toString())) {
					isSaveed = true;
				}
			}
			InputMethodManager imm = (InputMethodManager) etxt_search.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard through the currently focused window's token before leaving
			// the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			if (!isSaveed) {
				DbUtils dbUtils = DbUtils.create(this);
				History history = new History();
				// The id is the current time in milliseconds cast to int, which keeps only its low
				// 32 bits.
				history.setId((int) new Date().getTime());
				history.setContent(etxt_search.getText().toString());
				try {
					dbUtils.save(history);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("goods_name", etxt_search.getText().toString());
			startActivity(GoodListAty.class, bundle);
			// Closes the search screen so going back from the results skips it.
			finish();
			return true;
		}

		return false;
	}

	private class HotSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(hotList);
		}

		@Override
		public Map<String, String> getItem(int position) {
			return hotList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so no row can be told apart by its id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SearchingAty.this).inflate(R.layout.listitem_hot_searching, parent,
						false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(hotList.get(position).get("goods_name"));
			// Keeps a final copy of the position for the click listener below.
			final int mposition = position;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Runs the same duplicate check as a typed search, but against the tapped hot
					// term's "goods_name".
					boolean isSaveed = false;
					for (int j = 0; j < ListUtils.getSize(latestNoLoginList); j++) {
						History _newHistory = latestNoLoginList.get(j);
						if (_newHistory.getContent().equals(getItem(mposition).get("goods_name"))) {
							isSaveed = true;
						}
					}
					if (!isSaveed) {
						DbUtils dbUtils = DbUtils.create(SearchingAty.this);
						History history = new History();
						history.setId((int) new Date().getTime());
						history.setContent(getItem(mposition).get("goods_name"));
						try {
							dbUtils.save(history);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// The screen stays, so its recent list shows the term too.
						latestNoLoginList.add(history);
						latestSearchAdapter.notifyDataSetChanged();
						linlay_delete.setVisibility(View.VISIBLE);
					}
					Bundle bundle = new Bundle();
					bundle.putString("goods_name", getItem(mposition).get("goods_name"));
					// Unlike a typed search, this tap does not finish the screen.
					startActivity(GoodListAty.class, bundle);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the views of a hot-term row; ViewUtils.inject fills tv_name from its annotation when
	 * the row is inflated.
	 */
	private class ViewHolder {
		@ViewInject(R.id.listitem_hot_search_tv_name)
		private TextView tv_name;
	}

	private class LatestSearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ListUtils.getSize(latestNoLoginList);
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; getView reads latestNoLoginList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LatestSearchViewHolder holder;
			if (convertView == null) {
				holder = new LatestSearchViewHolder();
				convertView = LayoutInflater.from(SearchingAty.this).inflate(R.layout.listitem_latest_search, parent,
						false);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (LatestSearchViewHolder) convertView.getTag();
			}
			// Both listeners are set again on every bind, so a recycled row always acts on the
			// term it currently shows.
			final History history = latestNoLoginList.get(position);
			holder.tv_name.setText(history.getContent());
			holder.imgv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DbUtils dbUtils = DbUtils.create(SearchingAty.this);
					try {
						// Deletes the row from the database first, then removes it from the list
						// by position and redraws. The list entry is removed even if the delete
						// throws.
						dbUtils.delete(history);
					} catch (DbException e) {
						e.printStackTrace();
					}
					latestNoLoginList.remove(position);
					notifyDataSetChanged();
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("goods_name", history.getContent());
					startActivity(GoodListAty.class, bundle);
					finish();
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the views of a recent-term row: the term's text and its delete icon, filled by
	 * ViewUtils.inject.
	 */
	private class LatestSearchViewHolder {
		@ViewInject(R.id.listitem_latest_search_tv_name)
		private TextView tv_name;
		@ViewInject(R.id.listitem_latest_search_imgv_delete)
		private ImageView imgv_delete;
	}

}
