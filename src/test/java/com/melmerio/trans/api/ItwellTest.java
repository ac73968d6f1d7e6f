package com.melmerio.trans.api;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The ISO 8583 bitmap rule of Itwell.RemoveField: field 1 is the top bit of the first byte.
 */
public class ItwellTest {
	@Test
	public void removeFieldBitmap() {
		byte[] bitmap = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		Itwell.RemoveField(1, bitmap);
		Itwell.RemoveField(8, bitmap);
		Itwell.RemoveField(9, bitmap);
		Itwell.RemoveField(64, bitmap);
		Itwell.RemoveField(0, bitmap);
		assertArrayEquals(new byte[] { 0x7E, 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE }, bitmap);
	}
}
