/*
 * Results a plugin screen reports to its owner: error, completion or cancellation, each with an
 * untyped payload.
 */
package com.teltalio.payplugin.ui;

/**
 * 插件界面的回调: 完成、出错、取消
 */
public interface BaseViewListener {

	void onError(Object obj);

	void onCompelete(Object obj);

	void onCancel(Object obj);
}
