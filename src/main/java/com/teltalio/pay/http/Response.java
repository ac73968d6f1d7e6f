/*
 * Holds one payment server reply: a result flag, an error message and code, a flow id and a
 * payload. toString renders it as a JSON string.
 */
package com.teltalio.pay.http;

import org.json.JSONObject;

/**
 * 支付服务器返回值封装
 *
 */
public class Response {

	/** 请求业务结果 */
	public int flag = 0;

	/** 错误原因 **/
	public String errorMsg;

	/** 错误代码 */
	public String errorCode = "9000";

	/** 请求的序列 */
	public String flowId;

	/** 返回请求的内容 */
	public Object data;

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("flag", flag);
			// The key is lowercase flowid, and org.json drops any key whose value is null.
			json.put("flowid", flowId);
			json.put("errorMsg", errorMsg);
			json.put("errorCode", errorCode);
			json.put("data", data);
			return json.toString();
		} catch (Exception e) {
			return super.toString();
		}
	}

}
