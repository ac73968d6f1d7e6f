package com.teltalio.customer.enty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息（消息提醒、常见问题）
 * 服务器数据和本地缓存使用同样的键：title, content, createDate（本地缓存另存 id）
 */
public class Message {

	private int id;
	private String title;
	private String content;
	private String createTime;

	public Message(JSONObject json) {
		if (json != null) {
			id = json.optInt("id");
			title = json.optString("title");
			content = json.optString("content");
			createTime = json.optString("createDate");
		}
	}

	/**
	 * 解析消息列表，空数组返回空列表
	 */
	public static List<Message> parseJson(JSONArray jsonArray) {
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				list.add(new Message(json));
			}
		}
		return list;
	}

	/**
	 * 转成可以再由 parseJson 读回的JSON（本地缓存）
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("createDate", createTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getId() {
		return id;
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
