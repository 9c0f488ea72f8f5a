/*
 * Gives every screen a shared base. onCreate registers the screen with AppManager, sets the layout
 * from getLayoutResId, injects the annotated views, then calls initialized and requestData, so a
 * subclass supplies those three. Because the base implements ApiListener, a screen can pass itself
 * to the http classes. Each ending callback clears the progress dialog and the centred spinner,
 * and errors show a toast. Other helpers open screens with optional extras, switch cached
 * fragments in one container, show dialogs and route banner taps by type.
 */
package com.milatec.qcb.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.milatec.frame.tool.AppManager;
import com.milatec.frame.ui.BaseApplication;
import com.milatec.frame.ui.BaseFragment;
import com.milatec.frame.web.ApiListener;
import com.milatec.qcb.ui.classify.GoodDetailAty;
import com.milatec.qcb.ui.classify.GoodListAty;
import com.milatec.qcb.ui.index.SecondKillGoodDetailAty;
import com.milatec.qcb.ui.index.WebAty;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有界面的基类：布局、注入、进度、提示与网络回调
 */
public abstract class BaseAty extends FragmentActivity implements View.OnClickListener, ApiListener {
	protected ActionBar mActionBar;
	protected BaseApplication application;
	/** 打开与关闭界面时是否有切换动画 */
	protected boolean hasAnimiation = true;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	private Map<Class<?>, BaseFragment> fragments = new HashMap<Class<?>, BaseFragment>();
	private BaseFragment currentFragment;

	protected abstract int getLayoutResId();

	protected abstract void initialized();

	protected abstract void requestData();

	protected int getFragmentContainerId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. setContentView must run before ViewUtils.inject so the injected
		// fields find their views, and both must run before initialized and requestData, which use
		// those fields. A subclass that overrides onCreate and calls super first runs its own
		// lines after requestData has already been called.
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		application = (BaseApplication) getApplication();
		mActionBar = getActionBar();
		setContentView(getLayoutResId());
		ViewUtils.inject(this);
		initialized();
		requestData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A screen can clear hasAnimiation to skip the fade on its next open or close. The flag is
		// set back to true each time the screen resumes.
		hasAnimiation = true;
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed before the screen unregisters and before super.onDestroy runs.
		removeProgressDialog();
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		if (hasAnimiation) {
			// overridePendingTransition only takes effect right after a start or a finish, which
			// is why it follows the super call here and in finish.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (hasAnimiation) {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void onClick(View v) {
	}

	protected void showToast(String text) {
		// Null or empty text shows nothing, so callers can pass a server message without checking
		// it first.
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showProgressDialog() {
		// A single dialog is created on first use and then reused, so repeated calls just show it
		// again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	protected void removeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 在内容区中央盖上一个加载圈 */
	protected void showProgressContent() {
		if (progressBar == null) {
			progressBar = new ProgressBar(this);
		}
		// The spinner is added to the content FrameLayout only while it has no parent, because
		// adding a view that already has a parent throws. A second call therefore does nothing.
		if (progressBar.getParent() == null) {
			FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
			content.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	protected void removeProgressContent() {
		if (progressBar != null && progressBar.getParent() != null) {
			((ViewGroup) progressBar.getParent()).removeView(progressBar);
		}
	}

	protected void startActivity(Class<?> cls, Bundle extras) {
		// A request code of -1 means no result is delivered back to this screen.
		startActivityForResult(cls, extras, -1);
	}

	protected void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 在 getFragmentContainerId() 中显示该类的 Fragment：每个类只建一次，其余的隐藏
	 */
	protected void addFragment(Class<? extends BaseFragment> cls, Object data) {
		// Screens that use this must override getFragmentContainerId, since the default 0 is not a
		// view id.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentFragment != null) {
			transaction.hide(currentFragment);
		}
		// Fragments are cached per class for the life of the screen. The first request for a class
		// creates and adds its fragment, and later requests show the cached one. The previous
		// current fragment is hidden, not removed, so its state survives.
		BaseFragment fragment = fragments.get(cls);
		if (fragment == null) {
			try {
				// newInstance needs a public no-argument constructor. Any failure is rethrown as
				// an unchecked RuntimeException.
				fragment = cls.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			fragments.put(cls, fragment);
			transaction.add(getFragmentContainerId(), fragment);
		} else {
			transaction.show(fragment);
		}
		// onComeIn receives data on every switch, including the first, and runs before the
		// transaction is committed.
		fragment.onComeIn(data);
		currentFragment = fragment;
		// A plain commit throws once the state has been saved. This form does not throw, but the
		// switch may be lost if the activity is recreated.
		transaction.commitAllowingStateLoss();
	}

	protected void showDialog(String title, String message) {
		// With a null listener, the button simply closes the dialog.
		showDialog(title, message, "确定", null);
	}

	protected void showDialog(String title, String message, String positiveText,
			DialogInterface.OnClickListener positive) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positive).show();
	}

	/**
	 * 广告跳转：type 1 网页，2 商品详情（is_seckill 为 1 时秒杀详情），3 商品列表，其余不跳转
	 */
	protected void startLookBanner(String is_seckill, String type, String goods_id, String cate_id, String url) {
		Bundle bundle = new Bundle();
		// For example, type "1" opens WebAty with only url. Type "2" with is_seckill "1" opens
		// SecondKillGoodDetailAty with goods_id and cate_id. Type "3" opens GoodListAty. Any other
		// type, including null, opens nothing. Putting the literal first means a null argument
		// never throws.
		if ("1".equals(type)) {
			bundle.putString("url", url);
			startActivity(WebAty.class, bundle);
			return;
		}
		bundle.putString("goods_id", goods_id);
		bundle.putString("cate_id", cate_id);
		if ("2".equals(type)) {
			startActivity("1".equals(is_seckill) ? SecondKillGoodDetailAty.class : GoodDetailAty.class, bundle);
		} else if ("3".equals(type)) {
			startActivity(GoodListAty.class, bundle);
		}
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
	}

	@Override
	public void onComplete(String method, ResponseInfo<String> responseInfo) {
		// Every ending callback clears both indicators, so a subclass that overrides one should
		// call super or the spinner stays up.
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
		// Shows the map's "message" entry. A missing entry shows nothing, because showToast
		// ignores empty text.
		showToast(error.get("message"));
	}

	@Override
	public void onException(Exception exception, String msg) {
		removeProgressDialog();
		removeProgressContent();
		// The exception text is not shown; the user always sees the framework's network-anomaly
		// string instead.
		showToast(getString(com.milatec.frame.ui.R.string.network_anomaly));
	}
}
