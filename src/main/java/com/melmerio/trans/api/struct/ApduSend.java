/*
 * Converts a command APDU to and from the 520-byte native layout: the 4 command bytes at 0–3,
 * little-endian Lc at 4–5, DataIn at 6–517 and little-endian Le at 518–519.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

/**
 * The C APDU_SEND: Command[4] (CLA INS P1 P2), short Lc, DataIn[512], short Le; 520 bytes.
 */
public class ApduSend implements StructInterface {
	public byte[] Command = new byte[4];
	public short Lc;
	public byte[] DataIn = new byte[512];
	public short Le;

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[size()];
		System.arraycopy(Command, 0, b, 0, 4);
		// For example, Lc 260 (0x0104) is written as the bytes 04 01.
		System.arraycopy(CommonConvert.shortToBytes(Lc), 0, b, 4, 2);
		System.arraycopy(DataIn, 0, b, 6, 512);
		System.arraycopy(CommonConvert.shortToBytes(Le), 0, b, 518, 2);
		return b;
	}

	@Override
	public int size() {
		return 520;
	}

	@Override
	public void toBean(byte[] b) {
		// The array must hold at least 520 bytes.
		System.arraycopy(b, 0, Command, 0, 4);
		Lc = CommonConvert.bytesToShort(new byte[] { b[4], b[5] });
		System.arraycopy(b, 6, DataIn, 0, 512);
		Le = CommonConvert.bytesToShort(new byte[] { b[518], b[519] });
	}
}
