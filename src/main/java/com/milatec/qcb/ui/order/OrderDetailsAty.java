/*
 * Shows one order fetched by its id. requestData sends the first detail request, and onComplete
 * parses the JSON into map, fills the address, price and time fields, derives the state label and
 * the single action button, and loads the goods into a LinearListView through GoodAdapter. Each
 * later onResume fetches the detail again, so the screen refreshes after returning from another
 * screen such as the payment or comment screen. onClick chooses its action from the same fields
 * that map holds (comment, pay, confirm receipt or cancel), so map must be loaded before the
 * button is used. A confirm-receipt response updates status and labels locally instead of fetching
 * again.
 */
package com.milatec.qcb.ui.order;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.tool.DateTool;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.http.Order;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.CashierDeskAty;
import com.milatec.qcb.utils.AppJsonHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：订单详情
 */
public class OrderDetailsAty extends BaseAty {
    @ViewInject(R.id.order_fbtn)
    private FButton fbtnOrder;
    @ViewInject(R.id.order_tv_state)
    private TextView tvState;
    @ViewInject(R.id.order_tv_name)
    private TextView tvName;
    @ViewInject(R.id.order_tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.order_tv_address)
    private TextView tvAddress;
    @ViewInject(R.id.order_tv_num)
    private TextView tvOrderNum;
    @ViewInject(R.id.order_tv_day)
    private TextView tvDay;
    @ViewInject(R.id.order_tv_peisong_time)
    private TextView tvPeisongTime;
    @ViewInject(R.id.order_tv_order_time)
    private TextView tvOrderTime;
    @ViewInject(R.id.order_tv_payType)
    private TextView tvPayType;
    @ViewInject(R.id.order_tv_all_price)
    private TextView tvAllPrice;
    @ViewInject(R.id.order_tv_coupon_price)
    private TextView tvCouponPrice;
    @ViewInject(R.id.order_tv_manjian_coupon)
    private TextView tvManjianPrice;
    @ViewInject(R.id.order_tv_pay_price)
    private TextView tvPayPrice;
    @ViewInject(R.id.good_listview)
    private LinearListView listView;
    private GoodAdapter adapter;
    private List<Map<String, String>> goodlist;
    @ViewInject(R.id.order_detail_linlay_bottom)
    private LinearLayout linlay_bottom;

