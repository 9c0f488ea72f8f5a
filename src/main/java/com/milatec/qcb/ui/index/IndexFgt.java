/*
 * Home screen fragment that loads one index response and spreads it over a banner, an announcement
 * line, a flash-sale list with a countdown, three advert images, a featured pair of goods, a goods
 * grid and a growing hot-goods list. Server lists are held in fields that onComplete fills and
 * that the inner adapters and click handlers read back, so a tap or row bind before the first
 * response sees empty or null data. The page counter p and the flag isRefreshMore are set before
 * each request and decide how onComplete treats the reply: pull-down reloads everything, pull-up
 * appends one more page of hot goods. A Baidu location client fills the city label when no city is
 * stored, and scrolling fades in the title bar background.
 */
package com.milatec.qcb.ui.index;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.MarqueeTextView;
import cn.zero.android.common.view.banner.BannerAdapter;
import cn.zero.android.common.view.banner.SliderBanner;
import cn.zero.android.common.view.linearlistview.LinearListView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.http.Index;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.ui.classify.GoodListAty;
import com.milatec.qcb.ui.coupon.CouponAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.order.MineOrderAty;
import com.milatec.qcb.utils.AnimationUtils;
import com.milatec.qcb.utils.AppJsonHelp;
import com.milatec.qcb.utils.MyCountDownTimer;
import com.milatec.qcb.view.ListViewGridView;
import com.milatec.qcb.view.MyScrollview;
import com.milatec.qcb.view.PullToRefreshMyScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, list item listener, pull-to-refresh listener and location
 * listener, so every callback below shares the fields of one fragment instance.
 */
public class IndexFgt extends BaseFragment implements MyScrollview.onScrollLisener, LinearListView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<MyScrollview>, BDLocationListener {
    @ViewInject(R.id.index_linlay_message)
    private LinearLayout linlay_message;
    @ViewInject(R.id.index_hint_no_city)
    private TextView tv_hint_no_open_city;
    @ViewInject(R.id.index_tv_location)
    private MarqueeTextView tv_location;
    @ViewInject(R.id.index_tv_message)
    private TextView tv_message;
    @ViewInject(R.id.index_llv_pupularity)
    private LinearListView popularityListView;
    @ViewInject(R.id.index_linearlv)
    private LinearListView secondKillListView;
    @ViewInject(R.id.index_ptrsv)
    private PullToRefreshMyScrollView ptrsv;
    @ViewInject(R.id.index_linlay_data_container)
    private LinearLayout linlay_data_container;
    @ViewInject(R.id.index_tv_searching)
    private TextView tv_searching;
    @ViewInject(R.id.index_linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.index_imgv_logo)
    private ImageView imgv_title_logo;
    @ViewInject(R.id.index_linlay_menu)
    private LinearLayout linlay_menu;
    @ViewInject(R.id.index_imgv_activity)
    private ImageView imgv_activity;
    @ViewInject(R.id.index_tv_time_hours)
    private TextView tv_time_hours;
    @ViewInject(R.id.index_tv_time_minuties)
    private TextView tv_time_minuties;
    @ViewInject(R.id.index_tv_time_second)
    private TextView tv_time_second;
    @ViewInject(R.id.banner)
    private SliderBanner banner;
    @ViewInject(R.id.index_imgv_bargin_buy_one)
    private ImageView imgv_bargin_one;
    @ViewInject(R.id.index_imgv_left)
    private ImageView imgv_barign_left;
    @ViewInject(R.id.index_tv_name)
    private TextView tv_bargin_name1;
    @ViewInject(R.id.index_tv_detail)
    private TextView tv_bargin_detial1;
    @ViewInject(R.id.index_imgv_right)
    private ImageView imgv_bargin_right;
    @ViewInject(R.id.index_tv_name2)
    private TextView tv_bargin_name2;
    @ViewInject(R.id.index_tv_detail2)
    private TextView tv_bargin_detail2;
    @ViewInject(R.id.index_imgv_bargin_buy_four)
    private ImageView imgv_bargin_four;

    @ViewInject(R.id.index_bargin_buy_list_lvgv)
    private ListViewGridView listViewGridView;
    @ViewInject(R.id.index_tv_coupons)
    private TextView tv_coupons;
    @ViewInject(R.id.index_tv_new)
    private TextView tv_new;
    @ViewInject(R.id.index_tv_query)
    private TextView tv_query;
    @ViewInject(R.id.index_tv_rule)
    private TextView tv_rule;
    @ViewInject(R.id.index_linlay_bargin_tow)
    private LinearLayout linlay_img2;


