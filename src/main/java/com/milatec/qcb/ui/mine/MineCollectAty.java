/*
 * Lists the user's favourite goods page by page. requestData() loads page 1 when the screen opens,
 * pull-down and later resumes reload page 1, and pull-up asks for the next page. The shared
 * counter p records which page the pending request is for. onComplete replaces collectList for
 * page 1 and appends for later pages, and CollectAdapter draws whatever collectList holds. onError
 * and onException step p back so a failed page can be asked for again. Tapping a row opens the
 * goods detail screen with that item's collect value as goods_id.
 */
package com.milatec.qcb.ui.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.milatec.frame.image.ImageLoader;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MineCollectAty extends BaseAty implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private CollectAdapter adapter;
    private Member member;
    private ImageLoader imageLoader;
    private List<Map<String, String>> collectList;
    /**
     * Page number of the latest request, starting at 1; onComplete and onError read it to decide
     * between replacing and appending.
     */
    private int p = 1;
    /**
     * The first onResume is skipped because requestData already loads the list. Later resumes
     * reload page 1.
     */
    private boolean isOnResunme = false;

    // view注解
    @ViewInject(R.id.collect_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.linerly_empty)
    private LinearLayout linerlyEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的收藏");
        //listview
        listView.getRefreshableView().setDivider(new ColorDrawable());
        // The divider is a transparent ColorDrawable with y10 height, which leaves blank gaps
        // between rows; the empty view shows when the adapter has no rows.
        listView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.y10));
        listView.getRefreshableView().setEmptyView(linerlyEmpty);
        // 适配器
        adapter = new CollectAdapter();
        listView.setAdapter(adapter);
        // 监听器
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position counts one row ahead of the first item, so position - 1 is the adapter
                // index; for example, position 1 reads collectList.get(0).
                bundle.putString("goods_id", adapter.getItem(position - 1).get("collect"));
                startActivity(GoodDetailAty.class, bundle);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnResunme) {
            // Resets to page 1, so returning to this screen drops any extra pages loaded earlier
            // and shows only the first page again.
            p = 1;
            member.myCollect(application.getUserInfo().get("id"), p + "", this);
        }
        isOnResunme = true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_collect;
    }

    @Override
    protected void initialized() {
        member = new Member();
        imageLoader = new ImageLoader(MineCollectAty.this);
        collectList = new ArrayList<Map<String, String>>();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        member.myCollect(application.getUserInfo().get("id"), p + "", this);
    }

    /**
     * A failure on page 1 empties the list so stale items don't stay on screen. A failure on a
     * later page keeps what is already shown and steps p back, so the next pull-up asks for it again.
     */
    @Override
    public void onError(Map<String, String> info) {
        listView.onRefreshComplete();
        if (p == 1) {
            collectList.clear();
            adapter.notifyDataSetChanged();
        }
        if (p > 1) p--;
        removeProgressContent();
        removeProgressDialog();
    }

    @Override
    public void onException(Exception exception, String msg) {
        listView.onRefreshComplete();
        // Unlike onError, an exception leaves the current list as it is, even on page 1. p still
        // steps back, for example from 3 to 2, so the next pull-up asks for page 3 again.
        if (p > 1) p--;
        super.onException(exception, msg);
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        listView.onRefreshComplete();
        if (requestUrl.contains("myCollect")) {
            if (p == 1) {
                // Page 1 replaces the list object. The adapter reads collectList on each call, so
                // it sees the new list after notifyDataSetChanged.
                collectList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
                adapter.notifyDataSetChanged();
            } else {
                // Later pages append in order; for example, page 2 items follow the page 1 items
                // already shown.
                collectList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo)));
                adapter.notifyDataSetChanged();
            }
        }

        super.onComplete(requestUrl, responseInfo);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        p = 1;
        member.myCollect(application.getUserInfo().get("id"), p + "", this);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // p is raised before the request; if the request fails, onError or onException lowers it
        // again.
        p++;
        member.myCollect(application.getUserInfo().get("id"), p + "", this);

    }

    // 收藏列表
    private class CollectAdapter extends BaseAdapter {

        private ViewHolder holder;

        @Override
        public int getCount() {
            return ListUtils.getSize(collectList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return collectList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Map<String, String> item = getItem(position);

            // Rows are inflated only when no recycled view is given. The ViewHolder stored as the
            // tag avoids injecting the views again on reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listiem_collect, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text and image are set on every bind, overwriting what a recycled row showed before.
            holder.tvName.setText(item.get("goods_name"));
            holder.tvPrice.setText(item.get("goods_price"));
            imageLoader.disPlay(holder.imgv, item.get("goods_img"), null);

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.good_imgv_logo)
            ImageView imgv;
            @ViewInject(R.id.good_tv_name)
            TextView tvName;
            @ViewInject(R.id.good_tv_price)
            TextView tvPrice;

        }
    }
}
