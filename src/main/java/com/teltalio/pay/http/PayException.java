/*
 * Exception carrying an integer status whose message is chosen by getStatusMessage. The text
 * constructor leaves status at 0.
 */
package com.teltalio.pay.http;

/**
 * 支付请求异常, status为网络或服务器的错误代码
 */
public class PayException extends Exception {

	private static final long serialVersionUID = 1L;
	private int status = 0;

	public PayException(String msg) {
		super(msg);
	}

	public PayException(int status) {
		super(getStatusMessage(status));
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * 400, 700 and 702 get fixed messages. Any other code, for example 500, gives "服务器错误(500)!".
	 */
	private static String getStatusMessage(int status) {
		switch (status) {
		case 400:
			return "网络连接失败,请检查网络!";
		case 700:
			return "服务器地址错误!";
		case 702:
			return "网络协议错误!";
		default:
			return "服务器错误(" + status + ")!";
		}
	}
}
