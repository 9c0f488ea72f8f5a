/*
 * ScrollView that passes every change of its scroll position to one optional listener, after its
 * own handling.
 */
package com.milatec.qcb.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的 ScrollView
 */
public class MyScrollview extends ScrollView {
	private onScrollLisener lisener;

	public interface onScrollLisener {
		void onScroll(int x, int y, int oldx, int oldy);
	}

	public MyScrollview(Context context) {
		super(context);
	}

	public void setOnScrollLisener(onScrollLisener lisener) {
		this.lisener = lisener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set it behaves as a plain ScrollView.
		if (lisener != null) {
			lisener.onScroll(l, t, oldl, oldt);
		}
	}
}
