/*
 * Shows the comments on one goods item in five tabs, each a GoodCommentFgt built from goods_id and
 * its tab index and placed in a ViewPager by a FragmentPagerAdapter. The radio buttons and the
 * pager follow each other: checking a button moves to its page and slides the indicator line, and
 * selecting a page checks the RadioGroup child at the same index. The tab labels with their
 * counts, and the collect value, come from EventBus events posted under GoodCommentFgt's simple
 * class name. The activity registers on the bus in onCreate and unregisters in onDestroy.
 */
package com.milatec.qcb.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.milatec.frame.config.Settings;
import com.milatec.qcb.entity.EventBean;
import com.milatec.qcb.http.Flow;
import com.milatec.qcb.http.Goods;
import com.milatec.qcb.http.Member;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AnimationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 商品评价
 *
 */
public class GoodCommentAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    @ViewInject(R.id.good_comment_rdiogroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.good_comment_vp)
    private ViewPager vp;
    @ViewInject(R.id.good_comment_line)
    private View line;
    @ViewInject(R.id.good_comment_rdobtn_1)
    private RadioButton rdobtn1;
    @ViewInject(R.id.good_comment_rdobtn_2)
    private RadioButton rdobtn2;
    @ViewInject(R.id.good_comment_rdobtn_3)
    private RadioButton rdobtn3;
    @ViewInject(R.id.good_comment_rdobtn_4)
    private RadioButton rdobtn4;
    @ViewInject(R.id.good_comment_rdobtn_5)
    private RadioButton rdobtn5;
    @ViewInject(R.id.good_detail_imgv_collection)
    private ImageView imgv_collection;

    private List<GoodCommentFgt> list;
    private MyAdapter adapter;
    private GoodCommentFgt goodCommentFgt;
    private String goods_id;
    private Member member;//用户相关请求
    private Flow flow;
    private Goods goods;
    private String goods_attr_id;//商品属性id
    private String goods_type_s;//商品属性名称
    private boolean isColloction = true;
    private String collect;
    private String isSecondKill;//是否是秒杀物品

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_good_comment;
    }

    @Override
    protected void initialized() {
        member = new Member();
        flow = new Flow();
        goods = new Goods();
        adapter = new MyAdapter(getSupportFragmentManager());
    }

    @Override
    protected void requestData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("商品评价");
        radioGroup.setOnCheckedChangeListener(this);
        vp.addOnPageChangeListener(this);
        // Only the first button is given a fixed width of one fifth of the screen, and
        // onCheckedChanged multiplies that width by the tab index to place the indicator; for
        // example, a 1080 px wide display gives 216 px, so the third tab slides the line to 432.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Settings.displayWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        rdobtn1.setLayoutParams(params);
        list = new ArrayList<GoodCommentFgt>();
        // 注册事件
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        goods_id = intent.getStringExtra("goods_id");
        goods_attr_id = intent.getStringExtra("goods_attr_id");
        goods_type_s = intent.getStringExtra("goods_type_s");
        // Fragment index i matches both the pager page and the order of the radio buttons, which
        // onPageSelected and onCheckedChanged depend on.
        for (int i = 0; i < 5; i++) {
            goodCommentFgt = new GoodCommentFgt(goods_id, i);
            list.add(goodCommentFgt);
        }
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
    }

    @Override
    public void onComplete(final String requestUrl, ResponseInfo<String> responseInfo) {
        super.onComplete(requestUrl, responseInfo);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int x = 0;
        int position = 0;
        // An unmatched id keeps x and position at 0, which selects the first tab and returns the
        // line to the start.
        switch (checkedId) {
            case R.id.good_comment_rdobtn_1:
                x = 0;
                position = 0;
                break;
            case R.id.good_comment_rdobtn_2:
                x = rdobtn1.getWidth();
                position = 1;
                break;
            case R.id.good_comment_rdobtn_3:
                x = rdobtn1.getWidth() * 2;
                position = 2;
                break;
            case R.id.good_comment_rdobtn_4:
                x = rdobtn1.getWidth() * 3;
                position = 3;
                break;
            case R.id.good_comment_rdobtn_5:
                x = rdobtn1.getWidth() * 4;
                position = 4;
                break;
            default:
                break;
        }
        // This makes the pager call onPageSelected, which checks the same button again; a button
        // that is already checked does not fire this listener a second time, so the two callbacks
        // don't loop.
        vp.setCurrentItem(position);
        AnimationUtils.startTranslate(line, x);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * This assumes the RadioGroup's children are exactly the five buttons in page order, so child
     * index equals page index.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // EventBus事件处理
    public void onEventMainThread(EventBean bean) {
        // Events from any other poster are ignored, and the map keys give the count for each tab.
        if (bean.getPostName().equals(GoodCommentFgt.class.getSimpleName())) {

            Map<String, String> map = bean.getMap();

            rdobtn1.setText("全部评级\n" + map.get("comment_num"));
            rdobtn2.setText("好评\n" + map.get("comment_good"));
            rdobtn3.setText("中评\n" + map.get("comment_level_c"));
            rdobtn4.setText("差评\n" + map.get("comment_level_low"));
            rdobtn5.setText("有图\n" + map.get("comment_img"));
            collect = map.get("collect");
        }
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		// This matches the register call in onCreate, so the bus no longer keeps a reference to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The fragments are created up front in onCreate, so getItem only looks them up by position,
	 * and the page count follows the list size of five.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

    }
}
