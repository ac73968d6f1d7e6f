/*
 * Puts a ListView in a popup under an input box. The caller supplies the adapter, and each row
 * handles its own clicks. showAsDropDown resizes the popup to the anchor it is shown under each
 * time.
 */
package com.teltalio.customer.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 输入框下方弹出的下拉列表
 * 列表项的点击由适配器的各项自己处理；宽度与显示时所依附的控件相同
 */
public class DropDownPopupWindow extends PopupWindow {

	/**
	 * Created in the constructor and never replaced. setAdapter only changes its data.
	 */
	private ListView mListView;

	public DropDownPopupWindow(Context context, View anchor) {
		super(context);
		mListView = new ListView(context);
		// A transparent hint stops a colored flash behind rows while scrolling.
		mListView.setCacheColorHint(Color.TRANSPARENT);
		setContentView(mListView);
		// Falls back to fitting the content when the anchor has no width yet.
		setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击外部或返回键可以关闭
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		// A focusable popup takes key events, so the back key reaches it.
		setFocusable(true);
	}

	public void setAdapter(BaseAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// 同一个下拉框会依附在不同的控件下显示
		if (anchor.getWidth() > 0) {
			// An anchor with width 0 keeps the previous width.
			setWidth(anchor.getWidth());
		}
		super.showAsDropDown(anchor);
	}
}
