package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stands in for AndBase's com.ab.view.pullview.AbListViewFooter: the strip shown below the list
 * while it is pulled up and while the next page loads.
 */
public class AbListViewFooter extends AbListViewTips {

	public AbListViewFooter(Context context) {
		super(context);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		setProgressBarDrawable(drawable);
	}

	void showPull(boolean ready) {
		show(false, ready ? "松开加载更多" : "上拉加载更多");
	}

	void showLoading() {
		show(true, "正在加载...");
	}
}
