// Stand-in for cn.zero common FlowLayout: only its type is used here (TagAdapter's parent); nothing creates one.
package cn.zero.android.common.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
