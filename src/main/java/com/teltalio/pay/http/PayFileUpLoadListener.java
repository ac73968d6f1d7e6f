/*
 * Callbacks for one file upload, each keyed by a tag: start with the total size, bytes
 * transferred, an error message, or completion with the server Response.
 */
package com.teltalio.pay.http;

/**
 * 文件上传的进度和结果
 */
public interface PayFileUpLoadListener {
	public void onStart(String tag, long size);

	public void onTransferred(String tag, long size);

	public void onError(String tag, String msg);

	public void onCompelete(String tag, Response res);
}
