package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * WiFi settings (SSID, key, local address). The Java side reads none of its fields, so it is kept as the raw
 * 96 bytes of the C struct.
 */
public class WifiSet implements StructInterface {
	public byte[] buf = new byte[96];

	@Override
	public byte[] toBytes() {
		return buf.clone();
	}

	@Override
	public int size() {
		return buf.length;
	}

	@Override
	public void toBean(byte[] b) {
		System.arraycopy(b, 0, buf, 0, buf.length);
	}
}
