/*
 * Parses an advertising reply: on success the whole JSON object becomes data; on failure failInfo
 * and msgCode are kept, with "9000" when msgCode is absent or the content is not valid JSON.
 */
package com.teltalio.model.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告列表应答: msgCode为"1001"时成功, data为应答的JSON对象(ADFilePath, ADs)
 */
public class AdvertisementResponse extends Response {

	@Override
	public void onParse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			String msgCode = json.optString("msgCode");
			flag = "1001".equals(msgCode) ? FLAG.SUCCESS : FLAG.FAIL;
			errorMessage = json.optString("failInfo");
			if (flag == FLAG.SUCCESS) {
				data = json;
			} else {
				// An empty msgCode, as from a missing key, falls back to "9000", the same code
				// used for unparsable content.
				errorCode = msgCode.length() == 0 ? "9000" : msgCode;
			}
		} catch (JSONException e) {
			flag = FLAG.FAIL;
			errorCode = "9000";
			errorMessage = "返回数据格式有误!";
		}
	}
}
