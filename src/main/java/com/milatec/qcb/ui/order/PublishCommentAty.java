/*
 * Collects a rating, a text and photos (at most four per item) for each goods item of one order,
 * and sends them all in one commentGoods request. initialized copies the goods list from the
 * intent, gives each map an empty content and a level of 5, and makes a photo list for each
 * goods_id. The row listeners then write edits back into those maps. Picking a photo takes two
 * steps: the add tile stores the goods_id in _id, and onActivityResult adds the returned file to
 * that id's list. On submit, getGoods_id, getContent and getLevel each join the maps in list order
 * with commas, so the three strings line up item by item.
 */
package com.milatec.qcb.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;
import com.milatec.frame.view.AddImageGridView;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AppJsonHelp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishCommentAty extends BaseAty {

    @ViewInject(R.id.comment_listview)
    private ListView listView;

    private CommentAdapter adapter;
    /**
     * Goods maps from the order screen. Each one gains content and level keys, and their order
     * fixes the order of every joined field.
     */
    private List<Map<String, String>> list;
    private String order_id;
    private Goods goods;
    /**
     * goods_id of the row whose add tile was tapped last; it must be set before a photo comes
     * back.
     */
    private String _id;
    private ImageLoader imageLoader;

    /**
     * Photos per goods_id; initialized gives each item a list, which may stay empty. Two items
     * with the same goods_id share one list.
     */
    private Map<String, List<File>> files;// 照片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle("发表评价");
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_publish_comment;
    }

    @Override
    protected void initialized() {

        goods = new Goods();
        imageLoader=new ImageLoader(this);
        files = new HashMap<String, List<File>>();

        Bundle extras = getIntent().getExtras();
        list = (List<Map<String, String>>) extras.getSerializable("goodList");
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("content", "");
            // Each item starts at five stars, so a rating bar left untouched still sends 5.
            list.get(i).put("level", "5");
            files.put(list.get(i).get("goods_id"), new ArrayList<File>());
        }
        order_id = getIntent().getStringExtra("order_id");
    }

    @Override
    protected void requestData() {

    }

    @Override
    @OnClick(R.id.comment_btn)
    public void onClick(View v) {
        super.onClick(v);
        // Example with two items, the second rated four stars and the texts good and ok: ids go as
        // a,b, content as good,ok and level as 5,4.0. Ratings are stored as float text, while the
        // default stays 5.
        String goods_id = getGoods_id();
        String content = getContent();
        // With the separators removed, the string is empty only when every item's text is empty.
        // Submitting goes on if any item has text.
        if (StringUtils.isEmpty(content.replace(",", ""))) {
            showToast("有商品未评论，请先评论");
            return;
        }
        String level = getLevel();

        // The progress dialog stays up until a reply arrives.
        showProgressDialog();
        Log.i("RRL", "commentGoods id:" + application.getUserInfo().get("id") + ",goods_id:" + goods_id + ",content:" + content + ",level:" + level + ",order_id:" + order_id + ",flies:" + files.toString());
        goods.commentGoods(application.getUserInfo().get("id"), goods_id, content, level, order_id, files, PublishCommentAty.this);

    }

    @Override
    public void onError(Map<String, String> error) {
        super.onError(error);
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {

        // On success the server message is shown and the screen finishes. The order list reloads
        // page 1 when it resumes.
        if (requestUrl.contains("commentGoods")) {

            showToast(AppJsonHelp.getMessge(responseInfo));
            finish();
        }

        super.onComplete(requestUrl, responseInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PopupSelectImage results add a photo. The photo goes to the goods item whose
        // add tile was tapped last.
        if (resultCode == RESULT_OK && requestCode == PopupSelectImage.REQUEST_CODE) {
            if (data != null) {

                File file = (File) data.getSerializableExtra("file");
                files.get(_id).add(file);
                // Redraws so the row's grid and hint show the new photo.
                adapter.notifyDataSetChanged();
            }
        }
    }

    public class CommentAdapter extends BaseAdapter {

        private ViewHolder holder;

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Map<String, String> item = getItem(position);

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_comment, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
                // Bound once per row; they write into the item the row shows now.
                final ViewHolder row = holder;
                holder.editContent.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        row.item.put("content", s.toString());
                    }
                });

                holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The rating is stored as float text, such as 4.0 or 3.5.
                        row.item.put("level", "" + rating);
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This must come before the setText calls: setText fires afterTextChanged, which
            // writes into holder.item. Setting the item first sends the restored text back into
            // its own map.
            holder.item = item;
            holder.tvName.setText(item.get("goods_name"));
            holder.tvPrice.setText("¥ " + item.get("goods_price"));
            holder.tvNum.setText("x" + item.get("buy_number"));
            imageLoader.disPlay(holder.imgvLogo, item.get("goods_img"),null);
            // Restores this item's text, so a recycled row does not show another item's text.
            holder.editContent.setText(item.get("content"));
            // level holds either 5 from initialized or float text from the rating bar, and both
            // parse.
            float rating = Float.parseFloat(item.get("level"));
            holder.ratingBar.setRating(rating);

            // This local list hides the field of the same name and holds only this item's photos.
            List<File> list = files.get(item.get("goods_id"));

            // The hint shows only while the item has no photos.
            if (list.size() > 0)
                holder.tvHint.setVisibility(View.GONE);
            else
                holder.tvHint.setVisibility(View.VISIBLE);
            // The grid shows the same list object that onActivityResult adds to, capped at four
            // images.
            holder.gridView.getAdapter().display(list);
            holder.gridView.setMaxImageNum(4);
            holder.gridView.setOnLastClickLisener(new AddImageGridView.OnLastClickLisener() {

                @Override
                public void onLastClickLisener() {

                    // Records which item the next picked photo belongs to.
                    _id = item.get("goods_id");
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private Map<String, String> item;

            @ViewInject(R.id.good_tv_name)
            private TextView tvName;

            @ViewInject(R.id.good_tv_price)
            private TextView tvPrice;

            @ViewInject(R.id.addcomment_tv_hint)
            private TextView tvHint;

            @ViewInject(R.id.good_tv_num)
            private TextView tvNum;

            @ViewInject(R.id.addcomment_addimgv_gridview)
            private AddImageGridView gridView;

            @ViewInject(R.id.good_imgv_logo)
            private ImageView imgvLogo;

            @ViewInject(R.id.comment_edit_content)
            private EditText editContent;

            @ViewInject(R.id.comment_ratingbar)
            private RatingBar ratingBar;
        }
    }

    /**
     * Joins the goods ids in list order with commas; an empty list gives an empty string.
     */
    public String getGoods_id() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                sb.append(list.get(i).get("goods_id"));
            else
                sb.append("," + list.get(i).get("goods_id"));
        }
        return sb.toString();
    }

    /**
     * Joins each item's text in the same order as getGoods_id.
     */
    public String getContent() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            // A comma in the text goes as a full-width comma, so commas part only the items.
            String content = list.get(i).get("content").replace(",", "，");
            if (i == 0)
                sb.append(content);
            else
                sb.append("," + content);
        }
        return sb.toString();
    }

    /**
     * Joins the levels in the same order. Values mix the default 5 with float text such as 4.0.
     */
    public String getLevel() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0)
                sb.append(list.get(i).get("level"));
            else
                sb.append("," + list.get(i).get("level"));
        }
        return sb.toString();
    }

}
