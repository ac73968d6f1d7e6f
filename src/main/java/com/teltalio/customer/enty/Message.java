/*
 * Adds an integer id to the shared message fields; the id is read from the "id" key and written
 * back under it by toJSONObject.
 */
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
public class Message extends BaseMessage {

	private int id;

	public Message(JSONObject json) {
		super(json);
		if (json != null) {
			// optInt gives 0 when the key is missing or not a number, and a null json leaves id at
			// 0.
			id = json.optInt("id");
		}
	}

	/**
	 * 解析消息列表，空数组返回空列表
	 */
	public static List<Message> parseJson(JSONArray jsonArray) {
		// A null array gives an empty list; entries that are not objects are skipped.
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
	 * 另存 id，删除时按 id 查找
	 */
	@Override
	public JSONObject toJSONObject() {
		JSONObject json = super.toJSONObject();
		try {
			json.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public int getId() {
		return id;
	}
}
