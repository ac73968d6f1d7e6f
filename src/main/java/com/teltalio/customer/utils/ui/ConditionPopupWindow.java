/*
 * Shows a popup list of choices inside a ScrollView. setData rebuilds the rows, and every row
 * reports clicks to one shared listener. The row's Integer tag tells which choice was tapped. The
 * window does not close or change the highlight by itself, so the listener must do both.
 */
package com.teltalio.customer.utils.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 条件选择下拉框: 每个条件一行, 行的tag为其序号(Integer), 点击交给构造时传入的listener处理。
 * 当前选中的一行高亮显示。 宽度与anchor相同。
 */
public class ConditionPopupWindow extends PopupWindow {
	/**
	 * Used to build the rows and to read the display density.
	 */
	private Activity activity;
	private View.OnClickListener listener;
	private LinearLayout content;

	public ConditionPopupWindow(Activity activity, View anchor, View.OnClickListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		ScrollView scrollView = new ScrollView(activity);
		content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(content);
		setContentView(scrollView);
		// A width of 0 means the anchor has not been laid out yet, so the width falls back to
		// fitting the content.
		setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the background below, lets a tap outside close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// 有背景才能点击外部关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * selectedIndex picks the highlighted row. A value outside 0 to size - 1, such as -1,
	 * highlights none.
	 */
	public void setData(List<String> datas, int selectedIndex) {
		// Old rows are removed first, so repeated calls do not stack up.
		content.removeAllViews();
		float density = activity.getResources().getDisplayMetrics().density;
		// 12 dp of padding on every side, converted to pixels.
		int padding = (int) (12 * density);
		for (int i = 0; i < datas.size(); i++) {
			TextView tv = new TextView(activity);
			tv.setText(datas.get(i));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(padding, padding, padding, padding);
			if (i == selectedIndex) {
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.parseColor("#1e88e5"));
			} else {
				tv.setTextColor(Color.BLACK);
				tv.setBackgroundColor(Color.WHITE);
			}
			// The listener can read the chosen index with (Integer) v.getTag().
			tv.setTag(Integer.valueOf(i));
			tv.setOnClickListener(listener);
			// Each row fills the popup's width, so the whole width can be tapped.
			content.addView(tv, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
