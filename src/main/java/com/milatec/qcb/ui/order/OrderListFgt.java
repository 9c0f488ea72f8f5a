/*
 * Shows one status tab of the user's orders as a paged pull-to-refresh list, and acts on each
 * order through its row button. The page counter p is the shared state: onResume, requestData and
 * both pull handlers send member.myOrder with the user id, the type and p, and the reply handlers
 * read p to replace rows, append them or step back. A row action first stores its order map in
 * _map and then calls sureOrder or cancelOrder. onComplete later edits that same map in place and
 * redraws, so the row changes without a reload. Each order row nests a GoodAdapter for the goods
 * inside it.
 */
package com.milatec.qcb.ui.order;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.Order;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CashierDeskAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListFgt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.order_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.linerly_empty)
    private LinearLayout linerEmpty;

    /**
     * Request helpers are made in initialized. Every reply comes back to this fragment through
     * onComplete, onError or onException.
     */
    private Order order;
    private Member member;
    private ImageLoader imageLoader;

    /**
     * Status filter sent with every list request. It is also kept in the arguments, so an instance
     * made by the empty constructor can read it back in onActivityCreated.
     */
    private int type;
    /**
     * Page number, starting at 1. Page 1 replaces the rows and each later page is appended.
     */
    private int p = 1;

    /**
     * One string map per order. Page 1 replaces this field with a new list, and the adapter reads
     * the field on every call, so it picks up the new list.
     */
    private List<Map<String, String>> orderList;
    private OrderAdapter orderAdapter;
    /**
     * False until the first onResume, so the first resume does not repeat the load from
     * requestData. Every later resume reloads page 1.
     */
    private boolean isResume;

    /**
     * The order whose confirm or cancel request is in flight; onComplete changes its status in
     * this map. There is one slot, so it holds only the most recent action.
     */
    private Map<String, String> _map;

    /**
     * Puts type in the field and also in the arguments bundle, which the framework keeps when it
     * recreates the fragment through the empty constructor.
     */
    public OrderListFgt(int type) {
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * On recreation, type comes only from the arguments.
     */
    public OrderListFgt() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before the super call, so the value from the arguments is in place whichever
        // constructor made this instance.
        type = getArguments().getInt("type");
        super.onActivityCreated(savedInstanceState);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.bg_app));
        // The empty layout shows whenever the adapter has no rows, for example after page 1 fails
        // to load.
        listView.getRefreshableView().setEmptyView(linerEmpty);
        listView.getRefreshableView().setDivider(colorDrawable);
        listView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.y10));
        orderAdapter = new OrderAdapter();
        listView.setAdapter(orderAdapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_order_list;
    }

    @Override
    protected void initialized() {

        order = new Order();
        member = new Member();
        imageLoader=new ImageLoader(getContext());
        orderList = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isResume) {
            // A resume starts over at page 1, so returning from another screen shows the latest
            // statuses.
            p = 1;
            member.myOrder(application.getUserInfo().get("id"), "" + type, "" + p, OrderListFgt.this);
        }
        isResume = true;
    }

    @Override
    protected void requestData() {

        // Content progress marks this first load; onError removes it.
        showProgressContent();

        member.myOrder(application.getUserInfo().get("id"), "" + type, "" + p, OrderListFgt.this);
    }

    @Override
    public void onError(Map<String, String> error) {
        // If a confirm or cancel request fails, only the pull indicator and dialogs are closed,
        // and _map stays unchanged.
        listView.onRefreshComplete();
        // When the page 1 list load fails, the rows are cleared so the empty view shows. When a
        // later page fails, the rows already loaded are kept and the page steps back, so the next
        // pull-up asks for it again.
        if (error.get("request").contains("myOrder")) {
            if (p == 1) {
                orderList.clear();
                orderAdapter.notifyDataSetChanged();
            } else {
                p--;
            }
        }
        // Every failure reaches this point, so the progress dialog from a row action and the
        // content progress are both closed.
        removeProgressDialog();
        removeProgressContent();
        listView.onRefreshComplete();

    }

    @Override
    public void onException(Exception exception, String msg) {
        // Only the list is loaded by a pull, so a failed pull-up steps its page back.
        if (listView.isRefreshing() && p > 1) {
            p--;
        }
        listView.onRefreshComplete();
        super.onException(exception, msg);
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {

        // Requests are told apart by the text their URL contains.
        if (requestUrl.contains("myOrder")) {
            if (p == 1) {
                // Example: when p is 3, the reply's rows go after the rows of pages 1 and 2. When
                // p is 1, a new list replaces the field, and getCount reads the new list.
                orderList = JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo));
                orderAdapter.notifyDataSetChanged();
            } else {
                orderList.addAll(JSONUtils.parseKeyAndValueToMapList(AppJsonHelp.getData(responseInfo)));
                orderAdapter.notifyDataSetChanged();
            }
        } else if (requestUrl.contains("sureOrder")) {
            // Confirming receipt marks the stored order as completed and paid. The row then shows
            // the completed label and the review button without a reload.
            _map.put("status", "1");
            _map.put("pay_status", "1");
            orderAdapter.notifyDataSetChanged();
        } else if (requestUrl.contains("cancelOrder")) {
            // A cancel marks the stored order as status 6, which hides the row button.
            _map.put("status", "6");
            orderAdapter.notifyDataSetChanged();
        }
        // The pull indicator is ended after every reply, not only list replies.
        listView.onRefreshComplete();
        super.onComplete(requestUrl, responseInfo);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull down starts over at page 1; its reply replaces the rows.
        p = 1;
        member.myOrder(application.getUserInfo().get("id"), "" + type, "" + p, OrderListFgt.this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // p is raised before the request, and a failure steps it back. Example: with pages 1 and 2
        // shown, p becomes 3 and page 3 is requested.
        p++;
        member.myOrder(application.getUserInfo().get("id"), "" + type, "" + p, OrderListFgt.this);
    }

    private class OrderAdapter extends BaseAdapter {

        /**
         * Labels indexed by the order status code, so the code must be in the range 0 to 6.
         */
        private String[]statuss={"待支付","已完成","已发货","未发货","退货中","商家拒绝退款","已取消"};
        @Override
        public int getCount() {
            return ListUtils.getSize(orderList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // No stable ids; rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Map<String, String> item = getItem(position);
            final ViewHolder holder;

            // A new row view is inflated and its holder injected once. A recycled view reuses its
            // tagged holder, so every field below must be set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_order, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvNum.setText("订单 " + item.get("order_sn"));
            holder.tvPrice.setText(item.get("pay_fee"));

            final int status = Integer.parseInt(item.get("status"));// 订单状态 0待付款,1已完成,2已发货,3未发货,4退货中,5商家拒绝退款,6已取消

            // The label comes from the array first. Status 0 is then relabeled as cash on delivery
            // when pay_id is 4, or as paid when pay_status is 1.
            holder.tvState.setText(statuss[status]);
            if (status == 0) {
                if (item.get("pay_id").equals("4")) {// 货到付款
                    if (status == 0)
                        holder.tvState.setText("货到付款");
                } else if (item.get("pay_status").equals("1")) {
                    holder.tvState.setText("已支付");
                }
            }

            // Visibility is reset first, because a recycled view may have been hidden by an
            // earlier row.
            holder.tvBtn.setVisibility(View.VISIBLE);
            // Button rules: hidden for status 6 or 4. For paid orders, status 1 shows review
            // (hidden once is_comment is 1), 0 shows cancel, 5 shows apply again, and any other
            // status shows confirm receipt. For unpaid orders, pay_id 4 shows confirm, 5 shows
            // apply again, and any other shows pay. Example: status 2 with pay_status 1 shows
            // confirm receipt.
            if (status == 6 || status == 4) {
                holder.tvBtn.setVisibility(View.GONE);
            } else if (item.get("pay_status").equals("1")) {
                if (status == 1) {
                    if (item.get("is_comment").equals("1")) { // 已晒单
                        holder.tvBtn.setVisibility(View.GONE);
                    } else {
                        holder.tvBtn.setText("评价晒单");
                    }
                } else if (status == 0) {
                    holder.tvBtn.setText("取消订单");
                } else if (status == 5) {
                    holder.tvBtn.setText("再次申请");
                } else {
                    holder.tvBtn.setText("确认收货");
                }
            } else {
                if (item.get("pay_id").equals("4"))
                    holder.tvBtn.setText("确认收货");
                else if (item.get("pay_id").equals("5")) {
                    holder.tvBtn.setText("再次申请");
                } else {
                    holder.tvBtn.setText("去支付");
                }
            }

            // The order's goods arrive as a JSON string under list. It is parsed on each bind, and
            // this same list is handed to the review screen.
            final ArrayList<Map<String, String>> data = JSONUtils
                    .parseKeyAndValueToMapList(item.get("list"));

            // A new GoodAdapter is set on each bind because a recycled row may have shown a
            // different order.
            holder.listView.setAdapter(new GoodAdapter(data));
            // The handler follows the same rules as the button text, using the status and item
            // captured for this position.
            holder.tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (status == 1 && item.get("is_comment").equals("0")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("goodList", data);
                        bundle.putString("order_id", item.get("id"));
                        startActivity(PublishCommentAty.class, bundle);
                    } else {
                        // For unpaid orders: pay_id 4 confirms receipt at once, pay_id 5 sends a
                        // cancel, and any other value opens the cashier with the fee and type 2.
                        if (item.get("pay_status").equals("0")) {// 未支付
                            if (item.get("pay_id").equals("4")) {//货到付款
                                // _map is set before the request so that onComplete updates this
                                // row's map.
                                _map = item;
                                showProgressDialog();
                                member.sureOrder(item.get("id"), OrderListFgt.this);
                            } else if (item.get("pay_id").equals("5")) {// 再次申请
                                _map = item;
                                showProgressDialog();
                                order.cancelOrder(item.get("id"), OrderListFgt.this);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("order_id", item.get("id"));
                                bundle.putString("order_sn", item.get("order_sn"));
                                // Float.valueOf throws if pay_fee is not numeric text.
                                float payPrice = Float.valueOf(item.get("pay_fee"));
                                bundle.putFloat("payPrice", payPrice);
                                bundle.putInt("type", 2);

                                startActivity(CashierDeskAty.class, bundle);
                            }
                        } else {

                            // A paid order in status 0 asks before cancelling. _map is set now,
                            // but the request waits for the dialog's positive button.
                            if (status == 0) {// 取消
                                _map = item;
                                showDialog("提示", "确定要取消该订单吗？", "确定", "取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showProgressDialog();
                                                order.cancelOrder(item.get("id"), OrderListFgt.this);
                                            }
                                        }, null);
                            } else if (status == 5) {
                                _map = item;
                                showProgressDialog();
                                order.cancelOrder(item.get("id"), OrderListFgt.this);
                            } else {
                                _map = item;
                                showProgressDialog();
                                member.sureOrder(item.get("id"), OrderListFgt.this);
                            }
                        }
                    }
                }
            });

            // Tapping the row or any of its goods opens the details for this order id.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.get("id"));
                    startActivity(OrderDetailsAty.class, bundle);
                }
            });

            holder.listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {

                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", item.get("id"));
                    startActivity(OrderDetailsAty.class, bundle);
                }
            });


            return convertView;
        }


        private class ViewHolder {

            @ViewInject(R.id.order_tv_num)
            private TextView tvNum;

            @ViewInject(R.id.order_tv_state)
            private TextView tvState;

            @ViewInject(R.id.order_tv_price)
            private TextView tvPrice;

            @ViewInject(R.id.good_listview)
            public LinearListView listView;

            @ViewInject(R.id.order_tv_btn)
            public TextView tvBtn;
        }
    }

    /**
     * Adapter for the goods of one order, shown in the row's LinearListView; it only displays
     * them.
     */
    private class GoodAdapter extends BaseAdapter {

        private List<Map<String, String>> mData;
        private ViewHolder holder;

        public GoodAdapter(List<Map<String, String>> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(mData);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Map<String, String> item = getItem(position);

            if (convertView == null) {// 缓存convertView
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_order_good, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(item.get("goods_name"));
            holder.tvPrice.setText("¥ " + item.get("goods_price"));
            holder.tvNum.setText("x" + item.get("buy_number"));

            // Loads goods_img into the row image on every bind, recycled views included.
            imageLoader.disPlay(holder.imgvLogo,item.get("goods_img"),null);

            return convertView;
        }

        private class ViewHolder {

            @ViewInject(R.id.good_imgv_logo)
            private ImageView imgvLogo;

            @ViewInject(R.id.good_tv_name)
            private TextView tvName;

            @ViewInject(R.id.good_tv_price)
            private TextView tvPrice;

            @ViewInject(R.id.good_tv_num)
            private TextView tvNum;

        }

    }

}
