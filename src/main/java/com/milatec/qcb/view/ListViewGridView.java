/*
 * Lets a GridView sit inside a scrolling parent by measuring it at the full height of all its
 * rows.
 */
package com.milatec.qcb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动控件中的 GridView：按全部内容的高度测量
 */
public class ListViewGridView extends GridView {

	public ListViewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so AT_MOST with it
		// lets the grid take all the height it needs.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
