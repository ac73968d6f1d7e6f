/*
 * The no-argument constructor leaves responseDate null, and the String constructor only stores the
 * text; neither one calls parseJson.
 */
package com.teltalio.customer;

import org.json.JSONException;

/**
 * 服务器返回数据的基类
 * responseDate 保存原始的JSON串（登录用户信息即以此保存到本地），子类在自己的构造方法里调用 parseJson 解析
 */
public abstract class ResponseDate {

	/** 原始的JSON串 */
	public String responseDate;

	public ResponseDate() {
	}

	public ResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}

	/**
	 * 解析JSON串到各个字段
	 */
	public abstract void parseJson(String jsonDate) throws JSONException;
}
