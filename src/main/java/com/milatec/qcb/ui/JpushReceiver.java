/*
 * Handles JPush broadcasts by action: a custom message has its title, content and extras read from
 * the bundle, a received notification plays a bundled sound, and an opened notification brings up
 * MainAty.
 */
package com.milatec.qcb.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Bundle bundle = intent.getExtras();
		if (action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
			// 自定义消息的标题
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			// 自定义消息的内容
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// 自定义消息的额外信息
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

		} else if (action.equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
			MediaPlayer mediaPlayer = MediaPlayer.create(context,
					R.raw.notifaction);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Frees the player once the sound ends, since nothing else keeps a reference
					// to it.
					mp.release();
				}
			});
			mediaPlayer.start();
		} else if (action.equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
			// 监听到通知被点击的广播
			Intent intent2 = new Intent(context,
					com.milatec.qcb.ui.MainAty.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}

	}

}
