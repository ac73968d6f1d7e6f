/*
 * Converts a host address and port, each a fixed NUL-padded byte field, to and from a 22-byte
 * block: address at 0–15 and port at 16–21.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * CDMA host settings, ASCII and NUL padded: CdmaIp1[16], CdmaPort1[6].
 */
public class CdmaSet implements StructInterface {
	public byte[] CdmaIp1 = new byte[16];
	public byte[] CdmaPort1 = new byte[6];

	/**
	 * The getters return the live arrays, so writing into them changes the next toBytes output.
	 */
	public byte[] getCdmaIp1() {
		return CdmaIp1;
	}
	public byte[] getCdmaPort1() {
		return CdmaPort1;
	}

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[size()];
		System.arraycopy(CdmaIp1, 0, b, 0, 16);
		System.arraycopy(CdmaPort1, 0, b, 16, 6);
		return b;
	}

	@Override
	public int size() {
		return 22;
	}

	@Override
	public void toBean(byte[] b) {
		System.arraycopy(b, 0, CdmaIp1, 0, 16);
		System.arraycopy(b, 16, CdmaPort1, 0, 6);
	}
}
