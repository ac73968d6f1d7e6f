package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands in for AndBase's com.ab.view.pullview.AbListViewHeader: the strip shown above the list
 * while it is pulled down and while it refreshes.
 */
public class AbListViewHeader extends LinearLayout {

	private ProgressBar progressBar;
	private TextView tipsText;

	public AbListViewHeader(Context context) {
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

	public void setHeaderProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	void showPull(boolean ready) {
		progressBar.setVisibility(GONE);
		tipsText.setText(ready ? "松开刷新" : "下拉刷新");
		setVisibility(VISIBLE);
	}

	void showRefreshing() {
		progressBar.setVisibility(VISIBLE);
		tipsText.setText("正在刷新...");
		setVisibility(VISIBLE);
	}

	void hide() {
		setVisibility(GONE);
	}
}
