/*
 * Base for request helpers. It holds the context, listener, account and service URL that
 * subclasses pass to their requests, and it turns a finished response into a listener callback.
 * The constructors chain, so each one only adds its own field.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.pay.http.Response;

public class BeanBase {

	protected Context mContext;
	protected BeanListener listener;
	protected String userAccount;
	protected String url;

	public BeanBase(Context context, BeanListener listener) {
		super();
		this.mContext = context;
		this.listener = listener;
	}

	public BeanBase(Context context, BeanListener listener, String userAccount) {
		this(context, listener);
		this.userAccount = userAccount;
	}

	public BeanBase(Context context, BeanListener listener, String userAccount,
			String url) {
		this(context, listener, userAccount);
		this.url = url;
	}

	/**
	 * 设置回调监听方法
	 */
	public void setListener(BeanListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置Context
	 * 
	 * @param mContext
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * A flag of 0 means failure and goes to onError; any other value goes to onCompelete with the
	 * data. With no listener the response is dropped; when a listener is set, res must not be
	 * null.
	 */
	protected void onResponse(String tag, Response res) {
		if (listener != null) {
			if (res.flag == 0) {
				listener.onError(tag, res.errorCode, res.errorMsg);
			} else {
				listener.onCompelete(tag, res.data);
			}
		}
	}

	/**
	 * 开始
	 */
	protected void onStart(String tag) {
		if (listener != null) {
			listener.onStart(tag);
		}
	}

}
