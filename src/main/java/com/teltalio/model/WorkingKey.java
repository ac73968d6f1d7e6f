/*
 * Holds a set of working key strings and their sign time. They are read from a JSON object under
 * the upper-case key names declared here plus signtime. toJsonString writes them back under the
 * same names, so a saved string can be passed to the String constructor again.
 */
package com.teltalio.model;

import org.json.JSONObject;

/**
 * @ClassName: WorkingKey
 * @Description: 工作密钥对象
 */
public class WorkingKey {
	public static final String SIGNTIME = "signtime";
	public static final String WORKINGKEY_MAC = "MAC";
	public static final String WORKINGKEY_PIN = "PIN";
	public static final String WORKINGKEY_TRACK = "TRACK";
	public static final String WORKINGKEY_PAY = "PAY";//支付密钥
	public static final String WORKINGKEY_DATA = "DATA";//数据加密
	public static final String WORKINGKEY_MAC_CV = "MKCV";
	public static final String WORKINGKEY_PIN_CV = "PKCV";
	public static final String WORKINGKEY_TRACK_CV = "TKCV";

	/**
	 * Stored and written as a long under signtime; it is 0 when the key is absent.
	 */
	private long signTime;
	private String mac;
	private String pin;
	private String track;
	private String pay;
	private String data;
	private String maccv;
	private String pincv;
	private String trackcv;

	/**
	 * optString gives an empty string and optLong gives 0 for a missing key, so no field starts
	 * out null; a null json throws.
	 */
	public WorkingKey(JSONObject json) {
		signTime = json.optLong(SIGNTIME);
		mac = json.optString(WORKINGKEY_MAC);
		pin = json.optString(WORKINGKEY_PIN);
		track = json.optString(WORKINGKEY_TRACK);
		pay = json.optString(WORKINGKEY_PAY);
		data = json.optString(WORKINGKEY_DATA);
		maccv = json.optString(WORKINGKEY_MAC_CV);
		pincv = json.optString(WORKINGKEY_PIN_CV);
		trackcv = json.optString(WORKINGKEY_TRACK_CV);
	}

	/**
	 * Same mapping as the JSONObject constructor; it throws when the text is not a JSON object.
	 */
	public WorkingKey(String json) throws Exception {
		JSONObject jo = new JSONObject(json);
		signTime = jo.optLong(SIGNTIME);
		mac = jo.optString(WORKINGKEY_MAC);
		pin = jo.optString(WORKINGKEY_PIN);
		track = jo.optString(WORKINGKEY_TRACK);
		pay = jo.optString(WORKINGKEY_PAY);
		data = jo.optString(WORKINGKEY_DATA);
		maccv = jo.optString(WORKINGKEY_MAC_CV);
		pincv = jo.optString(WORKINGKEY_PIN_CV);
		trackcv = jo.optString(WORKINGKEY_TRACK_CV);
	}

	public String toJsonString() {
		String json = "";
		try {
			JSONObject obj = new JSONObject();
			// org.json drops a key whose value is null, so a field set to null through its setter
			// is left out of the output and reads back as an empty string.
			obj.put(WORKINGKEY_MAC, mac);
			obj.put(WORKINGKEY_PIN, pin);
			obj.put(WORKINGKEY_TRACK, track);
			obj.put(WORKINGKEY_PAY, pay);
			obj.put(WORKINGKEY_DATA, data);
			obj.put(WORKINGKEY_MAC_CV, maccv);
			obj.put(WORKINGKEY_PIN_CV, pincv);
			obj.put(WORKINGKEY_TRACK_CV, trackcv);
			obj.put(SIGNTIME, signTime);
			json = obj.toString();
		} catch (Exception e) {
		}
		// Returns an empty string when building the JSON throws, because the catch swallows the
		// exception.
		return json;
	}

	public long getSignTime() {
		return signTime;
	}

	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getMaccv() {
		return maccv;
	}

	public void setMaccv(String maccv) {
		this.maccv = maccv;
	}

	public String getPincv() {
		return pincv;
	}

	public void setPincv(String pincv) {
		this.pincv = pincv;
	}

	public String getTrackcv() {
		return trackcv;
	}

	public void setTrackcv(String trackcv) {
		this.trackcv = trackcv;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

}
