/*
 * Callbacks for a tagged request: its start, its result data, or an error.
 */
package com.teltalio.bean;

/**
 * Bean请求的回调
 */
public interface BeanListener {
	public void onStart(String tag);

	public void onCompelete(String tag, Object data);

	public void onError(String tag, String errorCode, String errorMsg);
}
