/*
 * Base for fragments. It wraps the subclass layout in a FrameLayout so that a centered ProgressBar
 * can overlay it, injects views with xUtils, and calls initialized and then requestData once the
 * activity is created. As an ApiListener, it ends both progress indicators on every result. Errors
 * show the server's message, and exceptions show the network-error string. Subclasses supply the
 * layout id and the two setup methods.
 */
package com.milatec.frame.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.milatec.frame.web.ApiListener;

import java.util.Map;

/**
 * 所有 Fragment 的基类：布局、注入、进度、提示与网络回调
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ApiListener {
	protected BaseApplication application;
	private FrameLayout root;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	/** 由 BaseAty.addFragment 在显示前传入数据 */
	public void onComeIn(Object data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// application is assigned here and is used later by showToast and onException.
		application = (BaseApplication) getActivity().getApplication();
		// 外包一层 FrameLayout，加载圈盖在布局之上
		root = new FrameLayout(getActivity());
		// Inflating with root as parent but attachToRoot false keeps the layout params of the
		// inflated view.
		root.addView(inflater.inflate(getLayoutResId(), root, false));
		// Injection runs after the layout is added, so the views it looks up are inside root.
		ViewUtils.inject(this, root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialized runs before requestData, so views are set up before loading starts.
		initialized();
		requestData();
	}

	@Override
	public void onClick(View v) {
	}

	protected void showToast(String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showProgressDialog() {
		// A single dialog is created lazily and reused.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	protected void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	protected void showProgressContent() {
		if (progressBar == null) {
			progressBar = new ProgressBar(getActivity());
		}
		// The parent check stops the bar from being added twice, which would throw
		// IllegalStateException.
		if (progressBar.getParent() == null) {
			root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	protected void removeProgressContent() {
		// Removes the bar from whatever parent it has, and does nothing if it is not shown.
		if (progressBar != null && progressBar.getParent() != null) {
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
		}
	}

	protected void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(getActivity(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	protected void showDialog(String title, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positive).setNegativeButton(negativeText, negative).show();
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onComplete(String method, ResponseInfo<String> responseInfo) {
		// Both indicators are removed, whichever of them was shown.
		removeProgressDialog();
		removeProgressContent();
	}

	@Override
	public void onCancelled() {
		removeProgressDialog();
		removeProgressContent();
	}

	@Override
	public void onError(Map<String, String> error) {
		removeProgressDialog();
		removeProgressContent();
		// A missing or empty "message" shows no toast, because showToast skips empty text.
		showToast(error.get("message"));
	}

	@Override
	public void onException(Exception exception, String msg) {
		removeProgressDialog();
		removeProgressContent();
		showToast(application.getString(R.string.network_anomaly));
	}
}
