/*
 * Lists the user's messages in a pull-to-refresh list that loads page by page from
 * Message.message. p holds the page last asked for: requestData and pull-down ask for page 1, and
 * pull-up asks for the next page. onComplete replaces the list for page 1 or appends for later
 * pages. On a failed request p is stepped back, so the next pull-up asks for the same page again.
 * Tapping a row opens MessageDetailsAty with that message's id.
 */
package com.milatec.qcb.ui.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.milatec.qcb.http.Message;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineMessageAty extends BaseAty implements PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.linerly_empty)
	private LinearLayout linerlyEmpty;
	@ViewInject(R.id.message_listview)
	private PullToRefreshListView listView;

	private Message message;

	private MessageAdapter adapter;
	private List<Map<String, String>> messageList;

	/**
	 * Current page number, counting from 1; it stays at 1 or above because the failure handlers
	 * only decrement it when it is above 1.
	 */
	private int p = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("我的消息");

		// The ListView shows this empty view whenever the adapter reports no rows.
		listView.getRefreshableView().setEmptyView(linerlyEmpty);
		listView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.y18));
		listView.getRefreshableView().setDivider(new ColorDrawable());
		listView.getRefreshableView().setSelector(new ColorDrawable());
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The clicked position is one higher than the adapter index, hence position - 1
				// before reading the row's id.
				bundle.putString("id", adapter.getItem(position - 1).get("id"));
				startActivity(MessageDetailsAty.class, bundle);
			}
		});

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_mine_message;
	}

	@Override
	protected void initialized() {
		message = new Message();

		messageList = new ArrayList<Map<String, String>>();

	}

	@Override
	public void onError(Map<String, String> errorMap) {
		removeProgressDialog();
		removeProgressContent();
		listView.onRefreshComplete();
		// Undoes the pull-up increment so the failed page is asked for again; page 1 is left as it
		// is.
		if (p > 1) p--;
	}

	@Override
	public void onException(Exception exception, String msg) {
		listView.onRefreshComplete();
		if (p > 1) p--;
		super.onException(exception, msg);
	}

	@Override
	protected void requestData() {
		showProgressContent();
		message.message(application.getUserInfo().get("id"), "", p + "", this);
	}

	@Override
	public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
		if (p == 1) {
			// Page 1 swaps in a new list object; the adapter reads the messageList field on each
			// call, so it sees the new list after notifyDataSetChanged.
			messageList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		} else {
			// Later pages are appended in order after the rows already shown.
			messageList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo)));
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
		}
		super.onComplete(requestUrl, responseInfo);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		p = 1;
		message.message(application.getUserInfo().get("id"), "", p + "", this);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		p++;
		message.message(application.getUserInfo().get("id"), "", p + "", this);
	}

	private class MessageAdapter extends BaseAdapter {

		private ViewHolder holder;

		@Override
		public int getCount() {
			return ListUtils.getSize(messageList);

		}

		@Override
		public Map<String, String> getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks use the id stored in the row map instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.listitem_message, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Drops the last three characters of create_time, so a 19-character value is shown as
			// its first 16.
			holder.tvTime.setText(item.get("create_time").substring(0, item.get("create_time").length() - 3));
			holder.tvContent.setText(item.get("content"));
			return convertView;
		}

		private class ViewHolder {

			@ViewInject(R.id.message_tv_time)
			private TextView tvTime;
			@ViewInject(R.id.message_tv_content)
			private TextView tvContent;
		}
	}

}