    private GoodsGridAdapter goodsGridAdapter;
    /**
     * Banner slides; its size sets both the dot count and the banner page count.
     */
    private List<Map<String, String>> advert_list;
    private List<Map<String, String>> announcement;
    /**
     * Flash-sale goods for SecondKillAdapter; row positions index straight into this list.
     */
    private List<Map<String, String>> goods_seckill_list;
    /**
     * Feeds both the grid adapter and the featured pair, which reads entries 0 and 1.
     */
    private List<Map<String, String>> goods_index_list;
    /**
     * Hot goods; replaced by a full index load and extended by each accepted pull-up page.
     */
    private List<Map<String, String>> goods_hot_list;
    private SecondKillAdapter secondKillAdapter;
    private Index index;
    private PopularityAdpater popularityAdpater;
    private MyBannerAdapter bannerAdapter;
    /**
     * The single countdown timer; it is created on the first in-window index load and then reset
     * in place.
     */
    private MyCount count;
    /**
     * Scratch array for screen coordinates; after onActivityCreated, index 1 holds the message
     * bar's window y, which onScroll reads.
     */
    private int[] location;
    private float popularHeight;
    /**
     * Holds the "start_time" and "end_time" strings of the sale window.
     */
    private Map<String, String> seckill_time;
    private float img4Height;
    private float img_3Height;
    private float img_2Height;
    /**
     * Targets of the three advert images, tapped through onClick into startLookBanner.
     */
    private Map<String, String> advert_1, advert_2, advert_3;
    private float secondListHeight;
    private float activity_imgHeight;
    private float menuHeight;
    private LocationClient mLocationClient;
    private LatLng latLng;
    /**
     * Page number of hot goods last requested; page 1 is the index response itself.
     */
    private int p = 1;
    /**
     * True only while a pull-up page request is pending, so onComplete appends instead of
     * rebuilding.
     */
    private boolean isRefreshMore = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before super and before the LocationClient and LatLng below are used, with the
        // application context so the SDK is not bound to this activity.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        super.onActivityCreated(savedInstanceState);
        // One array is reused, so each coordinate is copied into its float field right after the
        // call that wrote it.
        location = new int[2];
        linlay_menu.getLocationOnScreen(location);
        menuHeight = location[1];
        imgv_activity.getLocationOnScreen(location);
        activity_imgHeight = location[1];
        secondKillListView.getLocationOnScreen(location);
        secondListHeight = location[1];
        imgv_bargin_one.getLocationOnScreen(location);
        img_2Height = location[1];
        linlay_img2.getLocationOnScreen(location);
        img_3Height = location[1];
        imgv_bargin_four.getLocationOnScreen(location);
        img4Height = location[1];
        popularityListView.getLocationOnScreen(location);
        popularHeight = location[1];

        // Options are applied before the listener is registered; the client is only started later,
        // by onResume, when no city is stored.
        mLocationClient = new LocationClient(getContext());
        initLocation();
        mLocationClient.registerLocationListener(this);
        mLocationClient.registerLocationListener(this);

        // Overwrites the array last, so location[1] ends up as the message bar's window y that
        // onScroll uses.
        linlay_message.getLocationInWindow(location);
        ptrsv.getRefreshableView().setOnScrollLisener(this);
        ptrsv.setOnRefreshListener(this);
        // Attaches the adapters built in initialized(), so those must already exist here.
        secondKillListView.setAdapter(secondKillAdapter);
        listViewGridView.setAdapter(goodsGridAdapter);
        // Both linear lists share this listener; onItemClick tells them apart by the parent view.
        secondKillListView.setOnItemClickListener(this);
        popularityListView.setAdapter(popularityAdpater);
        popularityListView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored city is shown as is; otherwise "0" is stored first so later resumes do not
        // start the client again while the first fix is pending.
        if (application.getUserInfo().get("location") != null) {
            tv_location.setText(application.getUserInfo().get("location"));
        } else {
            application.getUserInfo().put("location", "0");
            mLocationClient.start();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_index;
    }

