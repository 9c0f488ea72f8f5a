/*
 * Shows a flash-sale product detail screen: an image gallery, spec chips, buyer comments, an
 * end-of-sale countdown and a one-item purchase. requestData calls goods.detail, and the "detail"
 * branch of onComplete fills the text views, the three adapters and the timer from the response
 * map. Later resumes repeat that request with the user id. The spec adapter's click handler and
 * onComplete share attr_values, selects, selectedPosition and goods_attr_id, so the chosen spec
 * survives a refresh. Buying needs a login, stock and an address picked through AddressAty.
 * flow.buy's "buy" response then opens ConfirmOrderAty with a single-item list.
 */
package com.milatec.qcb.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.view.FButton;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Config;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.share.QuickShare;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.cart.ConfirmOrderAty;
import com.milatec.qcb.ui.classify.ImageZoomAty;
import com.milatec.qcb.ui.logorreg.LoginAty;
import com.milatec.qcb.ui.mine.AddressAty;
import com.milatec.qcb.util.AssetUtils;
import com.milatec.qcb.utils.AppJsonHelp;
import com.milatec.qcb.utils.MyCountDownTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondKillGoodDetailAty extends BaseAty implements AdapterView.OnItemSelectedListener {

    public static final String EDTAIL_NOW_BUY = "100";

    @ViewInject(R.id.good_detail_fbtn)
    private FButton btn_buy;

    /**
     * Request helper for goods detail; its responses arrive in onComplete with a URL containing
     * "detail".
     */
    private Goods goods;
    /**
     * False until the first onResume ends, so only later resumes re-request detail, and onComplete
     * restores selectedPosition rather than index 0.
     */
    private boolean isOnResume;
    /**
     * Request helper for the purchase call; its response is handled by the "buy" branch of
     * onComplete.
     */
    private Flow flow;
    /**
     * Stays null until an address comes back from AddressAty; it is passed as-is in the order
     * bundle.
     */
    private HashMap<String, String> addressInfo;
    /**
     * Per-person limit minus goods_volume, recomputed on each detail response; zero selects the
     * first button label below.
     */
    private int can_buy_number;
    /**
     * Created on the first in-window detail response and reset on later ones instead of being
     * recreated; cancelled in onDestroy.
     */
    private MyCount count;
    /**
     * Raw "buy_number" string from the response; the literal "0" blocks the buy button before any
     * request.
     */
    private String seckill_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("商品详情");

        // Selection flags must exist before any detail response, because onComplete clears and
        // refills this list in place.
        selects = new ArrayList<>();

        // Alpha is on the 0–255 scale, so both overlay backgrounds become mostly transparent.
        tv_time.getBackground().setAlpha(67);
        tv_picNumber.getBackground().setAlpha(76);
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        gallery.setOnItemSelectedListener(this);
        // garllaryAdapter is only assigned in initialized(), so that method must have run before
        // this line or the gallery gets a null adapter.
        gallery.setAdapter(garllaryAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_second_kill_good_detail;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        flow = new Flow();
        adapter = new MyAdapter();
        garllaryAdapter = new GarllaryAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the first resume, since requestData already asked for detail; later resumes, such
        // as returning from login, refetch with the user id.
        if (isOnResume) {
            Log.i("RRL", isOnResume + "-----------------" + selectedPosition);
            goods.detail(application.getUserInfo().get("id"), goods_id, this);
        }
        isOnResume = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (count != null) count.cancel();
    }

    @Override
    protected void requestData() {
        showProgressContent();
        goods_id = getIntent().getStringExtra("goods_id");

        // The first request passes no user id.
        goods.detail(null, goods_id, this);
    }

    @Override
    @OnClick(value = {R.id.good_detail_linlay_address, R.id.good_detail_linlay_comment, R.id.good_detail_fbtn, R.id.good_detail_imgv_share})
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.good_detail_imgv_share:
                // The share popup runs with hasAnimiation turned off.
                hasAnimiation = false;
                QuickShare share = new QuickShare();
                share.setDialogMode();
                share.setText("超市随时购随时轻松订购，随购随到，购物小帮手。");
                share.setTitle("优选超市");
                share.setTitleUrl("http://www.shop.example/");
                share.setUrl("http://www.shop.example/");
                // Copies the launcher icon from assets to a file so the share dialog can use a
                // real file path.
                share.setImagePath(AssetUtils.getFileFromAssets("ic_launcher.png", "ShareLogo").getAbsolutePath());
                share.setSilent(true);
                share.show();
                break;
            case R.id.good_detail_linlay_comment:
                Bundle bundle1 = new Bundle();
                bundle1.putString("goods_id", goods_id);
                bundle1.putString("goods_attr_id", goods_attr_id);
                bundle1.putString("goods_type_s", goods_type_s);
                bundle1.putString("collect", collect);
                // Flags the comment screen as opened from a flash-sale item.
                bundle1.putString("isSecondKill", "1");
                startActivity(GoodCommentAty.class, bundle1);
                break;
            case R.id.good_detail_linlay_address:
                if (Config.isLogin()) {
                    Intent intent = new Intent(this, AddressAty.class);
                    // Request code 111 is matched in onActivityResult to read the chosen address.
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 111);
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
            case R.id.good_detail_fbtn:
                if (Config.isLogin()) {
                    // Compares strings, so only an exact "0" from the server counts as out of
                    // stock.
                    if ("0".equals(seckill_number)) {
                        showToast("库存不足");
                        return;
                    }
                    // The address view gets text only in onActivityResult, so a non-empty label
                    // means an address was picked in this screen.
                    if (tv_address.getText().toString().length() != 0) {
                        showProgressDialog();
                        // Always buys quantity "1" of the currently selected goods_attr_id.
                        flow.buy(goods_id, application.getUserInfo().get("id"), "1", goods_attr_id, "1", this);
                    } else {
                        showToast("请选择配送地址");
                    }
                } else {
                    startActivity(LoginAty.class, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // Two trailing spaces are appended, so the label stays non-empty and passes the check
            // in onClick.
            tv_address.setText(data.getStringExtra("address") + "  ");
            addressInfo = new HashMap<>();
            addressInfo.put("name", data.getStringExtra("name"));
            addressInfo.put("phone", data.getStringExtra("phone"));
            addressInfo.put("address", data.getStringExtra("address"));
            addressInfo.put("address_id", data.getStringExtra("address_id"));
        }
    }

    @Override
    public void onError(Map<String, String> error) {
        // Any failed request, detail or buy, shows the no-goods hint and closes both progress
        // indicators.
        tvHintNoGood.setVisibility(View.VISIBLE);
        removeProgressDialog();
        removeProgressContent();
    }

    /**
     * 计时器
     */
    private class MyCount extends MyCountDownTimer {

        private MyCount count;

        /**
         * Counts down from millisInFuture, with ticks every countDownInterval milliseconds.
         */
        private MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long haom = millisUntilFinished;

            // Splits the remaining milliseconds into days, hours, minutes and seconds by
            // subtracting each larger unit. For example, 3,723,000 ms gives 0 days, 1 hour, 2
            // minutes and 3 seconds.
            long days = haom / 1000 / 60 / 60 / 24;
            long hours = (haom - days * 24 * 60 * 60 * 1000) / 60 / 60 / 1000;
            long minutes = (haom - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / 60 / 1000;
            long seconds = (haom - days * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;

            String hour;
            String minuties;
            String second;
            // Pads single digits to two, so the example above reads "01:02:03"; days are computed
            // but left out of the label.
            if (("" + hours).length() == 1) {
                hour = "0" + hours;
            } else {
                hour = "" + hours;
            }
            if (("" + minutes).length() == 1) {
                minuties = "0" + minutes;
            } else {
                minuties = "" + minutes;
            }
            if (("" + seconds).length() == 1) {
                second = "0" + seconds;
            } else {
                second = "" + seconds;
            }

            tv_time.setText("距离结束倒计时" + hour + ":" + minuties + ":" + second);
        }

        @Override
        public void onFinish() {
            // When the timer ends, the label stays at zero instead of going blank.
            tv_time.setText("距离结束倒计时00:00:00");
        }

    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        super.onComplete(requestUrl, responseInfo);
        // Tests "detail" before "buy", so the branch is chosen by URL substring.
        if (requestUrl.contains("detail")) {
            Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));

            goods_gallery = JSONUtils.parseKeyAndValueToMapList(data.get("goods_gallery"));
            // The no-goods hint shows exactly when the gallery list is empty.
            tvHintNoGood.setVisibility(ListUtils.getSize(goods_gallery) == 0 ? View.VISIBLE : View.GONE);
            garllaryAdapter.notifyDataSetChanged();

            attr = JSONUtils.parseKeyAndValueToMapList(data.get("attr"));
            // Only the first attribute group's values become spec chips; with no groups,
            // attr_values is null and the chip count is 0.
            attr_values = attr.size() == 0 ? null : JSONUtils.parseKeyAndValueToMapList(attr.get(0).get("attr_values"));

            goods_attr_id = ListUtils.isEmpty(attr_values) ? null : attr_values.get(0).get("goods_attr_id");

            // Rebuilds one "isSelected" flag per spec value, all "0", before one of them is
            // marked.
            selects.clear();
            for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("isSelected", "0");
                selects.add(map);
            }

            if (attr.size() != 0) {
                // On a refresh, the spec the user last tapped stays selected instead of jumping
                // back to the first.
                if (isOnResume) {
                    selects.get(selectedPosition).put("isSelected", "1");
                } else {
                    selects.get(0).put("isSelected", "1");
                }
                // An incoming goods_attr_id extra preselects that spec. The loop keeps the last
                // matching index, and removing the extra makes it apply only once.
                if (getIntent().getStringExtra("goods_attr_id") != null) {
                    for (int i = 0; i < ListUtils.getSize(attr_values); i++) {
                        if (attr_values.get(i).get("goods_attr_id").equals(getIntent().getStringExtra("goods_attr_id"))) {
                            position = i;
                            intentPrice = attr_values.get(i).get("goods_attr_price");
                        }
                    }
                    Log.i("LL", "intent position:" + position);
                    // Clears the default first chip when the match is elsewhere, so only one flag
                    // is "1".
                    if (position != 0) {
                        selects.get(0).put("isSelected", "0");
                    }

                    selects.get(position).put("isSelected", "1");
                    selectedPosition = position;
                    getIntent().removeExtra("goods_attr_id");
                }
                // goods_attr_id and the shown price follow selectedPosition, which the block above
                // may have just moved.
                if (ListUtils.getSize(attr_values) != 0) {
                    if (getIntent().getStringExtra("goods_attr_id") == null) {
                        goods_attr_id = attr_values.get(selectedPosition).get("goods_attr_id");
                        tv_now_price.setText(attr_values.get(selectedPosition).get("goods_attr_price"));
                    } else {
                        Log.i("LL", "intent goods_attr_id:" + getIntent().getStringExtra("goods_attr_id") + ",intentPrice" + intentPrice);
                        goods_attr_id = getIntent().getStringExtra("goods_attr_id");
                        tv_now_price.setText(intentPrice);
                    }
                }
            }
            comment_list = JSONUtils.parseKeyAndValueToMapList(data.get("comment_list"));
            adapter.notifyDataSetChanged();
            // Setting the adapter again makes the LinearListView rebuild its rows from the new
            // comment_list.
            listView.setAdapter(adapter);
            // A fresh StandardAdapter each time redraws the spec chips from the refilled selects.
            llv_standard.setAdapter(new StandardAdapter());

            goods_type_s = data.get("goods_type_s");
            collect = data.get("collect");
            goods_cover = data.get("goods_cover");
            seckill_number = data.get("buy_number");
            tv_hint.setText("每人限购" + seckill_number + "件，秒杀成功不能撤销和退货");

            int buy_number = Integer.valueOf(data.get("goods_volume"));
            // For example, a limit of 5 with goods_volume 5 gives 0, and the button shows the
            // first label.
            can_buy_number = Integer.valueOf(seckill_number) - buy_number;

            // Both sale dates are parsed with this pattern in the device's default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date now_time = null, start_time = null, end_time = null;

            try {
                now_time = new Date();
                start_time = df.parse(data.get("seckill_start_date"));
                end_time = df.parse(data.get("seckill_end_date"));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Outside the sale window the label is pinned at zero and no timer starts. Inside it,
            // the countdown runs to the end time: ending 12:00:00 and now 11:58:30 gives 90,000
            // ms, shown as "00:01:30".
            if (now_time.before(start_time) || now_time.after(end_time)) {
                tv_time.setText("距离结束倒计时00:00:00");
            } else {
                long time = Math.abs(end_time.getTime() - now_time.getTime());

                if (count == null) {
                    count = new MyCount(time, 1000);
                    count.start();
                } else {
                    // Reuses the running timer with the new remaining time, so repeated refreshes
                    // don't stack timers.
                    count.setmMillisAndmCountdownInterval(time, 1000);
                }
            }

            tv_good_name.setText(data.get("goods_name"));
            // Runs after the spec block, so the seckill price replaces any spec price set above
            // for each detail response.
            tv_now_price.setText(data.get("seckill_price"));
            tv_old_price.setText(data.get("market_price"));

            tv_comment.setText("（" +  data.get("comment_num") + "条评价）");

            // Shows the no-content hint when the description is empty; the WebView is loaded
            // either way.
            if (data.get("goods_desc").equals("")) {
                tv_no_content_url.setVisibility(View.VISIBLE);
            } else {
                tv_no_content_url.setVisibility(View.GONE);
            }
            showWeb(data.get("goods_desc"));

            if (String.valueOf(can_buy_number).equals("0")) {
                btn_buy.setText("立即购买");
            } else {
                btn_buy.setText("立即抢购");
            }
        } else if (requestUrl.contains("buy")) {
            // The server's cart_id becomes the item id in the single-row goods list handed to
            // order confirmation.
            String cart_id = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo)).get("cart_id");
            ArrayList<Map<String, String>> goodInfo = new ArrayList<>();

            Map<String, String> map = new HashMap<>();
            map.put("goods_name", tv_good_name.getText().toString());
            // The price is read back from the on-screen label, so it is whatever onComplete or a
            // spec tap wrote last.
            map.put("goods_price", tv_now_price.getText().toString());
            map.put("cart_number", "1");
            map.put("goods_cover", goods_cover);
            map.put("id", cart_id);
            goodInfo.add(map);

            Bundle bundle = new Bundle();
            bundle.putSerializable("goods", goodInfo);
            // The total is the label parsed as a float times quantity 1; coupons are turned off
            // for flash-sale orders.
            bundle.putFloat("allPrice", Float.valueOf(tv_now_price.getText().toString()));
            bundle.putBoolean("isCanCoupon", false);
            bundle.putSerializable("addressInfo", addressInfo);
            startActivity(ConfirmOrderAty.class, bundle);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Shows a one-based position over the gallery size; for example, the first of 3 images
        // reads "1/3".
        tv_picNumber.setText((position + 1) + "/" + ListUtils.getSize(goods_gallery));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Values of the first attribute group from the latest detail response; the spec chips and
     * their click handler index into it.
     */
    private List<Map<String, String>> attr_values;
    /**
     * Parallel to attr_values: entry i holds "isSelected" as "0" or "1" for chip i, and at most
     * one is "1".
     */
    private List<Map<String, String>> selects;
    /**
     * Index of the chosen spec, set by a chip tap or an intent match and kept across refreshes.
     */
    private int selectedPosition = 0;
    /**
     * Last index matched from the goods_attr_id extra; it keeps its old value when nothing
     * matches.
     */
    private int position = 0;
    /**
     * Price of the spec matched from the intent extra, kept next to position.
     */
    private String intentPrice = "";

    /**
     * 适配器
     */
    private class StandardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts attr_values but reads selects, which relies on onComplete keeping both lists
            // the same length.
            return ListUtils.getSize(attr_values);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return selects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_standard, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Unselected chips get green text on the unchecked shape; the selected chip gets white
            // text on the checked shape.
            if (selects.get(position).get("isSelected").equals("0")) {
                holder.tv_num.setTextColor(Color.parseColor("#8FC31F"));
                holder.tv_num.setBackgroundResource(R.drawable.shape_standard_unchecked);
            } else {
                holder.tv_num.setTextColor(Color.parseColor("#FFFFFF"));
                holder.tv_num.setBackgroundResource(R.drawable.shape_standard_checked);
            }

            final Map<String, String> map = attr_values.get(position);

            holder.tv_num.setText(map.get("goods_attr_value"));
            holder.tv_num.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clears every flag before marking the tapped chip, keeping a single
                    // selection; notifyDataSetChanged then redraws all chips.
                    for (int i = 0; i < selects.size(); i++) {
                        selects.get(i).put("isSelected", "0");
                    }

                    selectedPosition = position;

                    selects.get(position).put("isSelected", "1");

                    notifyDataSetChanged();

                    // A tap changes both the shown price and the goods_attr_id sent by the buy
                    // request.
                    tv_now_price.setText(map.get("goods_attr_price"));
                    goods_attr_id = map.get("goods_attr_id");

                }
            });

            return convertView;
        }

        /**
         * 布局控件
         */
        private class ViewHolder {

            @ViewInject(R.id.standard_tv_number)
            private TextView tv_num;
        }

    }

    /**
     * 显示网页内容
     *
     * @param url
     */
    private void showWeb(String url) {
        // Loads the string as HTML content, not as an address.
        webView.loadDataWithBaseURL("", url, "text/html", "utf-8", null);
    }

    /**
     * 滑动屏幕
     */
    @ViewInject(R.id.good_detail_scrllview_up)
    private ScrollView scrollViewUp;
    @ViewInject(R.id.good_detail_scrllview_down)
    private ScrollView scrollViewDown;

    @ViewInject(R.id.second_kill_good_detail_tv_no)
    private TextView tv_no_content_url;

    /**
     * 布局
     */
    @ViewInject(R.id.good_detail_gallery)
    private Gallery gallery;

    private GarllaryAdapter garllaryAdapter;

    @ViewInject(R.id.good_detail_tv_hint)
    private TextView tv_hint;
    @ViewInject(R.id.good_detail_tv_good_name)
    private TextView tv_good_name;
    @ViewInject(R.id.good_detail_tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.good_detail_tv_time)
    private TextView tv_time;
    @ViewInject(R.id.good_detail_tv_number)
    private TextView tv_picNumber;
    @ViewInject(R.id.good_detail_tv_now_price)
    private TextView tv_now_price;
    @ViewInject(R.id.good_detail_tv_old_price)
    private TextView tv_old_price;
    @ViewInject(R.id.good_detail_tv_address_name)
    private TextView tv_address;
    @ViewInject(R.id.good_detail_tv_comment)
    private TextView tv_comment;
    @ViewInject(R.id.good_detail_tv_broadcast)
    private TextView tv_broadcast;
    @ViewInject(R.id.good_detail_webview)
    private WebView webView;
    @ViewInject(R.id.good_detail_hint_no_good)
    private TextView tvHintNoGood;

    @ViewInject(R.id.good_detail_llv_standard)
    private LinearListView llv_standard;

    private List<Map<String, String>> goods_gallery;

    private String goods_id, goods_attr_id, goods_type_s, collect, goods_cover;

    /**
     * 评价列表
     */

    @ViewInject(R.id.good_detail_llv)
    private LinearListView listView;

    private MyAdapter adapter;
    private List<Map<String, String>> comment_list;

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count comes from comment_list, which is replaced on every detail response.
            return ListUtils.getSize(comment_list);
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
                convertView = getLayoutInflater().inflate(R.layout.listitem_good_detail, parent, false);
                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = comment_list.get(position);

            // Each row binding builds its own ImageLoader for the avatar and comment pictures.
            ImageLoader imageLoader = new ImageLoader(SecondKillGoodDetailAty.this);
            imageLoader.disPlay(holder.imgv_head, map.get("head"), null);
            holder.tv_name.setText(map.get("m_nickname"));
            holder.tv_time.setText(map.get("create_time"));

            int level = Integer.valueOf(map.get("level"));
            Log.i("RRL", "秒杀详情里面评星：" + level);
            // Levels 0–5 each map to one heart drawable; any other value sets no image.
            switch (level) {
                case 0:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_zero);
                    break;
                case 1:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_one);
                    break;
                case 2:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_two);
                    break;
                case 3:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_three);
                    break;
                case 4:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_four);
                    break;
                case 5:
                    holder.imgv_heart.setImageResource(R.drawable.ic_heart_five);
                    break;
            }
            holder.tv_comment.setText(map.get("content"));

            List<ImageView> imgs = new ArrayList<>();
            imgs.add(holder.imgv_1);
            imgs.add(holder.imgv_2);
            imgs.add(holder.imgv_3);
            imgs.add(holder.imgv_4);

            final List<Map<String, String>> comment_img = JSONUtils.parseKeyAndValueToMapList(map.get("comment_img"));
            // Hides the picture strip when a comment has no images; otherwise it loads at most the
            // first four.
            if (ListUtils.isEmpty(comment_img)) {
                holder.linlay_imags.setVisibility(View.GONE);
            } else {
                holder.linlay_imags.setVisibility(View.VISIBLE);
                for (int i = 0; i < (ListUtils.getSize(comment_img) > 4 ? 4 : ListUtils.getSize(comment_img)); i++) {
                    imageLoader.disPlay(imgs.get(i), comment_img.get(i).get("abs_url"));
                }
            }
            ImageView[] imageViews = new ImageView[]{holder.imgv_1, holder.imgv_2, holder.imgv_3, holder.imgv_4};
            for (int i = 0; i < imageViews.length; i++) {
                final int finalI = i;
                // All four image views get a tap handler, but each does nothing past the comment's
                // image count; with 2 images, tapping the third does nothing.
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (finalI >= ListUtils.getSize(comment_img)) return;
                        Bundle bundle = new Bundle();
                        // Opens the zoom screen with that image's absolute URL.
                        bundle.putString("image_url", comment_img.get(finalI).get("abs_url"));
                        startActivity(ImageZoomAty.class, bundle);

                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.listitem_comment_imgv_headPic)
            private ImageView imgv_head;
            @ViewInject(R.id.listitem_comment_imgv_heart)
            private ImageView imgv_heart;
            @ViewInject(R.id.listitem_comment_imgv_1)
            private ImageView imgv_1;
            @ViewInject(R.id.listitem_comment_imgv_2)
            private ImageView imgv_2;
            @ViewInject(R.id.listitem_comment_imgv_3)
            private ImageView imgv_3;
            @ViewInject(R.id.listitem_comment_tv_name)
            private TextView tv_name;
            @ViewInject(R.id.listitem_comment_imgv_4)
            private ImageView imgv_4;
            @ViewInject(R.id.listitem_comment_tv_time)
            private TextView tv_time;
            @ViewInject(R.id.listitem_comment_imgv_heart)
            private TextView tv_heart;
            @ViewInject(R.id.listitem_comment_tv_comment)
            private TextView tv_comment;
            @ViewInject(R.id.good_detail_linlay_imags)
            private LinearLayout linlay_imags;
        }
    }

    /**
     * 布局Gallery
     */
    private class GarllaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Gallery size follows goods_gallery, which is reset on every detail response and then
            // notified.
            return ListUtils.getSize(goods_gallery);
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
            GrallaryViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new GrallaryViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.listitem_good_datail_head, parent, false);
                convertView.setTag(viewHolder);
                ViewUtils.inject(viewHolder, convertView);
            } else {
                viewHolder = (GrallaryViewHolder) convertView.getTag();
            }
            ImageLoader imageLoader = new ImageLoader(SecondKillGoodDetailAty.this);
            // Each page loads the "abs_url" of its gallery entry.
            imageLoader.disPlay(viewHolder.imgv_pic, goods_gallery.get(position).get("abs_url"), null);
            return convertView;
        }

        private class GrallaryViewHolder {
            @ViewInject(R.id.good_detail_imgv_pic)
            private ImageView imgv_pic;
        }

    }

    /**
     * All attribute groups from the latest detail response; only the first group's values feed the
     * spec chips.
     */
    private List<Map<String, String>> attr;

}
