/*
 * Runs the flash-sale screen: a banner of adverts, a countdown clock and a pull-to-refresh list of
 * sale goods. requestData and the pull gestures call Goods.seckillList with page p and this
 * activity as the callback. On page 1, onComplete rebuilds the banner and replaces goods_list; on
 * later pages it appends goods. On every response it sets the clock from seckill_time, keeping a
 * single MyCount timer in count and resetting it on later responses. Tapping a row or its buy
 * button opens SecondKillGoodDetailAty with the goods id, the remaining quantity and the sale
 * limit, and onDestroy cancels the timer.
 */
package com.milatec.qcb.ui.index;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.banner.BannerAdapter;
import cn.zero.android.common.view.banner.SliderBanner;
import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshScrollView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;
import com.milatec.qcb.utils.MyCountDownTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Description : 限时秒杀
 */
public class LimitTimeSecondKillAty extends BaseAty implements LinearListView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ViewInject(R.id.tv_time_hours)
    private TextView tv_time_hours;
    @ViewInject(R.id.tv_time_minuties)
    private TextView tv_time_minuties;
    @ViewInject(R.id.tv_time_second)
    private TextView tv_time_second;
    @ViewInject(R.id.second_kill_banner)
    private SliderBanner banner;
    @ViewInject(R.id.second_kill_llv)
    private LinearListView llv;
    @ViewInject(R.id.limit_time_second_kill_ptrsv)
    private PullToRefreshScrollView ptrsv;

    private MyAdapter adapter;
    private MyBannerAdapter myBannerAdapter;
    private MyCount count;

    private Goods goods;
    private Flow flow;
    /**
     * Adverts for the banner, replaced only when page 1 arrives.
     */
    private List<Map<String, String>> advert_list;
    private List<Map<String, String>> goods_list;
    /**
     * Page to request next. A failed request steps it back, never below 1.
     */
    private int p = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("限时秒杀");
        llv.setAdapter(adapter);
        llv.setOnItemClickListener(this);

        // A pull-down reloads page 1 and a pull-up asks for the next page. Both end in onComplete
        // or an error callback, and each of those closes the refresh header.
        ptrsv.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_limit_time_second_kill;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        flow = new Flow();

        myBannerAdapter = new MyBannerAdapter();
        adapter = new MyAdapter();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        goods.seckillList(p + "", this);
    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
        ptrsv.onRefreshComplete();
        // A failed pull-up had already advanced p, so stepping back lets the same page be asked
        // for again.
        if (p > 1) p--;
    }

    @Override
    public void onException(Exception exception, String msg) {
        super.onException(exception, msg);
        ptrsv.onRefreshComplete();
        if (p > 1) p--;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before the activity goes away so that no tick keeps writing to its
        // views. count is still null if no sale was running whenever data arrived.
        if (count != null) count.cancel();
        super.onDestroy();
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        super.onComplete(requestUrl, responseInfo);
        ptrsv.onRefreshComplete();
        // The data part of the response is parsed into a flat map whose values are themselves JSON
        // strings, which are parsed again below for each list.
        Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        // Only page 1 refreshes the banner. The adapter is set again, the dot count follows the
        // number of adverts and playback restarts.
        if (p == 1) {
            advert_list = JSONUtils.parseKeyAndValueToMapList(data.get("advert_list"));
            banner.setAdapter(myBannerAdapter);
            banner.setDotNum(ListUtils.getSize(advert_list));
            banner.beginPlay();
        }
        // Page 1 replaces goods_list and later pages append to it. For example, 10 goods plus a
        // page of 10 gives 20.
        if (p == 1) {
            goods_list = JSONUtils.parseKeyAndValueToMapList(data.get("goods_list"));
        } else {
            goods_list.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("goods_list")));
        }

        // The clock is recomputed from seckill_time on every response, pull-up pages included.
        Map<String, String> seckill_time = JSONUtils.parseKeyAndValueToMap(data.get("seckill_time"));

        // The start and end times must match "yyyy-MM-dd HH:mm:ss" and are read in the device's
        // default time zone. A parse failure leaves them null, and the clock shows 00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time = null;
        Date start_time = null;
        Date end_time = null;
        try {
            now_time = new Date();
            start_time = format.parse(seckill_time.get("start_time"));
            end_time = format.parse(seckill_time.get("end_time"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The outer test accepts now equal to the start or the end, but the inner one needs now
        // strictly between them. At exactly those instants, neither the timer nor the 00 display
        // is touched.
        if (start_time != null && end_time != null && !now_time.before(start_time) && !now_time.after(end_time)) {
            //秒杀正在进行中
            if (now_time.after(start_time) && now_time.before(end_time)) {
                // Remaining time in milliseconds. For example, an end of 12:00:00 and a now of
                // 11:58:30 give 90000, shown as 00:01:30.
                long time = Math.abs(end_time.getTime() - now_time.getTime());
                // One timer is kept for the whole screen. Later responses hand the new remaining
                // time to it instead of starting another.
                if (count == null) {
                    count = new MyCount(time, 1000);
                    count.start();
                } else {
                    count.setmMillisAndmCountdownInterval(time, 1000);
                }
            }
        } else {
            //秒杀还没开始和秒杀已经结束的情况：
            tv_time_hours.setText("00");
            tv_time_minuties.setText("00");
            tv_time_second.setText("00");
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        p = 1;
        goods.seckillList(p + "", this);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Until a first page has loaded, a pull-up asks for page 1.
        if (goods_list != null) p++;
        goods.seckillList(p + "", this);

    }

    private class MyCount extends MyCountDownTimer {
        private MyCount count;

        /**
         * @param millisInFuture    倒计时时长
         * @param countDownInterval 倒计时间隔
         */
        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the milliseconds into whole days, hours, minutes and seconds. Days are not
            // shown, so the hours field holds only the hours within the day. Example: 90061000 ms
            // gives day 1, hour 25 − 24 = 1, min 1501 − 1440 − 60 = 1 and s 90061 − 86400 − 3600 −
            // 60 = 1, displayed as 01:01:01.
            long time = millisUntilFinished;
            long day = time / (1000 * 60 * 60 * 24);
            long hour = (time / (1000 * 60 * 60) - day * 24);
            long min = (time / (1000 * 60) - day * 24 * 60 - hour * 60);
            long s = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            // Single-digit values get a leading zero, so 7 becomes "07". Values with two or more
            // digits are shown as they are.
            tv_time_hours.setText(("" + hour).length() == 1 ? "0" + hour : hour + "");
            tv_time_minuties.setText(("" + min).length() == 1 ? "0" + min : min + "");
            tv_time_second.setText(("" + s).length() == 1 ? "0" + s : s + "");
        }

        @Override
        public void onFinish() {
            // When the countdown runs out, the clock shows 00:00:00, the same as outside the sale
            // period.
            tv_time_hours.setText("00");
            tv_time_minuties.setText("00");
            tv_time_second.setText("00");
        }
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        Map<String, String> map = goods_list.get(position);
        // The remaining quantity is the sale limit minus goods_volume, for example 100 − 37 = 63.
        // Both numbers go into the bundle as strings.
        int seckill_number = Integer.valueOf(map.get("seckill_number"));
        int buy_number = Integer.valueOf(map.get("goods_volume"));
        int can_buy_number = seckill_number - buy_number;
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", map.get("goods_id"));
        bundle.putString("can_buy_number", can_buy_number + "");
        bundle.putString("seckill_number", seckill_number + "");
        startActivity(SecondKillGoodDetailAty.class, bundle);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goods_list);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_second_kill, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The strike-through flag is OR-ed onto the paint flags, so setting it on every bind,
            // recycled rows included, leaves the other flags intact.
            holder.tv_old_price.getPaint().setFlags(holder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            final Map<String, String> info = goods_list.get(position);
            ImageLoader imageLoader = new ImageLoader(LimitTimeSecondKillAty.this);
            imageLoader.disPlay(holder.imgv_pic, info.get("goods_cover"));
            holder.tv_name.setText(info.get("goods_name"));
            final int seckill_number = Integer.valueOf(info.get("seckill_number"));
            final int buy_number = Integer.valueOf(info.get("goods_volume"));
            final int seckill_number_s = seckill_number - buy_number;
            Log.i("RRL", seckill_number_s + "========seckill_number_s==========");
            holder.tv_good_count.setText("已抢购" + buy_number + "件 " + "限量" + seckill_number + "件");
            // The bar's maximum is the sale limit and its progress is the number already bought,
            // for example 37 of 100.
            holder.probar.setMax(seckill_number);
            holder.probar.setProgress(buy_number);
            holder.tv_now_price.setText(info.get("seckill_price"));
            holder.tv_old_price.setText(info.get("goods_price"));
            // A remaining count of exactly 0 switches the row to its sold-out look: the no-stock
            // image shows and the button's background, text and colour change.
            if (seckill_number_s == 0) {
                holder.imgv_no_good.setVisibility(View.VISIBLE);
                holder.tv_now_buy.setBackgroundResource(R.drawable.shape_round_red_stroke_white_bg);
                holder.tv_now_buy.setText("原价购买");
                holder.tv_now_buy.setTextColor(Color.parseColor("#FB4747"));
            } else {
                holder.imgv_no_good.setVisibility(View.INVISIBLE);
                holder.tv_now_buy.setBackgroundResource(R.drawable.shape_round_red_bg);
                holder.tv_now_buy.setText("立即抢购");
                holder.tv_now_buy.setTextColor(Color.parseColor("#FFFFFF"));
            }

            holder.tv_now_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This test uses the sale limit seckill_number captured at bind time.
                    // Otherwise the remaining count is computed again from info before the detail
                    // screen opens.
                    if (seckill_number == 0) {
                        showToast("库存不足");
                    } else {
                        String goods_id = info.get("goods_id");
                        int seckill_number = Integer.valueOf(info.get("seckill_number"));
                        int buy_number = Integer.valueOf(info.get("goods_volume"));
                        int seckill_number_s = seckill_number - buy_number;
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id", goods_id);
                        bundle.putString("can_buy_number", seckill_number_s + "");
                        bundle.putString("seckill_number", seckill_number + "");
                        startActivity(SecondKillGoodDetailAty.class, bundle);

                    }


                }
            });
            return convertView;

        }
    }

    private class MyBannerAdapter extends BannerAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(advert_list);
        }

        @Override
        public View getView(LayoutInflater layoutInflater, final int position) {
            ViewHolder holder = null;
            View view = null;
            if (view == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the banner receives a detached view for the given
                // position.
                view = layoutInflater.inflate(R.layout.listitem_second_banner, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ImageLoader loader = new ImageLoader(LimitTimeSecondKillAty.this);
            loader.disPlay(holder.imgv, advert_list.get(position).get("ad_pic"));
            final int mposition = position;
            // The click reads this advert's type, goods_id, cate_id and ad_url and passes them,
            // after a null first argument, to startLookBanner from the base activity.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = advert_list.get(mposition).get("type");
                    String goods_id = advert_list.get(mposition).get("goods_id");
                    String cate_id = advert_list.get(mposition).get("cate_id");
                    String url = advert_list.get(mposition).get("ad_url");
                    startLookBanner(null, type, goods_id, cate_id, url);

                }
            });
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.second_kill_imagv)
            private ImageView imgv;
        }
    }

    private class ViewHolder {

        @ViewInject(R.id.second_kill_imgv_no_good)
        private ImageView imgv_no_good;
        @ViewInject(R.id.second_kill_imgv_pic)
        private ImageView imgv_pic;
        @ViewInject(R.id.second_kill_tv_name)
        private TextView tv_name;
        @ViewInject(R.id.second_kill_good_count)
        private TextView tv_good_count;
        @ViewInject(R.id.second_kill_progressbar)
        private ProgressBar probar;
        @ViewInject(R.id.second_kill_tv_now_price)
        private TextView tv_now_price;
        @ViewInject(R.id.second_kill_tv_old_price)
        private TextView tv_old_price;
        @ViewInject(R.id.second_kill_now_buy)
        private TextView tv_now_buy;
    }
}
