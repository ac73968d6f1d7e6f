package com.ab.view.pullview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Part of the stand-in for AndBase's pull view: the strip that AbListViewHeader and
 * AbListViewFooter both are, a progress bar and a line of tips, hidden until shown.
 */
abstract class AbListViewTips extends LinearLayout {

	private ProgressBar progressBar;
	private TextView tipsText;

	AbListViewTips(Context context) {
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

	void setProgressBarDrawable(Drawable drawable) {
		progressBar.setIndeterminateDrawable(drawable);
	}

	/** 显示提示; progress 为 true 时同时转动进度条 */
	void show(boolean progress, String tips) {
		progressBar.setVisibility(progress ? VISIBLE : GONE);
		tipsText.setText(tips);
		setVisibility(VISIBLE);
	}

	void hide() {
		setVisibility(GONE);
	}
}
