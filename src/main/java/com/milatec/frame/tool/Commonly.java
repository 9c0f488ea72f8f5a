/*
 * Reads a TextView's text with surrounding whitespace trimmed, returning an empty string when the
 * view has no text.
 */
package com.milatec.frame.tool;

import android.widget.TextView;

public class Commonly {
	/**
	 * 去掉首尾空格的文本，不会为null
	 */
	public static String getViewText(TextView view) {
		CharSequence text = view.getText();
		return text == null ? "" : text.toString().trim();
	}
}
