/*
 * Mutable TLV unit as hex text; call generateData after setting tag, lengthString and value to
 * rebuild data.
 */
package com.teltalio.model;

/**
 * IC卡数据的一个TLV单元(十六进制文本)
 */
public class TLV {
	public String tag;
	public int length;
	public String lengthString;
	public String value;
	/** tag + lengthString + value */
	public String data;

	public void generateData() {
		data = tag + lengthString + value;
	}
}
