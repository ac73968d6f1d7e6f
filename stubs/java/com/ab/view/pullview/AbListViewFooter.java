package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for AndBase's com.ab.view.pullview.AbListViewFooter: the strip shown below the list
 * while it is pulled up and while the next page loads.
 */
public class AbListViewFooter extends LinearLayout {

	private ProgressBar progressBar;
	private TextView tipsText;

	public AbListViewFooter(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context);
		int size = (int) (24 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(size, size));
		tipsText = new TextView(context);
		tipsText.setPadding(pad, 0, 0, 0);
		addView(tipsText);
		setVisibility(GONE);
	}

	public void setFooterProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void showPull(boolean ready) {
		progressBar.setVisibility(GONE);
		tipsText.setText(ready ? "松开加载更多" : "上拉加载更多");
		setVisibility(VISIBLE);
	}

	void showLoading() {
		progressBar.setVisibility(VISIBLE);
		tipsText.setText("正在加载...");
		setVisibility(VISIBLE);
	}

	void hide() {
		setVisibility(GONE);
	}
}
