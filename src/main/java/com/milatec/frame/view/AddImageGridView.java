/*
 * Four-column grid of image-file thumbnails, followed by a '+' cell while fewer than maxImageNum
 * files are shown. Tapping '+' calls the optional listener and starts PopupSelectImage from the
 * hosting activity with its REQUEST_CODE. The view does not read that result; the activity passes
 * the updated list to getAdapter().display.
 */
package com.milatec.frame.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milatec.frame.image.ImageLoader;
import com.milatec.frame.ui.PopupSelectImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片缩略图网格，未满maxImageNum时最后一格为添加按钮
 */
public class AddImageGridView extends GridView {
	private final ImageAdapter adapter = new ImageAdapter();
	private final ImageLoader imageLoader;
	/**
	 * Default is 4, matching the column count, so the cells fit in one row.
	 */
	private int maxImageNum = 4;
	private OnLastClickLisener lisener;

	public interface OnLastClickLisener {
		void onLastClickLisener();
	}

	public AddImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = new ImageLoader(context);
		setNumColumns(4);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on image cells are ignored; only the trailing '+' cell reacts.
				if (position < adapter.files.size())
					return;
				if (lisener != null)
					lisener.onLastClickLisener();
				Context c = getContext();
				// Unwraps ContextWrapper layers until an Activity is found, because the view's
				// context may be a wrapper around it.
				while (!(c instanceof Activity) && c instanceof ContextWrapper)
					c = ((ContextWrapper) c).getBaseContext();
				((Activity) c).startActivityForResult(new Intent(c, PopupSelectImage.class), PopupSelectImage.REQUEST_CODE);
			}
		});
	}

	@Override
	public ImageAdapter getAdapter() {
		return adapter;
	}

	public void setMaxImageNum(int max) {
		maxImageNum = max;
		adapter.notifyDataSetChanged();
	}

	public void setOnLastClickLisener(OnLastClickLisener lisener) {
		this.lisener = lisener;
	}

	/**
	 * AT_MOST with Integer.MAX_VALUE >> 2 (536,870,911, the largest size a MeasureSpec can carry)
	 * lets the grid measure every row instead of limiting its height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 放在ListView里时显示全部行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public class ImageAdapter extends BaseAdapter {
		private List<File> files = new ArrayList<>();

		public void display(List<File> list) {
			// Stores the caller's list itself, so changes made to it later appear after the next
			// notifyDataSetChanged; null becomes an empty list.
			files = list == null ? new ArrayList<File>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With max 4, two files give 3 cells and four files give 4 cells with no '+'.
			return files.size() < maxImageNum ? files.size() + 1 : files.size();
		}

		@Override
		public File getItem(int position) {
			// The '+' cell has no item and returns null.
			return position < files.size() ? files.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 72 dp in pixels; density 2.0 gives 144.
			int size = (int) (72 * getResources().getDisplayMetrics().density);
			View view;
			if (position < files.size()) {
				// A new view is built for every call, and convertView is not reused.
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.disPlay(image, files.get(position).getAbsolutePath());
				view = image;
			} else {
				TextView add = new TextView(getContext());
				add.setText("+");
				add.setTextSize(30);
				add.setGravity(Gravity.CENTER);
				add.setTextColor(0xFF888888);
				add.setBackgroundColor(0xFFEEEEEE);
				view = add;
			}
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			return view;
		}
	}
}
