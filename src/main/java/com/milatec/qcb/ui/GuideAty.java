/*
 * First-run guide: three full-size images in a ViewPager, with an enter button that appears on the
 * last page and opens MainAty. initialized() builds the image list that MyPagerAdapter serves, so
 * it must run before the pager asks the adapter for pages. onCreate records that the guide has
 * been seen, which makes FirstPageAty skip it on later launches.
 */
package com.milatec.qcb.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.view.banner.BannerAdapter;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class GuideAty extends BaseAty {

	@ViewInject(R.id.guide_viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.guide_button_come_in)
	private Button btn_come_in;
	private List<ImageView> imgvs;
	private MyPagerAdapter pagerAdapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_guide;
	}

	@Override
	protected void initialized() {
		imgvs = new ArrayList<ImageView>();
		for (int i = 0; i < 3; i++) {
			ImageView imgv = new ImageView(this);
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			imgv.setScaleType(ImageView.ScaleType.FIT_XY);
			imgvs.add(imgv);
		}
		imgvs.get(0).setImageResource(R.drawable.iv_guide_1);
		imgvs.get(1).setImageResource(R.drawable.iv_guide_2);
		imgvs.get(2).setImageResource(R.drawable.iv_guide_3);
	}

	@Override
	protected void requestData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.hide();

		// Written as soon as the guide opens, so leaving it early still counts as seen.
		PreferencesUtils.putBoolean(this,"isFirst",false);
		
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		btn_come_in.setVisibility(View.INVISIBLE);
		btn_come_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(MainAty.class, null);
				GuideAty.this.finish();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.i("RRL", "" + position);
				// Index 2 is the last of the three pages; once shown, the button is never hidden
				// again, even if the user swipes back.
				if (position == 2) {
					btn_come_in.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private class MyPagerAdapter extends BannerAdapter {

		@Override
		public View getView(LayoutInflater layoutInflater, int position) {
			// Returns the prebuilt view for this position instead of inflating a new one.
			ImageView imgv = imgvs.get(position);
			return imgv;
		}

		@Override
		public int getCount() {
			return imgvs.size();
		}

	}
}
