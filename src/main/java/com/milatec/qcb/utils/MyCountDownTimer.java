/*
 * Runs a countdown on the main looper that calls onTick until a deadline and then onFinish, and
 * can be restarted with a new length and interval. start fixes the deadline and posts the first
 * message, each handled message posts the next one, and cancel removes whatever is pending; all of
 * them hold the object's lock.
 */
package com.milatec.qcb.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时，与 CountDownTimer 相同，但可以用新的时长重新开始同一个计时器
 */
public abstract class MyCountDownTimer {
	private long mMillisInFuture;
	private long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean mCancelled;

	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			synchronized (MyCountDownTimer.this) {
				if (!mCancelled) {
					// The time left is recomputed from the clock on every message, so late
					// deliveries add no drift: with 2500 ms left and a 1000 ms interval the next
					// check comes in 1000 ms, with 400 ms left in 400 ms.
					long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
					if (millisLeft <= 0) {
						onFinish();
					} else {
						onTick(millisLeft);
						mHandler.sendEmptyMessageDelayed(1, Math.min(millisLeft, mCountdownInterval));
					}
				}
			}
			return true;
		}
	});

	public MyCountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized MyCountDownTimer start() {
		mCancelled = false;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendEmptyMessage(1);
		return this;
	}

	public synchronized void cancel() {
		mCancelled = true;
		mHandler.removeMessages(1);
	}

	/** 停止当前计时，用新的时长与间隔重新开始 */
	public synchronized void setmMillisAndmCountdownInterval(long millisInFuture, long countDownInterval) {
		// Cancelling first drops the pending message, so the old and new countdowns never tick
		// side by side.
		cancel();
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		start();
	}
}
