package com.teltalio.customer.enty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 * 服务器数据和本地缓存使用同样的键：title, content, createDate
 */
public class Activity {

	private String title;
	private String content;
	private String createTime;

	public Activity(JSONObject json) {
		if (json != null) {
			title = json.optString("title");
			content = json.optString("content");
			createTime = json.optString("createDate");
		}
	}

	/**
	 * 解析活动列表，空数组返回空列表
	 */
	public static List<Activity> parseJson(JSONArray jsonArray) {
		List<Activity> list = new ArrayList<Activity>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				list.add(new Activity(json));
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
