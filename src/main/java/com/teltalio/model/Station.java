/*
 * Railway station name with full and short pinyin for input suggestions; toString returns the
 * name, which the suggestion widget fills into the box.
 */
package com.teltalio.model;

/**
 * 火车站: 站名, 全拼和简拼(用于输入提示)
 */
public class Station {

	private String name;
	private String pinyin;
	private String shortPinyin;

	public Station(String name, String pinyin, String shortPinyin) {
		this.name = name;
		this.pinyin = pinyin;
		this.shortPinyin = shortPinyin;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	/**
	 * 输入框选中提示后填入的文字, 即站名
	 */
	@Override
	public String toString() {
		return name;
	}
}
