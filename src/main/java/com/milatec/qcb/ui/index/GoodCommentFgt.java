/*
 * Shows the reviews of one goods item in a pull-to-refresh list, filtered by a single review type
 * and loaded a page at a time. The id and type arrive through the fragment arguments. requestData
 * and both pull gestures call Goods.commentList with the id, the level string from getlevel and
 * page p, passing this fragment as the callback. onComplete replaces comment_list for page 1 and
 * appends later pages, then notifies MyAdapter, which binds each map to a ViewHolder row. onError
 * and onException undo the page increment so that a failed pull-up can be retried for the same
 * page.
 */
package com.milatec.qcb.ui.index;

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
import cn.zero.android.common.view.RoundedImageView;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;
import cn.zero.android.common.view.pulltorefresh.PullToRefreshListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.entity.EventBean;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.ui.classify.ImageZoomAty;
import com.milatec.qcb.utils.AppJsonHelp;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : 商品详情中的评论Fragment
 */
public class GoodCommentFgt extends BaseFragment implements PullToRefreshBase.OnRefreshListener2 {

    private String goods_id;
    private int type;
    /**
     * Page number sent to the server, starting at 1. A pull-down resets it to 1, a pull-up
     * increments it before the request, and a failed request steps it back, never below 1.
     */
    private int p = 1;
    private boolean isColloction = true;
    private Goods goods;
    /**
     * Comment rows as string maps. Page 1 swaps in a new list object, so the adapter reads this
     * field on every call rather than holding its own reference.
     */
    private List<Map<String, String>> comment_list = new ArrayList<Map<String, String>>();
    @ViewInject(R.id.good_comment_ptlv)
    private PullToRefreshListView ptlv;
    @ViewInject(R.id.good_comment_imgv_empty)
    private ImageView empty;


    private MyAdapter adapter;

    /**
     * The system uses this no-argument constructor when it recreates the fragment, so goods_id and
     * type then come only from the arguments.
     */
    public GoodCommentFgt() {
    }

    /**
     * Stores the id and type both in fields and in the arguments Bundle, which is what
     * onActivityCreated reads back.
     */
    public GoodCommentFgt(String goods_id, int type) {
        this.goods_id = goods_id;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("goods_id", goods_id);
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reading the arguments here, rather than trusting the constructor's fields, keeps the
        // values after the fragment has been recreated through the empty constructor.
        goods_id = getArguments().getString("goods_id");
        type = getArguments().getInt("type");
        super.onActivityCreated(savedInstanceState);
        // The adapter must already have been built in initialized(). The list shows the empty
        // image whenever the adapter's count is 0.
        ptlv.setAdapter(adapter);
        ptlv.setOnRefreshListener(this);
        ptlv.getRefreshableView().setEmptyView(empty);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fgt_good_comment;
    }

    @Override
    protected void initialized() {
        goods = new Goods();
        adapter = new MyAdapter();

    }

    @Override
    protected void requestData() {
        showProgressContent();
        // The page goes out as a string, so p = 1 is sent as "1".
        goods.commentList(goods_id, getlevel(type), p + "", GoodCommentFgt.this);

    }

    //type:可以选的评价类型，0-全部,1-好评,2-中等,3-差评,4-有图
    //level:评论星级 1-5星,如果显示全部为空，显示有图为 6
    public String getlevel(int type) {
        // Any type outside 0 to 4 matches no case and keeps the empty level, the same as type 0.
        // For example, type 3 gives "1".
        String level = "";
        switch (type) {
            case 0:
                level = "";
                break;
            case 1:
                level = "5";
                break;
            case 2:
                level = "2";
                break;
            case 3:
                level = "1";
                break;
            case 4:
                level = "6";
                break;
        }
        return level;
    }

    @Override
    public void onError(Map<String, String> error) {
        ptlv.onRefreshComplete();
        removeProgressDialog();
        removeProgressContent();
        // A failed pull-up had already advanced p, so stepping back lets the next pull-up ask for
        // the same page. Page 1 stays 1.
        if (p > 1) p--;
    }

    @Override
    public void onException(Exception exception, String msg) {
        super.onException(exception, msg);
        ptlv.onRefreshComplete();
        if (p > 1) p--;
    }

