/*
 * Parses BER-style tag-length-value data given as hexadecimal text, two characters per byte.
 * parseTLV(String, int) reads one element at an offset. The list and map builders call it
 * repeatedly and advance by the length of each element's data field, so each element's encoding
 * determines where the next one starts. The OnlyTL variants read only tags and lengths, for lists
 * that carry no values. Truncated input throws StringIndexOutOfBoundsException from substring
 * instead of returning a partial result.
 */
package com.teltalio.util;

import com.teltalio.model.TLV;
import com.teltalio.systemdefine.ICTagDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TLVUtil {
	public static Map<String, TLV> parseTLVdata(String data) {
		Map<String, TLV> map = new HashMap<String, TLV>();
		int currentIndex = 0;
		while (currentIndex < data.length()) {
			TLV tempTLV = parseTLV(data, currentIndex);
			currentIndex += tempTLV.data.length();
			// Only the first element with a given tag is kept, and later duplicates are skipped.
			if (!map.containsKey(tempTLV.tag)) {
				map.put(tempTLV.tag, tempTLV);
			}
		}
		return map;
	}

	public static Map<String, TLV> parseTLVOnlyTLData(String data) {
		Map<String, TLV> map = new HashMap<String, TLV>();
		int currentIndex = 0;
		while (currentIndex < data.length()) {
			TLV tempTLV = parseTLVOnlyTLData(data, currentIndex);
			currentIndex += tempTLV.data.length();
			// Unlike parseTLVdata, a repeated tag here replaces the earlier entry.
			map.put(tempTLV.tag, tempTLV);
		}
		return map;
	}
	public static TLV parseTLVOnlyTLData(String data, int index) {
		int tagLength = 1; // tag占的byte数
		// The tag is one byte unless ICTagDef.isSpecialTag rejects it and the byte ends in hex F.
		// For example, a first byte "9F" that isSpecialTag does not match takes four characters.
		String tag = data.substring(index, index + 2);
		if (!ICTagDef.isSpecialTag(tag)) { // 不是两个特殊标签
			if (tag.endsWith("F")) { // 是两个字节的tag
				tagLength++;
				tag = data.substring(index, index + 4);
			}
		}
		String strLength = data.substring(index + 2 * tagLength, index + 2
				* (tagLength + 1));
		if (strLength.startsWith("8")) {
			// 长度超过127
			int lengthByte = DataUtil.ConverHexStringToInt(strLength);// 表明用lenngthByte个byte表示长度
			int tempRealLength = lengthByte - 128;
			strLength = data.substring(index + 2 * tagLength, index + 2
					* (tagLength + 1 + tempRealLength));
		}
		TLV tlv = new TLV();
		tlv.tag = tag;
		tlv.length = DataUtil.ConverHexStringToInt(strLength);
		tlv.lengthString = strLength;
		// Here data is only the tag plus the length, so the caller's loop steps straight to the
		// next tag without skipping any value bytes.
		tlv.data = tag + strLength;
		return tlv;
	}
	/**
	 * Keeps every element in input order, duplicates included.
	 */
	public static List<TLV> parseTLVTLList(String data) {
		List<TLV> lst = new ArrayList<TLV>();
		int currentIndex = 0;
		while (currentIndex < data.length()) {
			TLV tempTLV = parseTLV(data, currentIndex);
			currentIndex += tempTLV.data.length();
			lst.add(tempTLV);
		}
		return lst;
	}

	/**
	 * Keeps every tag-and-length entry in input order, duplicates included.
	 */
	public static List<TLV> parseTLVOnlyTLList(String data) {
		List<TLV> lst = new ArrayList<TLV>();
		int currentIndex = 0;
		while (currentIndex < data.length()) {
			TLV tempTLV = parseTLVOnlyTLData(data, currentIndex);
			currentIndex += tempTLV.data.length();
			lst.add(tempTLV);
		}
		return lst;
	}

	public static TLV parseTLV(String data, int index) {
		int tagLength = 1; // tag占的byte数
		String tag = data.substring(index, index + 2);
		if (!ICTagDef.isSpecialTag(tag)) { // 不是两个特殊标签
			if (tag.endsWith("F")) { // 是两个字节的tag
				tagLength++;
				tag = data.substring(index, index + 4);
			}
		}
		String strLength = data.substring(index + 2 * tagLength, index + 2
				* (tagLength + 1));
		int tempRealLength = 0;
		// A first length byte from 0x80 to 0x8F counts the length bytes that follow. In "70 81 C8
		// ...", the byte 81 gives 129 − 128 = 1 extra byte, strLength becomes "81C8", and the
		// value is the next 200 bytes, or 400 hex characters.
		if (strLength.startsWith("8")) {
			// 长度超过127
			int lengthByte = DataUtil.ConverHexStringToInt(strLength);// 表明用lenngthByte个byte表示长度
			tempRealLength = lengthByte - 128;
			strLength = data.substring(index + 2 * tagLength, index + 2
					* (tagLength + 1 + tempRealLength));
		}

		TLV tlv = new TLV();
		tlv.tag = tag;
		// In the long form, the leading 8N byte is dropped so that only the count bytes make up
		// the length.
		tlv.length = DataUtil.ConverHexStringToInt(tempRealLength > 0 ? strLength.substring(2) : strLength);
		tlv.lengthString = strLength;
		// The value starts after the tag, the first length byte and any extra length bytes, each
		// of them two characters wide.
		tlv.value = data.substring(index + 2 * (tagLength + 1 + tempRealLength),
				index + 2 * (tagLength + 1 + tempRealLength + tlv.length));
		// Callers advance by tlv.data's length once this call returns.
		tlv.generateData();
		return tlv;
	}

	public static TLV parseTLV(String data) {
		int tagLength = 1; // tag占的byte数
		// Uses the same tag rules as parseTLV(String, int), but reads from the start of data.
		String tag = data.substring(0, 2);
		if (!ICTagDef.isSpecialTag(tag)) { // 不是两个特殊标签
			if (tag.endsWith("F")) { // 是两个字节的tag
				tagLength++;
				tag = data.substring(0, 4);
			}
		}
		String strLength = data.substring(2 * tagLength, 2 * (tagLength + 1));
		int tempRealLength = 0;
		if (strLength.startsWith("8")) {
			// 长度超过127
			int lengthByte = DataUtil.ConverHexStringToInt(strLength);// 表明用lenngthByte个byte表示长度
			tempRealLength = lengthByte - 128;
			strLength = data.substring(2 * tagLength, 2 * (tagLength + 1 + tempRealLength));
		}

		TLV tlv = new TLV();
		tlv.tag = tag;
		tlv.length = DataUtil.ConverHexStringToInt(strLength);
		tlv.lengthString = strLength;
		tlv.value = data.substring(2 * (tagLength + 1 + tempRealLength),
				2 * (tagLength + 1 + tempRealLength + tlv.length));
		tlv.generateData();
		return tlv;
	}

	public static TLV onDealTLVData(String data) {
		TLV tlv9F22 = parseTLV(data);
		// The input is expected to be one element followed by four hex characters. Otherwise the
		// last (element length + 4) characters are parsed again: a 20-character element in a
		// 30-character input is reparsed from index 6.
		if (tlv9F22.data.length() + 4 != data.length()) {
			// 长度不符时，取末尾部分重新解析
			String dealData9F22 = data.substring(data.length() - tlv9F22.data.length() - 4,
					data.length());
			tlv9F22 = parseTLV(dealData9F22);
			LogUtil.log("TLV \ufffd\ufffd\ufffd\ufffd\ufffd\ufffdTLV\ufffd\ufffd\ufffd:", dealData9F22);
		}
		return tlv9F22;
	}

	// 解析TLV数据返回一个列表
	// 一个TLV数据作为一个HashMap的值
	// 这样做是因为相同的tag可能会有多个，需要全部取出
	public static List<Map<String, TLV>> parseTLVTLListMap(String data) {
		List<Map<String, TLV>> lst = new ArrayList<Map<String, TLV>>();
		int currentIndex = 0;
		while (currentIndex < data.length()) {
			TLV tempTLV = parseTLV(data, currentIndex);
			currentIndex += tempTLV.data.length();

			// Each element gets its own one-entry map, so repeated tags all survive in input
			// order.
			Map<String, TLV> map = new HashMap<String, TLV>();
			map.put(tempTLV.tag, tempTLV);
			lst.add(map);
		}
		return lst;
	}

}
