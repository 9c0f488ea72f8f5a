/*
 * Pull-to-refresh container around a MyScrollview that allows a pull down only at the top and a
 * pull up only at the bottom of its content.
 */
package com.milatec.qcb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.zero.android.common.view.pulltorefresh.PullToRefreshBase;

/**
 * 以 MyScrollview 为内容的下拉刷新控件
 */
public class PullToRefreshMyScrollView extends PullToRefreshBase<MyScrollview> {

	public PullToRefreshMyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollview createRefreshableView(Context context, AttributeSet attrs) {
		return new MyScrollview(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		MyScrollview scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		// A 1500 px child in an 800 px view is ready for a pull up from scrollY 700 on; with no
		// child it always is.
		return child == null || scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