    /**
     * Indexed directly by the numeric status from the response, so status is expected in 0 to 6.
     */
    private String[] statuss = {"待支付", "已完成", "已发货", "未发货", "退货中", "商家拒绝退款", "已取消"};
    /**
     * Indexed by pay_id; index 4 is the cash-on-delivery case that onClick and onComplete test for
     * with "4".
     */
    private String[] payTypes = {"未支付", "微信支付", "支付宝", "银行卡", "货到付款"};
    private Member member;
    private String order_id;
    private ImageLoader imageLoader;
    /**
     * Raw fields of the last orderDetail response; onClick reads pay_status, pay_id and is_comment
     * from it, so it is null until the first response.
     */
    private Map<String, String> map;
    private int status;
    private float payPrice;
    /**
     * False only until the first onResume, so the initial load from requestData is not repeated;
     * every later resume reloads with a progress dialog.
     */
    private boolean isResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("订单详情");
        adapter = new GoodAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_order_details;
    }

    @Override
    protected void initialized() {
        member = new Member();
        goodlist = new ArrayList<Map<String, String>>();
        imageLoader = new ImageLoader(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isResume) {
            showProgressDialog();
            member.orderDetail(order_id, this);
        }
        isResume = true;
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The starting intent must carry extras with the order "id"; onComplete later replaces
        // order_id with the id returned in the response.
        order_id = getIntent().getExtras().getString("id");
        member.orderDetail(order_id, this);
    }

    @OnClick(R.id.order_fbtn)
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.order_fbtn:
                //完成-评价晒单
                if (status == 1 && map.get("is_comment").equals("0")) {
                    // Completed and not yet commented: the goods list is passed on as a
                    // Serializable ArrayList together with the order id.
                    ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) goodlist;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodList", list);
                    bundle.putString("order_id", order_id);
                    startActivity(PublishCommentAty.class, bundle);
                    break;
                } else {
                    //未支付
                    if (map.get("pay_status").equals("0")) {
                        // Unpaid cash-on-delivery orders go straight to confirm receipt; other
                        // unpaid orders open the cashier with the serial number and amount from
                        // the last detail response.
                        if (map.get("pay_id").equals("4")) {
                            //货到付款-确认收货
                            showProgressDialog();
                            member.sureOrder(order_id, this);
                        } else {
                            //去支付
                            Bundle bundle = new Bundle();
                            bundle.putString("order_id", order_id);
                            bundle.putString("order_sn", order_sn);
                            bundle.putFloat("payPrice", payPrice);
                            bundle.putInt("type", 2);
                            startActivity(CashierDeskAty.class, bundle);
                        }
                    } else if (status == 5) {
                        // Status 5 on a paid order is the case labelled 再次申请, and it sends a
                        // cancel request through Order rather than Member.
                        showProgressDialog();
                        Order order = new Order();
                        order.cancelOrder(order_id, this);
                    } else {
                        //确认收货
                        showProgressDialog();
                        // The remaining cases are the ones whose button reads 确认收货, that is, paid
                        // orders at status 0, 2 or 3.
                        member.sureOrder(order_id, this);
                    }
                    break;
                }
        }
    }

    /**
     * Order serial number from the last detail response, passed to the cashier screen.
     */
    private String order_sn;

    @Override
    public void onComplete(String url, ResponseInfo<String> responseInfo) {
        if (url.contains("orderDetail")) {
            map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
            order_id = map.get("id");
            order_sn = map.get("order_sn");
            tvOrderNum.setText("订单号：" + map.get("order_sn"));
            // status serves both as an index into statuss and as the key for choosing the button
            // below.
            status = Integer.valueOf(map.get("status"));
            tvState.setText(statuss[status]);
            // The label is overridden: cash on delivery at status 0 shows "货到付款", and a paid order
            // shows "已支付" while its status is 0 or 3.
            if (map.get("pay_id").equals("4")) {
                // Example: pay_id "4", pay_status "0" and status 0 give the label 货到付款 and the
                // button 确认收货, whose click sends sureOrder.
                if (status == 0) {
                    tvState.setText("货到付款");
                }
            } else if (map.get("pay_status").equals("1")) {
                // A paid order at status 5 keeps 商家拒绝退款, the same text that statuss[5] already
                // holds.
                if (status == 5) {
                    tvState.setText("商家拒绝退款");
                } else if (status == 0 || status == 3) {
                    tvState.setText("已支付");
                }
            }
            tvName.setText(map.get("consignee"));
            tvPhone.setText(map.get("mobile"));
            tvAddress.setText(map.get("address"));

            int pay_id = Integer.valueOf(map.get("pay_id"));
            // pay_id is also an index into payTypes, so it is expected in 0 to 4.
            tvPayType.setText(payTypes[pay_id]);
            tvAllPrice.setText(map.get("goods_amount"));
            tvCouponPrice.setText("-¥ " + map.get("coupon_money"));
            // Kept as a float for the cashier screen, while the label shows the raw pay_fee
            // string.
            payPrice = Float.valueOf(map.get("pay_fee"));
            tvPayPrice.setText("" + map.get("pay_fee"));
            tvManjianPrice.setText("-¥ " + map.get("minus_price"));
            tvOrderTime.setText("下单时间：" + DateTool.timestampToStrTime(map.get("create_time")));
            // Cancelled (6) and returning (4) orders get no action button at all.
            if (status == 6 || status == 4) {
                //已取消或者退货中
                fbtnOrder.setVisibility(View.GONE);
            } else {
                // Paid orders: status 1 offers a comment unless is_comment is "1", status 5 offers
                // 再次申请, and the other statuses offer 确认收货; for example pay_status "1" with status
                // 3 shows 已支付 and 确认收货.
                if (map.get("pay_status").equals("1")) {
                    if (status == 1) {
                        if (map.get("is_comment").equals("1")) {
                            fbtnOrder.setVisibility(View.GONE);
                        } else {
                            fbtnOrder.setVisibility(View.VISIBLE);
                            fbtnOrder.setText("评价晒单");
                        }
                    } else if (status == 5) {
                        fbtnOrder.setVisibility(View.VISIBLE);
                        fbtnOrder.setText("再次申请");
                    } else {
                        fbtnOrder.setVisibility(View.VISIBLE);
                        fbtnOrder.setText("确认收货");
                    }
                } else {
                    // Unpaid orders: cash on delivery offers confirm receipt and anything else
                    // offers payment, matching the branches in onClick.
                    if (map.get("pay_id").equals("4")) {
                        fbtnOrder.setText("确认收货");
                        fbtnOrder.setVisibility(View.VISIBLE);
                    } else {
                        fbtnOrder.setVisibility(View.VISIBLE);
                        fbtnOrder.setText("去支付");
                    }
                }

            }

            // Replaces the list object that the adapter reads through the field, so
            // notifyDataSetChanged is enough to show the new goods.
            goodlist = JSONUtils.parseKeyAndValueToMapList(map.get("list"));
            adapter.notifyDataSetChanged();
        } else if (url.contains("sureOrder")) {
            // Confirming receipt moves the order to status 1 locally and marks it paid in map, so
            // the next click takes the comment branch while is_comment is still "0"; the button's
            // visibility is left as it was.
            status = 1;
            tvState.setText(statuss[status]);
            map.put("pay_status", "1");
            showToast(AppJsonHelp.getMessge(responseInfo));
            fbtnOrder.setText("评价晒单");
        }
        // Every response, matched or not, also reaches the base handler after the local updates.
        super.onComplete(url, responseInfo);
    }

    private class GoodAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return ListUtils.getSize(goodlist);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return goodlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, String> map = getItem(position);
            // Rows are reused through the view tag, so holder injection runs once per inflated
            // row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_order_good, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setText(map.get("goods_name"));
            holder.tvPrice.setText("¥ " + map.get("goods_price"));
            holder.tvNum.setText("x" + map.get("buy_number"));
            imageLoader.disPlay(holder.imgvLogo, map.get("goods_img"), null);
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
