// Stand-in for cn.zero common FTextView: written from this app's callers.
package cn.zero.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A clickable, button-like TextView that fades while disabled. */
public class FTextView extends TextView {

	public FTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAlpha(enabled ? 1f : 0.5f);
	}
}
