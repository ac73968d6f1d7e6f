package com.teltalio.util;

import android.content.Context;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.customer.request.CustomerAsyncTask;

/**
 * The P2P screens' background task: CustomerAsyncTask (doInBack on a new thread, onPosExcute on
 * the thread that built the task, progress dialog from setMessage), plus a form bound to a
 * pull-to-refresh list. While that list shows its own refresh/load strip, no progress dialog is
 * shown on top of it.
 */
public abstract class P2PAsyncTask extends CustomerAsyncTask {

	private AbPullToRefreshView mPullView;

	public P2PAsyncTask(Context c) {
		super(c);
	}

	public P2PAsyncTask(Context c, AbPullToRefreshView pullView) {
		super(c);
		mPullView = pullView;
	}

	@Override
	public void onPrepare() {
		// 下拉刷新/上拉加载时列表自己显示进度，不再弹出对话框
		if (mPullView != null && mPullView.isRefreshing()) {
			return;
		}
		super.onPrepare();
	}
}
