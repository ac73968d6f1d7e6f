/*
 * Wraps one terminal AID parameter set, stored as a map from EMV tag string to TLV. Lists of them
 * are built either from maps parsed beforehand or from a JSON array whose elements are TLV strings
 * decoded by TLVUtil. The tag constants are the keys to pass to getValueByTag. Both factories
 * return null, not an empty list, when there is nothing to wrap or parsing fails.
 */
package com.teltalio.model;

import com.teltalio.util.TLVUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * IC卡AID参数
 */
public class ICAID {
	public static final String Key = "9F06"; // AID
	public static final String AppVersion = "9F09"; // 应用版本号

	public static final String ASI = "DF01"; // 应用选择标志 1－完全匹配 0－部分匹配
	public static final String TACDefault = "DF11"; // 终端行为代码－缺省
	public static final String TACInternet = "DF12"; // 终端行为代码－联机
	public static final String TACRefuse = "DF13"; // 终端行为代码－拒绝
	public static final String DDOLDefault = "DF14"; // 缺省的DDOL
	public static final String RoundValue = "DF15"; // 随机选择阈值
	public static final String RoundMaxValue = "DF16"; // 随机选择最大目标百分比
	public static final String RoundTargetValue = "DF17"; // 随机选择目标百分比
	public static final String PINInternet = "DF18"; // PIN是否作为联机处理
	public static final String NOTouchMinLimit = "DF19"; // 非接触支持的最小交易限额
	public static final String NOTouchMaxLimit = "DF20"; // 非接触支持的最大交易限额

	public static final String CVM = "DF21"; // CVM是否支持要求限额


	public static final String  MinLimit = "9F1B"; // 终端限额
	public static final String  PBOCMinLimit = "9F7B"; // 电子现金非接触交易限额

	
	public Map<String, TLV> tlvs;

	public ICAID(final Map<String, TLV> tlvs) {
		// Keeps the caller's map itself, not a copy; a null map makes getValueByTag throw.
		this.tlvs = tlvs;
	}

	public static List<ICAID> ICAID(final List<Map<String, TLV>> tlvs) {
		List<ICAID> icaid = null;
		if (null != tlvs && tlvs.size() > 0) {
			icaid = new ArrayList<ICAID>();

			for (int i = 0; i < tlvs.size(); i++) {
				final Map<String, TLV> tlvMaps = tlvs.get(i);
				icaid.add(new ICAID(tlvMaps));
			}
		}
		return icaid;
	}

	public String getValueByTag(String tag) {
		// Returns the value field of the TLV for a tag that is present, and null for an absent
		// tag.
		return (tlvs.containsKey(tag)) ? tlvs.get(tag).value : null;
	}

	public static List<ICAID> ICAID(String jsonstring) {
		try {
			JSONArray array = new JSONArray(jsonstring);
			List<Map<String, TLV>> tlvs = new ArrayList<Map<String, TLV>>();
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					// optString turns a non-string element into its text form; an exception while
					// parsing any element discards the whole result.
					tlvs.add(TLVUtil.parseTLVdata(array.optString(i)));
				}
				return ICAID(tlvs);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