    @Override
    protected void initialized() {
        // Index issues the HTTP calls and reports back through onComplete, onError and onException
        // on this fragment.
        index = new Index();
        bannerAdapter = new MyBannerAdapter();
        secondKillAdapter = new SecondKillAdapter();
        popularityAdpater = new PopularityAdpater();
        goodsGridAdapter = new GoodsGridAdapter();
    }

    @Override
    public void onError(Map<String, String> error) {
        // Stops the refresh spinner and rolls back a pull-up page so the next pull-up asks for the
        // same page again; p does not drop below 1.
        super.onError(error);
        ptrsv.onRefreshComplete();
        if (p > 1) p--;
    }

    @Override
    public void onException(Exception exception, String msg) {
        // Same rollback as onError: for example p at 3 after a failed page request returns to 2.
        super.onException(exception, msg);
        ptrsv.onRefreshComplete();
        if (p > 1) p--;
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so its ticks no longer write into text views of a destroyed view.
        if (count != null) count.cancel();
        super.onDestroyView();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        // Clearing the flag routes the reply to the full rebuild branch of onComplete.
        isRefreshMore = false;
        index.index(this);
    }

    @OnClick({R.id.index_tv_searching, R.id.index_imgv_cancel, R.id.index_tv_coupons, R.id.index_tv_new, R.id.index_tv_query, R.id.index_tv_rule, R.id.index_tv_more, R.id.index_imgv_bargin_buy_one,
            R.id.index_imgv_activity, R.id.index_imgv_bargin_buy_four, R.id.index_click_spare_1, R.id.index_tv_location, R.id.index_click_spare_2})
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle;
        switch (v.getId()) {
            case R.id.index_tv_searching: {
                startActivity(SearchingAty.class, null);
            }
            break;
            case R.id.index_tv_location:
                // The current label text is passed as "city"; request code 23 is what
                // onActivityResult checks for.
                Intent intent = new Intent(getActivity(), LocationAty.class);
                intent.putExtra("city", tv_location.getText().toString());
                startActivityForResult(intent, 23);
                break;
            case R.id.index_imgv_cancel:
                linlay_message.setVisibility(View.GONE);
                break;
            case R.id.index_tv_new:
                startActivity(NewGoodAty.class, null);
                break;
            case R.id.index_tv_query:
                if (Config.isLogin()) {
                    bundle = new Bundle();
                    // Type 0 is passed to the order list as its starting tab value.
                    bundle.putInt("type", 0);
                    startActivity(MineOrderAty.class, bundle);
                } else {
                    startActivity(LoginAty.class, null);
                }


                break;
            case R.id.index_tv_coupons:
                if (Config.isLogin()) {
                    startActivity(CouponAty.class, null);
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.index_tv_rule:
                startActivity(DeliverRuleAty.class, null);
                break;
            case R.id.index_imgv_activity:
                // advert_1 to advert_3 are filled by the full index response. Until it has arrived
                // these taps do nothing.
                if (advert_1 == null) break;
                String type = advert_1.get("type");
                String goods_id = advert_1.get("goods_id");
                String cate_id = advert_1.get("cate_id");
                String url = advert_1.get("ad_url");
                String is_seckill = advert_1.get("is_seckill");
                startLookBanner(is_seckill, type, goods_id, cate_id, url);
                break;

            case R.id.index_tv_more:
                startActivity(LimitTimeSecondKillAty.class, null);
                break;
            case R.id.index_imgv_bargin_buy_one: {
                if (advert_2 == null) break;
                String type1 = advert_2.get("type");
                String goods_id1 = advert_2.get("goods_id");
                String cate_id1 = advert_2.get("cate_id");
                String url1 = advert_2.get("ad_url");
                String is_seckill1 = advert_2.get("is_seckill");
                startLookBanner(is_seckill1, type1, goods_id1, cate_id1, url1);
            }

            break;
            case R.id.index_imgv_bargin_buy_four: {
                if (advert_3 == null) break;
                String type2 = advert_3.get("type");
                String goods_id2 = advert_3.get("goods_id");
                String cate_id2 = advert_3.get("cate_id");
                String url3 = advert_3.get("ad_url");
                String is_seckill3 = advert_3.get("is_seckill");
                startLookBanner(is_seckill3, type2, goods_id2, cate_id2, url3);
            }
            break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 23 with RESULT_OK and a non-null intent updates the stored city and label;
        // a cancelled pick leaves both unchanged.
        if (requestCode == 23) {
            String city = "";
            if (resultCode == getActivity().RESULT_OK && data != null) {
                city = data.getStringExtra("city");
                application.getUserInfo().put("location", city);
                tv_location.setText(city);
            }
        }
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        // Any successful reply ends the spinner and shows the title bar, whichever branch follows.
        ptrsv.onRefreshComplete();
        linlay_title.setVisibility(View.VISIBLE);
        // "indexLoad" also contains "index", so the flag is what keeps a page reply out of the
        // rebuild branch and a full reply out of the append branch.
        if (requestUrl.contains("indexLoad") && isRefreshMore) {
            Log.i("RRL", "indexLoad");
            Map<String, String> map = JSONUtils.parseKeyAndValueToMap(responseInfo.result);
            // Page replies are parsed from the raw JSON "data" key, while the full index goes
            // through AppJsonHelp.getData.
            ArrayList<Map<String, String>> addList = JSONUtils.parseKeyAndValueToMapList(map.get("data"));
            Log.i("RRL", goods_hot_list.get(0).get("goods_id") + "------------------" + addList.get(0).get("goods_id"));
            // A page whose first goods_id equals the current first hot item counts as a repeat;
            // nothing is appended and a "no more data" toast is shown, while p stays advanced.
            if (!goods_hot_list.get(0).get("goods_id").equals(addList.get(0).get("goods_id"))) {
                for (int i = 0; i < ListUtils.getSize(addList); i++) {
                    Map<String, String> mapInfo = addList.get(i);
                    // Entries whose image address equals this fixed value are dropped;
                    // goods_hot_img must be present on every entry or equals throws.
                    if (mapInfo.get("goods_hot_img").equals("http://img.example")) {
                        addList.remove(mapInfo);
                        // Steps back because remove shifts the list: with [A, B, C] and B matching
                        // at i=1, C moves to 1, i becomes 0 and the loop's increment checks index
                        // 1 again.
                        i--;
                    }
                }
                goods_hot_list.addAll(addList);
            } else {
                showToast("无更多数据");
            }
        } else if (requestUrl.contains("index") && !isRefreshMore) {
            Log.i("RRL", "index");
            // Every section is re-parsed, replacing all lists and advert maps from the previous
            // load.
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
            advert_list = JSONUtils.parseKeyAndValueToMapList(data.get("advert_list"));
            announcement = JSONUtils.parseKeyAndValueToMapList(data.get("announcement"));
            goods_seckill_list = JSONUtils.parseKeyAndValueToMapList(data.get("goods_seckill_list"));
            seckill_time = JSONUtils.parseKeyAndValueToMap(data.get("seckill_time"));
            goods_index_list = JSONUtils.parseKeyAndValueToMapList(data.get("goods_index_list"));
            goods_hot_list = JSONUtils.parseKeyAndValueToMapList(data.get("goods_hot_list"));
            advert_1 = JSONUtils.parseKeyAndValueToMap(data.get("advert_1"));
            advert_2 = JSONUtils.parseKeyAndValueToMap(data.get("advert_2"));
            advert_3 = JSONUtils.parseKeyAndValueToMap(data.get("advert_3"));
            // The dot count is set before the adapter so the indicator matches the slide count
            // when playing starts.
            banner.setDotNum(ListUtils.getSize(advert_list));
            banner.setAdapter(bannerAdapter);
            banner.beginPlay();
            String message = "";
            // Announcement contents are joined with no separator into one scrolling line.
            for (int i = 0; i < ListUtils.getSize(announcement); i++) {
                Map<String, String> map = announcement.get(i);
                message += map.get("content");
            }
            tv_message.setText(message);

            // One loader with RGB_565 bitmaps and a default placeholder serves every image of this
            // reply.
            ImageLoader imageLoader = new ImageLoader(getActivity(), Bitmap.Config.RGB_565, R.drawable.ic_default);
            imageLoader.disPlay(imgv_activity, advert_1.get("ad_pic"));

            // Sale times are read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone and
            // compared with the device clock. Times that do not parse zero the clock.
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
            // Covers a missing time, a time that failed to parse, or a clock outside the window;
            // the three labels show 00.
            if (start_time == null || end_time == null || now_time.before(start_time) || now_time.after(end_time)) {
                tv_time_hours.setText("00");
                tv_time_minuties.setText("00");
                tv_time_second.setText("00");
            } else if (now_time.after(start_time) && now_time.before(end_time)) {
                // Remaining milliseconds: with end 12:00:00 and now 10:30:15 this is 5,385,000.
                long time = Math.abs(end_time.getTime() - now_time.getTime());
                if (count == null) {
                    count = new MyCount(time, 1000);
                    count.start();
                } else {
                    // A later load resets the running timer instead of starting a second one.
                    count.setmMillisAndmCountdownInterval(time, 1000);
                }
            }
            secondKillAdapter.notifyDataSetChanged();
            goodsGridAdapter.notifyDataSetChanged();

            imageLoader.disPlay(imgv_bargin_one, advert_2.get("ad_pic"), null);
            // The featured pair needs at least two entries in goods_index_list; fewer throws here.
            Map<String, String> left = goods_index_list.get(0);
            Map<String, String> right = goods_index_list.get(1);
            tv_bargin_name1.setText(left.get("name"));
            tv_bargin_detial1.setText(left.get("description"));
            Log.i("RRL", left.get("cover") + left.get("name"));
            imageLoader.disPlay(imgv_barign_left, left.get("cover"));

            tv_bargin_name2.setText(right.get("name"));
            tv_bargin_detail2.setText(right.get("description"));
            imageLoader.disPlay(imgv_bargin_right, right.get("cover"));

            imageLoader.disPlay(imgv_bargin_four, advert_3.get("ad_pic"), null);
        }

        // Runs after either branch, so appended hot goods and a rebuilt list both reach the
        // screen.
        popularityAdpater.notifyDataSetChanged();
        // The base class is told of completion only after the views are filled.
        super.onComplete(requestUrl, responseInfo);
    }

    //开启首页动画

    private void startIndexAnimation() {
        // Translates the menu row and plays the set animation on the activity image.
        AnimationUtils.startTransAnimation(linlay_menu);
        AnimationUtils.startSetAnimation(imgv_activity);
    }


    private void startLinearListViewAnimation(LinearListView linearListView) {
        // Plays AnimationUtils' set animation on the given linear list's rows.
        AnimationUtils.startSetAnimationForLinearListView(linearListView);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<MyScrollview> refreshView) {
        // Resets paging and reloads the whole index, which replaces the hot list with page 1.
        p = 1;
        isRefreshMore = false;
        index.index(this);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<MyScrollview> refreshView) {
        // Page 1 comes from the index call, so each pull-up asks for the next page number. The
        // counter advances even when the response turns out to be a repeat. Until the index has
        // loaded, a pull-up loads it.
        if (goods_hot_list == null) {
            onPullDownToRefresh(refreshView);
            return;
        }
        // With p at 1 after the index, the first pull-up requests page "2".
        p += 1;
        isRefreshMore = true;
        index.indexLoad(p + "", this);
    }

    @Override
    public void onScroll(int x, int y, int oldx, int oldy) {
        // Scroll distance at which the title turns fully opaque: the message bar's window y (0
        // once dismissed) plus the banner height.
        float height = (linlay_message.getVisibility() == View.GONE ? 0 : location[1]) + banner.getHeight();
        // Fires only when y lands exactly on a multiple of 120, such as 120 or 240; it replays
        // section animations and rebinds the three adapters.
        if (y % 120 == 0 && y != 0) {
            AnimationUtils.startTransAnimation(imgv_activity);
            AnimationUtils.startSetAnimationForLinearListView(secondKillListView);
            secondKillAdapter.notifyDataSetChanged();
            AnimationUtils.startTransAnimation(imgv_bargin_one);
            goodsGridAdapter.notifyDataSetChanged();
            popularityAdpater.notifyDataSetChanged();
        }
        // 标题栏背景透明度随滚动距离变化
        float alph;
        if (y - oldy > 0) {
            if (y < height) {
                // y is an int divided by a float, so the ratio is fractional: with height 400 and
                // y 200, alpha is 127.5, cast to 127 below.
                alph = y / height * 255.0F;
            } else {
                alph = y / height * 255.0F;
            }
        } else if (y < height) {
            alph = y / height * 255.0F;
        } else {
            alph = y / height * 255.0F;
        }
        // The colour is set on every scroll, then its alpha is set below.
        linlay_title.setBackgroundColor(Color.parseColor("#FB4747"));
        // Past the threshold the ratio exceeds 1, so alpha is clamped to the 0 to 255 range that
        // setAlpha takes.
        if (alph > 255.0F) {
            alph = 255.0F;
        }
        linlay_title.getBackground().setAlpha((int) alph);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // An empty city becomes "定位失败" (location failed), and that text is also stored, so
        // onResume later shows it instead of locating again.
        tv_location.setText(bdLocation.getCity());
        if (tv_location.getText().toString().length() == 0) {
            tv_location.setText("定位失败");
        }
        application.getUserInfo().put("location", tv_location.getText().toString());
        latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Stops after the first fix, even though the client is set to repeat every second.
        mLocationClient.stop();
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        if (parent.equals(secondKillListView)) {
            // Position indexes straight into the list; flash-sale details also get the
            // seckill_number of the row.
            Map<String, String> map = goods_seckill_list.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", map.get("goods_id"));
            bundle.putString("seckill_number", map.get("seckill_number"));
            startActivity(SecondKillGoodDetailAty.class, bundle);
        } else if (parent.equals(popularityListView)) {
            Map<String, String> map = goods_hot_list.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", map.get("goods_id"));
            startActivity(PopularGoodDetailAty.class, bundle);
        }
    }

    /**
     * Rows come from goods_seckill_list; getItem and getItemId are placeholders, as rows are
     * reached by position in the field list.
     */
    private class SecondKillAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(goods_seckill_list);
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
            SecondKillViewHolder holder;
            // A new row is inflated and injected once; recycled rows reuse the holder stored in
            // the tag.
            if (convertView == null) {
                holder = new SecondKillViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_index_second_kill, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (SecondKillViewHolder) convertView.getTag();
            }
            // Strike-through is added to the paint's flags. It is applied on every bind so
            // recycled rows keep it.
            holder.tv_old_price.getPaint().setFlags(holder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Rows 0, 4, 8 and so on get an orange bar; the rest get red.
            if (position % 4 == 0) {
                holder.line.setBackgroundResource(R.color.orange);
            } else {
                holder.line.setBackgroundResource(R.color.red);
            }

            Map<String, String> info = goods_seckill_list.get(position);
            ImageLoader loader = new ImageLoader(getActivity(), Bitmap.Config.RGB_565, R.drawable.ic_default);
            loader.disPlay(holder.imgv_pic, info.get("goods_cover"), null);
            // The sale price gets a yuan sign; the struck-through market price is shown as sent.
            holder.tv_now_price.setText("¥" + info.get("seckill_price"));
            holder.tv_old_price.setText(info.get("market_price"));
            // is_hot "1" shows "推荐", any other value "热卖"; the key must be present or equals
            // throws.
            holder.tv_hot_sell.setText(info.get("is_hot").equals("1") ? "推荐" : "热卖");
            return convertView;
        }

        private class SecondKillViewHolder {
            @ViewInject(R.id.listitem_index_ms_tv_line)
            private View line;
            @ViewInject(R.id.listitem_index_ms_imgv_pic)
            private ImageView imgv_pic;
            @ViewInject(R.id.listitem_index_ms_tv_hotseal)
            private TextView tv_hot_sell;
            @ViewInject(R.id.listitem_index_tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.listitem_index_ms_tv_old_price)
            private TextView tv_old_price;
        }
    }

