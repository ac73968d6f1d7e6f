/*
 * Holds a time of day as separate hour, minute and second bytes, each with a getter and a setter.
 */
package com.melmerio.trans.api.struct;

public class TimeUser {
	private byte Hour;
	private byte Min;
	private byte Sec;

	public byte getHour() {
		return Hour;
	}
	public void setHour(byte hour) {
		Hour = hour;
	}
	public byte getMin() {
		return Min;
	}
	public void setMin(byte min) {
		Min = min;
	}
	public byte getSec() {
		return Sec;
	}
	public void setSec(byte sec) {
		Sec = sec;
	}
}
