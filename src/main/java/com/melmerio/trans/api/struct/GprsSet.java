/*
 * Converts the APN, host address and port, each a fixed NUL-padded byte field, to and from a
 * 54-byte block: APN at 0–31, address at 32–47 and port at 48–53.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * GPRS settings, ASCII and NUL padded: GprsApn1[32], GprsIp1[16], GprsPort1[6].
 */
public class GprsSet implements StructInterface {
	public byte[] GprsApn1 = new byte[32];
	public byte[] GprsIp1 = new byte[16];
	public byte[] GprsPort1 = new byte[6];

	/**
	 * The getters hand out the live arrays, so writes made through them reach the next toBytes
	 * call.
	 */
	public byte[] getGprsApn1() {
		return GprsApn1;
	}
	public byte[] getGprsIp1() {
		return GprsIp1;
	}
	public byte[] getGprsPort1() {
		return GprsPort1;
	}

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[size()];
		System.arraycopy(GprsApn1, 0, b, 0, 32);
		System.arraycopy(GprsIp1, 0, b, 32, 16);
		System.arraycopy(GprsPort1, 0, b, 48, 6);
		return b;
	}

	@Override
	public int size() {
		return 54;
	}

	@Override
	public void toBean(byte[] b) {
		// The array must hold at least 54 bytes.
		System.arraycopy(b, 0, GprsApn1, 0, 32);
		System.arraycopy(b, 32, GprsIp1, 0, 16);
		System.arraycopy(b, 48, GprsPort1, 0, 6);
	}
}
