/*
 * Shows a paged list of bargain goods for the category id taken from the launching Intent, with a
 * banner image taken from the "advert" entry of each response. requestData loads the first page,
 * pull-down reloads page 1 and pull-up asks for the next page, all through goods.goodsIndex with
 * this activity as the callback. onComplete either replaces the list (page 1) or appends to it,
 * and then pads an odd-length list with a copy of its first entry, which the adapter hides.
 * onError and onException step the page index back so the same page can be requested again.
 * Tapping a row or its add-cart view opens GoodDetailAty with that row's goods_id, and tapping the
 * banner passes the advert fields to startLookBanner.
 */
package com.milatec.qcb.ui.index;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FTextView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshScrollView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.utils.AppJsonHelp;
import com.milatec.qcb.view.ListViewGridView;

import java.util.List;
import java.util.Map;

/**
 * 超值购
 *
 */
public class BarginBuyAty extends BaseAty implements PullToRefreshBase.OnRefreshListener2 {
    @ViewInject(R.id.bargin_buy_prtsv)
    private PullToRefreshScrollView ptrsv;
    @ViewInject(R.id.bargin_buy_imgv_pic)
    private ImageView imgv_pic;
    @ViewInject(R.id.bargin_buy_lvgv)
    private ListViewGridView gridView;
    @ViewInject(R.id.bargin_buy_imgv_empty)
    private ImageView imgv_empty;
    /**
     * Stays null until the first successful response; afterwards it holds every loaded row plus,
     * when isEven is false, one padding entry at the end.
     */
    private List<Map<String, String>> goods_list;
    /**
     * Replaced by every successful response; the banner click handler ignores taps while it is
     * still null.
     */
    private Map<String, String> advert;
    private MyAdapter adapter;
    /**
     * Page index sent to the server, starting at 1. Pull-down resets it to 1, and pull-up advances
     * it by one before the request once a page has loaded; a failed request steps it back.
     */
    private int p = 1;
    private Goods goods;//商品请求
    // 标识列表数量是否为偶数；为奇数时会补上一项，并将最后一项隐藏
    private boolean isEven = true;
    private String cate_id;//分类id

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_bargin_buy;
    }

    @Override
    protected void initialized() {
        adapter = new MyAdapter();
        goods = new Goods();
    }

    /**
     * cate_id is stored here and reused by both refresh listeners, so with a null Intent no
     * request is sent and later refreshes send a null category.
     */
    @Override
    protected void requestData() {
        Intent intent = getIntent();
        if (intent != null) {
            cate_id = intent.getStringExtra("cate_id");
            showProgressContent();
            goods.goodsIndex(cate_id, p + "", this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("超值购");
        gridView.setAdapter(adapter);
        ptrsv.setOnRefreshListener(this);
        imgv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first response there is no advert, so the tap does nothing.
                if (advert == null) return;
                String type = advert.get("type");
                String goods_id = advert.get("goods_id");
                String cate_id = advert.get("cate_id");
                String url = advert.get("ad_url");
                startLookBanner("", type, goods_id, cate_id, url);
            }
        });
    }

    /**
     * Decrementing p undoes the increment made by the pull-up, so the next pull-up asks for the
     * same page again; for example, a failed page 3 leaves p at 2, and the next pull-up asks for 3
     * again. p never drops below 1.
     */
    @Override
    public void onError(Map<String, String> error) {
        removeProgressDialog();
        removeProgressContent();
        ptrsv.onRefreshComplete();
        if (p > 1) p--;
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike onError, the progress handling here is left to the base class and the adapter is not
     * refreshed, but the refresh spinner and p are reset in the same way.
     */
    @Override
    public void onException(Exception exception, String msg) {
        super.onException(exception, msg);
        ptrsv.onRefreshComplete();
        if (p > 1) p--;
    }

    /**
     * Page 1 replaces both the list and the banner, while later pages append to the list; in both
     * cases the banner image is reloaded from the newest advert.
     */
    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        ptrsv.onRefreshComplete();
        Map<String, String> map = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        if (p == 1) {
            goods_list = JSONUtils.parseKeyAndValueToMapList(map.get("goods_list"));
            advert = JSONUtils.parseKeyAndValueToMap(map.get("advert"));

            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.disPlay(imgv_pic, advert.get("ad_pic"), null);
        } else {
            // The padding item of the last page goes before the next page is added.
            if (!isEven) goods_list.remove(goods_list.size() - 1);
            goods_list.addAll(JSONUtils.parseKeyAndValueToMapList(map.get("goods_list")));
            advert = JSONUtils.parseKeyAndValueToMap(map.get("advert"));

            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.disPlay(imgv_pic, advert.get("ad_pic"), null);
        }
        // Parity is recomputed from scratch on every response. For example, 5 rows get a copy of
        // row 0 appended (6 rows, isEven false); a next page of 4 rows first drops that copy (5),
        // appends (9), then pads again (10).
        isEven = true;
        if (ListUtils.getSize(goods_list) % 2 != 0) {
            isEven = false;
            // The padding entry is a copy of row 0, used only to keep the count even, and getView
            // hides it.
            goods_list.add(goods_list.get(0));
        }
        adapter.notifyDataSetChanged();
        super.onComplete(requestUrl, responseInfo);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        p = 1;
        goods.goodsIndex(cate_id, p + "", this);
    }

    /**
     * While no page has loaded yet, p is not advanced, so a pull-up simply retries the current
     * page.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (goods_list != null) p++;
        goods.goodsIndex(cate_id, p + "", this);
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The count includes the padding entry. It also shows or hides the empty-state image as a
         * side effect, so every notifyDataSetChanged updates that image too.
         */
        @Override
        public int getCount() {
            int count = ListUtils.getSize(goods_list);
            imgv_empty.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            return count;
        }

        /**
         * getView reads goods_list directly, so neither getItem nor a stable id is needed.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view's tag, so every visible
         * property set here must also be reset for rows that don't need it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_bargin_buy, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = goods_list.get(position);

            // Only the last row of an odd-length list is the padding copy. INVISIBLE keeps its
            // slot in the layout, unlike GONE, and the else branch restores recycled rows.
            if (!isEven && (position == getCount() - 1)) {
                viewHolder.fralay_container.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.fralay_container.setVisibility(View.VISIBLE);
            }

            // OR-ing in the strike-through flag leaves the other paint flags untouched, and
            // setting it again on a recycled row has no further effect.
            viewHolder.tv_old_price.getPaint().setFlags(viewHolder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ImageLoader imageLoader = new ImageLoader(BarginBuyAty.this);
            imageLoader.disPlay(viewHolder.imgv_pic, map.get("goods_cover"), null);
            viewHolder.tv_name.setText(map.get("goods_name"));
            viewHolder.tv_number.setText(map.get("buy_number") + "人已购买");
            viewHolder.tv_now_price.setText(map.get("goods_price"));
            viewHolder.tv_old_price.setText(map.get("market_price"));

            // Both listeners capture this row's map, so a recycled view always opens the goods it
            // currently shows.
            viewHolder.tv_add_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String goods_id = map.get("goods_id");
                    Log.i("RRL", goods_id + "=======goods_id============");
                    Bundle bundle = new Bundle();
                    bundle.putString("goods_id", goods_id);

                    startActivity(GoodDetailAty.class, bundle);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String goods_id = map.get("goods_id");
                    Log.i("RRL", goods_id + "=======goods_id============");
                    Bundle bundle = new Bundle();
                    bundle.putString("goods_id", goods_id);

                    startActivity(GoodDetailAty.class, bundle);
                }
            });

            return convertView;
        }

        /**
         * ViewUtils.inject fills these fields from the listitem_bargin_buy layout by their
         * annotated ids.
         */
        private class ViewHolder {
            @ViewInject(R.id.listitem_bargin_buy_tv_show)
            private TextView tv_show;
            @ViewInject(R.id.bargin_buty_add_cart)
            private FTextView tv_add_cart;
            @ViewInject(R.id.bargin_buy_imgv_pic)
            private ImageView imgv_pic;
            @ViewInject(R.id.bargin_but_tv_name)
            private TextView tv_name;//商品名称
            @ViewInject(R.id.bargin_but_tv_now_price)
            private TextView tv_now_price;//商品现价
            @ViewInject(R.id.bargin_but_tv_now_price_simple)
            private TextView tv_now_price_simple;//商品现价简写
            @ViewInject(R.id.bargin_buy_tv_old_price)
            private TextView tv_old_price;//商品原价
            @ViewInject(R.id.bargin_but_tv_old_price_simple)
            private TextView tv_old_price_simple;//商品原价简写
            @ViewInject(R.id.bargin_buy_tv_number)
            private TextView tv_number;//商品已购买人数
            @ViewInject(R.id.bargin_buty_linlay_item)
            private LinearLayout linlay_item;
            @ViewInject(R.id.bargin_buy_fralay_container)
            private FrameLayout fralay_container;
        }
    }
}
