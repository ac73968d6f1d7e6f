package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stands in for AndBase's com.ab.view.pullview.AbListViewHeader: the strip shown above the list
 * while it is pulled down and while it refreshes.
 */
public class AbListViewHeader extends AbListViewTips {

	public AbListViewHeader(Context context) {
		super(context);
	}

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}

	void showPull(boolean ready) {
		show(false, ready ? "松开刷新" : "下拉刷新");
	}

	void showRefreshing() {
		show(true, "正在刷新...");
	}
}
