/*
 * Parses share entries from a JSON array into type, source and content, and writes one back with
 * the same keys. Type and Source are stored as enum constant names, so what getList reads and what
 * toJsonObject writes use the same form.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享信息: 分享方式, 来源模块和分享的内容
 */
public class ShareModel {
	private Define.ShareModelType type;
	private Define.ShareModelSource mShareModelSource;
	private String content;

	public static List<ShareModel> getList(JSONArray array) {
		List<ShareModel> list = new ArrayList<ShareModel>();
		// A null array gives an empty list.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null) {
				continue;
			}
			try {
				ShareModel s = new ShareModel();
				// valueOf throws IllegalArgumentException for a name with no matching constant,
				// including a missing key; the catch below then drops just that entry and the loop
				// goes on.
				s.type = Define.ShareModelType.valueOf(json.optString("Type"));
				s.mShareModelSource = Define.ShareModelSource.valueOf(json.optString("Source"));
				s.content = json.optString("Content");
				list.add(s);
			} catch (IllegalArgumentException e) {
				// 不认识的分享方式或来源
			}
		}
		return list;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("Type", type.name());
			json.put("Source", mShareModelSource.name());
			json.put("Content", content);
			return json;
		} catch (JSONException e) {
			return null;
		}
	}

	public Define.ShareModelType getType() {
		return type;
	}

	public Define.ShareModelSource getmShareModelSource() {
		return mShareModelSource;
	}
}
