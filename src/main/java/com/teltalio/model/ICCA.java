/*
 * Holds one CA public key parameter set as a tag-to-TLV map, with the same factories and lookup as
 * ICAID. A list of maps, or a JSON array of TLV strings, becomes a list of ICCA; the result is
 * null when the input is empty or on any parse exception.
 */
package com.teltalio.model;

import com.teltalio.util.TLVUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * IC卡CA公钥参数
 */
public class ICCA {
	public static final String CAKey = "9F06"; // CA公钥索引译码
	public static final String CAModel = "DF02"; // CA公钥模数
	public static final String CACheck = "DF03"; // 校验
	public static final String CAInde = "DF04"; // CA公钥指数
	public static final String EndDate = "DF05"; // 有效期
	public static final String HashTag = "DF06"; // 哈希算法指示
	public static final String CAAlgorithm = "DF07"; // 数字签名
	public static final String Index = "9F22"; // 发卡行公钥验证索引

	public Map<String, TLV> tlvs;

	public ICCA(final Map<String, TLV> tlvs) {
		this.tlvs = tlvs;
	}

	/**
	 * Each entry wraps the list's map directly; a null list or a list of size 0 returns null.
	 */
	public static List<ICCA> ICCA(final List<Map<String, TLV>> tlvs) {
		List<ICCA> icca = null;
		if (null != tlvs && tlvs.size() > 0) {
			icca = new ArrayList<ICCA>();

			for (int i = 0; i < tlvs.size(); i++) {
				final Map<String, TLV> tlvMaps = tlvs.get(i);
				icca.add(new ICCA(tlvMaps));
			}
		}
		return icca;
	}

	public String getValueByTag(String tag) {
		// Throws if the instance was built with a null map.
		return (tlvs.containsKey(tag)) ? tlvs.get(tag).value : null;
	}

	public static List<ICCA> ICCA(String jsonstring) {
		try {
			JSONArray array = new JSONArray(jsonstring);
			List<Map<String, TLV>> tlvs = new ArrayList<Map<String, TLV>>();
			if (null != array && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					tlvs.add(TLVUtil.parseTLVdata(array.optString(i)));
				}
				return ICCA(tlvs);
			}
		} catch (Exception e) {
			return null;
		}
		// Reached for an empty array such as "[]".
		return null;
	}

}
