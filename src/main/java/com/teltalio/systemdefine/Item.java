/*
 * Plain key/value pair used as a selectable option, as in Define.getAccountTypes.
 */
package com.teltalio.systemdefine;

/**
 * 选项: key为取值, value为显示的文字
 */
public class Item {
	public Object key;
	public String value;

	public Item(Object key, String value) {
		this.key = key;
		this.value = value;
	}
}
