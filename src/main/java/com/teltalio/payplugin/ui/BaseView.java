/*
 * Base class for one screen of the plugin. getContentView inflates the layout from getLayoutId on
 * its first call and returns the same view afterwards. Subclasses bind their widgets in init and
 * report results through mBaseViewListener until onDestory clears it.
 */
package com.teltalio.payplugin.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.teltalio.customer.utils.LayoutInflaterUtils;

/**
 * 插件中的一个界面: 由 getLayoutId() 的布局生成,宿主把 getContentView() 放到自己的窗口中。
 * 设置好参数后调用 init() 绑定控件。
 */
public abstract class BaseView {

	private Context mContext;

	private View contentView;

	protected BaseViewListener mBaseViewListener;

	public BaseView(Context context) {
		mContext = context;
	}

	public abstract void init();

	protected abstract int getLayoutId();

	public View getContentView() {
		// The layout is inflated only once, so getLayoutId is consulted only on the first call.
		if (contentView == null) {
			contentView = LayoutInflaterUtils.inflate(mContext, getLayoutId(), null);
		}
		return contentView;
	}

	public Context getContext() {
		return mContext;
	}

	public void setBaseViewListener(BaseViewListener listener) {
		mBaseViewListener = listener;
	}

	public void showMessage(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 界面不再使用时调用,之后不再回调
	 */
	public void onDestory() {
		// After this call, subclasses see a null mBaseViewListener.
		mBaseViewListener = null;
	}
}
