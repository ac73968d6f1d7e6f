/*
 * Holds a title, content and creation time read from JSON; toJSONObject writes the same three keys
 * back, with createTime stored under createDate.
 */
package com.teltalio.customer.enty;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心的一条记录(活动、消息、常见问题)
 * 服务器数据和本地缓存使用同样的键：title, content, createDate
 */
public class BaseMessage {

	private String title;
	private String content;
	private String createTime;

	public BaseMessage(JSONObject json) {
		// A null json leaves all three fields null.
		if (json != null) {
			title = json.optString("title");
			content = json.optString("content");
			createTime = json.optString("createDate");
		}
	}

	/**
	 * 转成可以再由 parseJson 读回的JSON（本地缓存）
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			// put with a null value removes the key, so a field that is null is left out of the
			// output.
			json.put("title", title);
			json.put("content", content);
			json.put("createDate", createTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
