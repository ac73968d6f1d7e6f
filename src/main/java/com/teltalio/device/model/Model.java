/*
 * Subclasses implement start, stop and data handling, and report to the protected listener. That
 * listener stays null until setListener is called.
 */
package com.teltalio.device.model;

import com.teltalio.util.LogUtil;

/**
 * 一次读卡流程: onStart 开始, 设备返回的数据交给 notifyData, 结果通过 listener 返回
 */
public abstract class Model {

	/**
	 * Protected so that subclasses can report results straight to it.
	 */
	protected ModelListener listener;

	public void setListener(ModelListener listener) {
		this.listener = listener;
	}

	public abstract void onStart();

	public abstract void onStop();

	public abstract void notifyData(Object data);

	protected void log(String tag, String msg) {
		LogUtil.log(tag, msg);
	}
}
