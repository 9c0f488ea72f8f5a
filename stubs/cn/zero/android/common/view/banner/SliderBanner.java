// Stand-in for cn.zero common SliderBanner: written from this app's callers.
package cn.zero.android.common.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** A ViewPager with a row of dots that advances by itself every few seconds once beginPlay() is called. */
public class SliderBanner extends FrameLayout {
	private static final long INTERVAL = 3000;
	private final ViewPager pager;
	private final LinearLayout dots;
	private boolean playing;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
			if (count > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			postDelayed(this, INTERVAL);
		}
	};

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		int pad = dp(6);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setDotNum(int num) {
		dots.removeAllViews();
		for (int i = 0; i < num; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.setMargins(dp(3), 0, dp(3), 0);
			dots.addView(dot, lp);
		}
		showDot(pager.getCurrentItem());
	}

	public void setAdapter(BannerAdapter adapter) {
		pager.setAdapter(adapter);
		showDot(pager.getCurrentItem());
	}

	/** Starts (or restarts) the auto-play; only one timer ever runs. */
	public void beginPlay() {
		playing = true;
		removeCallbacks(next);
		postDelayed(next, INTERVAL);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position % dots.getChildCount() ? Color.WHITE : 0x88888888);
			dots.getChildAt(i).setBackground(d);
		}
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) beginPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