    /**
     * Countdown that writes hours, minutes and seconds into the three sale labels on each tick.
     */
    private class MyCount extends MyCountDownTimer {

        private MyCount count;

        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long min, hour, day, s;
            long time = millisUntilFinished;
            // Splits the remaining milliseconds: 5,385,000 gives 0 days, 1 hour, 29 minutes and 45
            // seconds; whole days are not displayed, so 26 hours shows as 02.
            day = time / (1000 * 60 * 60 * 24);
            hour = (time / (1000 * 60 * 60)) - (day * 24);
            min = ((time / (1000 * 60)) - (day * 24 * 60) - (hour * 60));
            s = (time / 1000) - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
            // Single digits get a leading zero, so 1 hour shows as "01".
            tv_time_hours.setText(("" + hour).length() == 1 ? "0" + hour : ("" + hour));
            tv_time_minuties.setText(("" + min).length() == 1 ? "0" + min : ("" + min));
            tv_time_second.setText(("" + s).length() == 1 ? "0" + s : ("" + s));
        }

        @Override
        public void onFinish() {
            // At the end all three labels read 00, matching the out-of-window case in onComplete.
            tv_time_hours.setText("00");
            tv_time_minuties.setText("00");
            tv_time_second.setText("00");
        }
    }


    /**
     * Rows of goods_hot_list that show only an image; rows carry no click handler of their own, so
     * taps go through onItemClick.
     */
    private class PopularityAdpater extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(goods_hot_list);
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
            PopularityViewHolder holder;
            if (convertView == null) {
                holder = new PopularityViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_index_a_popularity, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (PopularityViewHolder) convertView.getTag();
            }
            Map<String, String> info = goods_hot_list.get(position);
            ImageLoader imageLoader = new ImageLoader(getActivity(), Bitmap.Config.RGB_565, R.drawable.ic_default);
            // Page replies are filtered for this fixed address, but entries from the full index
            // are not, so the image is hidden per row here.
            if (!info.get("goods_hot_img").equals("http://img.example")) {
                holder.imgv_a_pic.setVisibility(View.VISIBLE);
                imageLoader.disPlay(holder.imgv_a_pic, info.get("goods_hot_img"), null);
            } else {
                holder.imgv_a_pic.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class PopularityViewHolder {

            @ViewInject(R.id.listitem_index_popularity_a_pic)
            private ImageView imgv_a_pic;
        }
    }

    /**
     * Slides are built in code as full-bleed images; one loader field serves every slide.
     */
    public class MyBannerAdapter extends BannerAdapter {

        ImageLoader imageLoader = new ImageLoader(getActivity(), Bitmap.Config.RGB_565, R.drawable.ic_default);

        @Override
        public View getView(LayoutInflater layoutInflater, final int position) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.disPlay(imageView, advert_list.get(position).get("ad_pic"), null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    String type = advert_list.get(position).get("type");
                    String goods_id = advert_list.get(position).get("goods_id");
                    String cate_id = advert_list.get(position).get("cate_id");
                    String url = advert_list.get(position).get("ad_url");
                    String is_seckill = advert_list.get(position).get("is_seckill");
                    startLookBanner(is_seckill, type, goods_id, cate_id, url);
                }
            });
            return imageView;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(advert_list);
        }
    }

    /**
     * Opens a target by advert type: "1" a web page with the url, "2" a goods detail that is the
     * flash-sale one when is_seckill is "1", "3" a goods list by category; other types do nothing.
     * type must be non-null, and is_seckill too when type is "2".
     */
    private void startLookBanner(String is_seckill, String type, String goods_id, String cate_id, String url) {
        Bundle bundle = new Bundle();
        Bundle toBundle = new Bundle();
        toBundle.putString("goods_id", goods_id);
        toBundle.putString("cate_id", cate_id);
        if (type.equals("1")) {
            bundle.putString("url", url);
            startActivity(WebAty.class, bundle);
        } else if (type.equals("2")) {
            if (is_seckill.equals("1")) {
                startActivity(SecondKillGoodDetailAty.class, toBundle);
            } else {
                startActivity(GoodDetailAty.class, toBundle);
            }

        } else if (type.equals("3")) {
            startActivity(GoodListAty.class, toBundle);
        }
    }


    /**
     * Grid cells of goods_index_list, showing a cover image and opening the bargain screen of that
     * entry's category.
     */
    private class GoodsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goods_index_list);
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
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_index_good_bargin_buy, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = goods_index_list.get(position);
            ImageLoader imageLoader = new ImageLoader(getActivity(), Bitmap.Config.RGB_565, R.drawable.ic_default);
            imageLoader.disPlay(holder.imgv_pic, map.get("cover"), null);
            // The listener is set on each bind, so a recycled cell opens the category of the entry
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cate_id", map.get("cate_id"));
                    startActivity(BarginBuyAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.index_imgv_pic)
            private ImageView imgv_pic;
        }
    }

    /**
     * Builds the location options: high accuracy with GPS, Baidu bd09ll coordinates, address
     * details so getCity has a value, and a one-second scan interval that repeats until
     * onReceiveLocation stops the client.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔，单位毫秒
        option.setIsNeedAddress(true);//需要地址信息
        option.setOpenGps(true);//使用gps
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//需要位置语义化结果
        option.setIsNeedLocationPoiList(true);//需要POI结果
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(true);
        mLocationClient.setLocOption(option);
    }
}
