/*
 * An activity is a BaseMessage. parseJson turns a JSON array into Activity objects in array order,
 * skips entries that are not objects, and returns an empty list for a null array.
 */
package com.teltalio.customer.enty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动
 * 服务器数据和本地缓存使用同样的键：title, content, createDate
 */
public class Activity extends BaseMessage {

	public Activity(JSONObject json) {
		super(json);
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
}
