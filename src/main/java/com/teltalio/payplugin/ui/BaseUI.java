/*
 * Runs a payment flow inside a container supplied by the host, showing one BaseView at a time
 * through addView and tracking it in currentView. Dialogs are skipped when the context is a
 * finishing Activity. doBack asks the host to close through the listener. On destruction the host
 * calls finish(), which dismisses the progress dialog, removes and destroys the current view, and
 * drops the listener.
 */
package com.teltalio.payplugin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;

/**
 * 一个支付流程: 在宿主给出的 contentView 中依次显示各步骤的 BaseView,
 * 同一时间只显示 currentView 一个界面。
 */
public class BaseUI {

	protected Context mContext;

	protected BaseView currentView;

	private ViewGroup contentView;

	private BaseUiListener listener;

	private ProgressDialog progressDialog;

	public BaseUI(Context context, ViewGroup contentView, BaseUiListener listener) {
		this.mContext = context;
		this.contentView = contentView;
		this.listener = listener;
	}

	public ViewGroup getContentView() {
		return contentView;
	}

	/**
	 * 显示一个界面,替换容器中原有的内容
	 */
	protected void addView(BaseView view) {
		// The previous view is only detached here, not destroyed; only removeView calls onDestory.
		currentView = view;
		contentView.removeAllViews();
		contentView.addView(view.getContentView(), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 移除并释放当前界面
	 */
	protected void removeView() {
		if (currentView != null) {
			contentView.removeView(currentView.getContentView());
			currentView.onDestory();
			currentView = null;
		}
	}

	protected void showErrorMsg(String msg) {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	protected void showProgress(String msg) {
		if (isFinishing()) {
			return;
		}
		// One progress dialog is created and reused, so later calls only update its message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(msg);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected void cancelProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 退出流程,由宿主关闭界面
	 */
	public void doBack() {
		// After onDestroy the listener is null, so doBack does nothing.
		if (listener != null) {
			listener.doFinish(null);
		}
	}

	/**
	 * 宿主销毁时调用,释放流程占用的资源
	 */
	public void finish() {
		onDestroy();
	}

	protected void onDestroy() {
		cancelProgress();
		removeView();
		listener = null;
	}

	private boolean isFinishing() {
		// A context that is not an Activity is never treated as finishing.
		return mContext instanceof Activity && ((Activity) mContext).isFinishing();
	}
}