    @Override
    public void onComplete(String requestUrl, ResponseInfo<String> responseInfo) {
        super.onComplete(requestUrl, responseInfo);
        ptlv.onRefreshComplete();
        // The response's data part is parsed into a flat map whose values are still JSON strings;
        // comment_list is parsed again below.
        Map<String, String> data = JSONUtils.parseKeyAndValueToMap(AppJsonHelp.getData(responseInfo));
        // Publishes the whole parsed data map on the default EventBus, tagged with the simple
        // class name "GoodCommentFgt" so that subscribers can tell which screen sent it.
        EventBus.getDefault().post(new EventBean(data, getClass().getSimpleName()));

        // Page 1, from the first load or a pull-down, replaces the list and any later page is
        // appended. For example, 10 rows plus a second page of 10 gives 20.
        if (p == 1) {
            comment_list = JSONUtils.parseKeyAndValueToMapList(data.get("comment_list"));
        } else {
            comment_list.addAll(JSONUtils.parseKeyAndValueToMapList(data.get("comment_list")));
        }
        // Notifying the adapter after each response makes the list read the new size and keeps
        // its scroll position.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting to 1 makes onComplete replace the list instead of appending to it.
        p = 1;
        goods.commentList(goods_id, getlevel(type), p + "", GoodCommentFgt.this);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        p++;
        goods.commentList(goods_id, getlevel(type), p + "", GoodCommentFgt.this);

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so a list swapped in for page 1 is picked up after the
            // notify.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused. The holder kept as the view's tag is fetched
            // for recycled views, so the values set below overwrite whatever the row showed
            // before.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_good_detail, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> info = comment_list.get(position);
            ImageLoader imageloader = new ImageLoader(getContext());
            Log.i("RRL", "评价中的头像：" + info.get("head"));
            imageloader.disPlay(holder.imgv_head, info.get("head"));
            holder.tv_name.setText(info.get("m_nickname"));
            holder.tv_time.setText(info.get("create_time"));
            // Levels 1 to 5 each pick a heart image. Any other number matches no case and leaves
            // the image as it was.
            int level = Integer.valueOf(info.get("level"));
            switch (level) {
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
            holder.tv_comment.setText(info.get("content"));
            // The comment's images arrive as a JSON string nested inside the row map and are
            // parsed again on each bind.
            final List<Map<String, String>> comment_img = JSONUtils.parseKeyAndValueToMapList(info.get("comment_img"));
            List<ImageView> imgs = new ArrayList<ImageView>();
            imgs.add(holder.imgv_1);
            imgs.add(holder.imgv_2);
            imgs.add(holder.imgv_3);
            imgs.add(holder.imgv_4);
            if (ListUtils.isEmpty(comment_img)) {
                holder.linlay_imags.setVisibility(View.GONE);

            } else {
                holder.linlay_imags.setVisibility(View.VISIBLE);
                //评价的图片list长度大于4时，只显示前4张图
                for (int i = 0; i < (ListUtils.getSize(comment_img) > 4 ? 4 : ListUtils.getSize(comment_img)); i++) {
                    imageloader.disPlay(imgs.get(i), comment_img.get(i).get("abs_url"));
                }
                // Slots without an image become INVISIBLE rather than GONE, so they keep their
                // space. For example, 2 images show slots 1 and 2 and hide slots 3 and 4.
                for (int i = 0; i < imgs.size(); i++) {
                    imgs.get(i).setVisibility(i < ListUtils.getSize(comment_img) ? View.VISIBLE : View.INVISIBLE);
                }

            }
            final List<ImageView> images = new ArrayList<ImageView>();
            images.add(holder.imgv_1);
            images.add(holder.imgv_2);
            images.add(holder.imgv_3);
            images.add(holder.imgv_4);
            // Listeners are set on all four slots at every bind, replacing those left on a
            // recycled row. Each listener captures this row's comment_img and its own slot index.
            for (int i = 0; i < images.size(); i++) {
                final int finalI = i;

                images.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // slots beyond the comment's images have nothing to zoom
                        if (finalI >= ListUtils.getSize(comment_img)) {
                            return;
                        }

                        Bundle bundle = new Bundle();
                        // Passes the tapped image's abs_url to ImageZoomAty under the key
                        // "image_url".
                        bundle.putString("image_url", comment_img.get(finalI).get("abs_url"));
                        startActivity(ImageZoomAty.class, bundle);
                    }
                });

            }

            return convertView;
        }
    }

    private class ViewHolder {

        @ViewInject(R.id.listitem_comment_imgv_headPic)
        private RoundedImageView imgv_head;
        @ViewInject(R.id.listitem_comment_tv_name)
        private TextView tv_name;
        @ViewInject(R.id.listitem_comment_tv_time)
        private TextView tv_time;
        @ViewInject(R.id.listitem_comment_tv_comment)
        private TextView tv_comment;
        @ViewInject(R.id.listitem_comment_imgv_heart)
        private ImageView imgv_heart;
        @ViewInject(R.id.listitem_comment_imgv_1)
        private ImageView imgv_1;
        @ViewInject(R.id.listitem_comment_imgv_2)
        private ImageView imgv_2;
        @ViewInject(R.id.listitem_comment_imgv_3)
        private ImageView imgv_3;
        @ViewInject(R.id.listitem_comment_imgv_4)
        private ImageView imgv_4;
        @ViewInject(R.id.good_detail_linlay_imags)
        private LinearLayout linlay_imags;
        @ViewInject(R.id.good_detail_linlay_imags)
        private LinearLayout linlay_images;
    }
}
