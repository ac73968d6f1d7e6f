/*
 * Stand-in for com.icbc.mpay.util.ExtReaderFactory of the ICBC audio-jack card reader SDK (a vendor jar
 * that no package registry serves). It plays the reader with a small fake PBOC debit card in it:
 * SELECT by name answers the PPSE and the card's application with their FCI, READ RECORD 1 of SFI 1
 * answers track 2 data, anything else the card's status words. APDUs and answers are hex strings, the
 * answer ending in SW1 SW2.
 */
package com.icbc.mpay.util;

import android.content.Context;

public class ExtReaderFactory {
	/** Above 0 once InitUtils has found and checked a reader on the audio jack. */
	public static int initState = 0;
	static final String SERIAL = "ICBC00000001";
	private static final String PPSE = "325041592E5359532E4444463031";
	private static final String AID = "A000000333010101";
	private static final String PAN = "6222021234567890123";
	private static ExtReaderFactory instance;
	private boolean audio;

	public static ExtReaderFactory getInstance(Context context) {
		if (instance == null)
			instance = new ExtReaderFactory();
		return instance;
	}

	public boolean initReader() {
		audio = initState > 0;
		return audio;
	}

	public void uninitAudio() {
		audio = false;
	}

	public String sendApdu(String apdu) {
		if (!audio)
			return "";
		String a = apdu.toUpperCase();
		if (a.startsWith("00A40400") && a.length() >= 10) {
			String name = a.substring(10);
			if (name.equals(PPSE))
				return tlv("6F", tlv("84", PPSE) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", AID) + tlv("87", "01"))))) + "9000";
			if (name.equals(AID))
				return tlv("6F", tlv("84", AID) + tlv("A5", tlv("50", "50424F43204445424954"))) + "9000";
			return "6A82";
		}
		if (a.startsWith("00B2010C"))
			return tlv("70", tlv("57", PAN + "D30122011234")) + "9000";
		if (a.startsWith("00B2"))
			return "6A83";
		return "6D00";
	}

	private static String tlv(String tag, String value) {
		return tag + String.format("%02X", value.length() / 2) + value;
	}
}
