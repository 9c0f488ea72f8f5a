// Stand-in for cn.zero common LinearListView: written from this app's callers.
package cn.zero.android.common.view.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A LinearLayout (vertical unless the layout says otherwise) holding one child per adapter item. */
public class LinearListView extends LinearLayout {
	private ListAdapter adapter;
	private OnItemClickListener listener;
	private boolean filling;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
			setOrientation(VERTICAL);
		}
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		fill();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	private void fill() {
		if (filling) return;
		filling = true;
		removeAllViews();
		final ListAdapter a = adapter;
		try {
			for (int i = 0; a != null && i < a.getCount(); i++) {
				final int position = i;
				View child = a.getView(i, null, this);
				// a row that handles its own clicks (a spec chip) keeps them
				if (!child.hasOnClickListeners()) child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) listener.onItemClick(LinearListView.this, v, position, a.getItemId(position));
					}
				});
				addView(child);
			}
		} finally {
			filling = false;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(LinearListView parent, View view, int position, long id);
	}
}
