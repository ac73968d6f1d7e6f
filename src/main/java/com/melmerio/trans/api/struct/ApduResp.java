/*
 * Converts a response APDU to and from the 516-byte native layout: little-endian LenOut at 0–1,
 * DataOut at 2–513, SWA at 514 and SWB at 515.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

/**
 * The C APDU_RESP: short LenOut, DataOut[512], SWA, SWB; 516 bytes.
 */
public class ApduResp implements StructInterface {
	public short LenOut;
	public byte[] DataOut = new byte[512];
	public byte SWA;
	public byte SWB;

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[size()];
		System.arraycopy(CommonConvert.shortToBytes(LenOut), 0, b, 0, 2);
		System.arraycopy(DataOut, 0, b, 2, 512);
		b[514] = SWA;
		b[515] = SWB;
		return b;
	}

	@Override
	public int size() {
		return 516;
	}

	@Override
	public void toBean(byte[] b) {
		// The array must hold at least 516 bytes; a shorter one throws.
		LenOut = CommonConvert.bytesToShort(new byte[] { b[0], b[1] });
		System.arraycopy(b, 2, DataOut, 0, 512);
		SWA = b[514];
		SWB = b[515];
	}
}
