/*
 * Abstract parse result: a flag that starts at FAIL, an error code and message, a payload, and an
 * onParse method that subclasses implement.
 */
package com.teltalio.model.response;

public abstract class Response {
	public static enum FLAG {
		SUCCESS,
		FAIL
	}
	public FLAG flag = FLAG.FAIL;

	/* 解析错误代码 */
	public String errorCode;

	/* 解析错误消息 */
	public String errorMessage;

	/**
	 * 接口调用所返回的数据的内容
	 */
	public Object data = null;

	public abstract void onParse(String content);
}
