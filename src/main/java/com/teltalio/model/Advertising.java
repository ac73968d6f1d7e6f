/*
 * Builds advertising entries from a server JSON array: each object's ADFileName is appended to the
 * given directory path to form the image URL, and every entry gets the same AdvertisingType.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告: 图片地址为服务器给出的目录加文件名
 */
public class Advertising {
	private Define.AdvertisingType type;
	private String url;

	public Advertising(Define.AdvertisingType type, String url) {
		this.type = type;
		this.url = url;
	}

	public static List<Advertising> getList(Define.AdvertisingType type, String adFilePath, JSONArray array) {
		List<Advertising> list = new ArrayList<Advertising>();
		// A null array gives an empty list, never null.
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				// Plain concatenation with no separator added, so adFilePath must already end with
				// one.
				list.add(new Advertising(type, adFilePath + json.optString("ADFileName")));
			}
		}
		return list;
	}

	public Define.AdvertisingType getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
