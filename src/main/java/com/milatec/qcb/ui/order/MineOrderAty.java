/*
 * Hosts four order-list pages in a ViewPager, one OrderListFgt per tab, with a line under the tab
 * row that slides to the selected tab. initialized() builds the fragment list and reads the
 * starting tab from the intent, and onCreate then needs both to attach the adapter and jump to
 * that tab. Tab clicks only change the pager's page, and the page-change listener moves the
 * indicator and calls the chosen fragment's onResume. The adapter writes back into the shared
 * fragment list whatever instance the fragment manager hands out, so the listener reaches the
 * fragment that is on screen.
 */
package com.milatec.qcb.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.zero.android.common.util.ListUtils;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.milatec.frame.config.Settings;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.qcb.ui.BaseAty;
import com.milatec.qcb.ui.R;
import com.milatec.qcb.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的订单
 */
public class MineOrderAty extends BaseAty {
    @ViewInject(R.id.view_line)
    private View viewLine;
    @ViewInject(R.id.order_viewpager)
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private MyPagerAdapter pagerAdapter;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("我的订单");
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator moves a quarter of the display width per tab, one quarter for each
                // of the four tabs; selecting page 2 moves it to half the width.
                AnimationUtils.startTranslate(viewLine, Settings.displayWidth / 4 * position);
                // Calls onResume directly on each selection, in addition to the calls the
                // lifecycle makes itself.
                fragments.get(position).onResume();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // type was read from the intent in initialized and picks the first page shown; 0 keeps the
        // first tab.
        viewPager.setCurrentItem(type);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_mine_order;
    }

    @Override
    protected void initialized() {
        fragments = new ArrayList<BaseFragment>();
        // Page order matters: page 0 holds the fragment built with 4 and pages 1 to 3 hold those
        // built with 1 to 3, matching the page indices used in onClick.
        fragments.add(new OrderListFgt(4));
        fragments.add(new OrderListFgt(1));
        fragments.add(new OrderListFgt(2));
        fragments.add(new OrderListFgt(3));
        // The starting intent must carry an extras bundle; when the "type" key is absent the first
        // tab is used.
        type = getIntent().getExtras().getInt("type", 0);
    }

    @Override
    protected void requestData() {

    }

    @OnClick({R.id.order_tv_all, R.id.order_tv_dfk, R.id.order_tv_dsh, R.id.order_tv_dpj})
    public void onClick(View view) {
        super.onClick(view);
        // Each tab id maps to a fixed page index; the page-change listener then moves the
        // indicator when the page actually changes.
        switch (view.getId()) {
            case R.id.order_tv_all:
                viewPager.setCurrentItem(0);
                break;
            case R.id.order_tv_dfk:
                viewPager.setCurrentItem(1);
                break;
            case R.id.order_tv_dsh:
                viewPager.setCurrentItem(2);
                break;
            case R.id.order_tv_dpj:
                viewPager.setCurrentItem(3);
                break;
        }
    }


    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance; the fragment manager only asks for it when it holds
            // no saved fragment for this position.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows restored pages; onPageSelected resumes these.
            fragments.set(position, (BaseFragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(fragments);
        }

    }
}
