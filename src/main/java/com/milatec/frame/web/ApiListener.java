package com.milatec.frame.web;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.Map;

public interface ApiListener {
	/**
	 * 开始前
	 */
	public abstract void onStarted();

	/**
	 * 加载
	 * 
	 * @param total
	 *            总
	 * @param current
	 *            当前
	 * @param isUploading
	 *            为true时，current为上传中，false时，为下载中
	 */
	public abstract void onLoading(long total, long current, boolean isUploading);

	/**
	 * 完成
	 * 
	 * @param responseInfo
	 *            返回信息
	 */
	public abstract void onComplete(String method, ResponseInfo<String> responseInfo);

	/**
	 * 取消
	 */
	public abstract void onCancelled();

	/**
	 * 错误编码
	 */
	public abstract void onError(Map<String, String> error);

	/**
	 * 异常
	 * 
	 * @param exception
	 *            异常
	 * @param msg
	 *            异常信息
	 */
	public abstract void onException(Exception exception, String msg);

}
