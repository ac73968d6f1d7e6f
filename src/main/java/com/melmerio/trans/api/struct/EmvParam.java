package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * The EMV kernel's terminal parameters. The Java side reads none of its fields, so it is kept as the raw
 * 256 bytes of the C struct.
 */
public class EmvParam implements StructInterface {
	public byte[] buf = new byte[256];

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
