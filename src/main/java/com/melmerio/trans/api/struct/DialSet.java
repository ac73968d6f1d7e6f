package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * Dial-up modem settings (phone numbers, timeouts). The Java side reads none of its fields, so it is kept as the raw
 * 64 bytes of the C struct.
 */
public class DialSet implements StructInterface {
	public byte[] buf = new byte[64];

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
