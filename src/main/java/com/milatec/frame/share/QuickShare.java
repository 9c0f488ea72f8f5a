/*
 * Shares a title, text and URL through the system ACTION_SEND chooser, started from AppManager's
 * top activity. The setters only store values until show() builds the intent; the setters with
 * empty bodies do nothing.
 */
package com.milatec.frame.share;

import android.app.Activity;
import android.content.Intent;

import com.milatec.frame.tool.AppManager;

/**
 * 通过系统分享（ACTION_SEND选择框）分享标题、文字和链接
 */
public class QuickShare {
	private String title;
	private String text = "";
	private String url;

	/** 系统选择框本身即为对话框 */
	public void setDialogMode() {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * This setter and setUrl write the same field, so whichever is called last wins.
	 */
	public void setTitleUrl(String url) {
		this.url = url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 图片不随分享发出：API 24起file://地址不能交给其他应用 */
	public void setImagePath(String absolutePath) {
	}

	/** 系统分享没有静默模式 */
	public void setSilent(boolean silent) {
	}

	public void show() {
		Activity activity = AppManager.getInstance().getTopActivity();
		// If no activity is registered in AppManager, nothing is shown.
		if (activity == null)
			return;
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The URL goes on its own line after the text; with the text never set, '' and url 'u'
		// give '\nu'.
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		activity.startActivity(Intent.createChooser(send, title));
	}
}
