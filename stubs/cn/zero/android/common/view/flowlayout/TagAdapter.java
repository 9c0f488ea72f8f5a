// Stand-in for cn.zero common TagAdapter: written from this app's callers.
package cn.zero.android.common.view.flowlayout;

import android.view.View;

import java.util.List;

/** Gives one tag view per item for a FlowLayout. */
public abstract class TagAdapter<T> {
	protected final List<T> datas;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
