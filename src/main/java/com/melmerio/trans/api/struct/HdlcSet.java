/*
 * Converts one int link type to and from 4 little-endian bytes; for example, LinkType 1 becomes 01
 * 00 00 00.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

/**
 * Modem link settings: LinkType (0 = synchronous HDLC), 4 bytes.
 */
public class HdlcSet implements StructInterface {
	public int LinkType;

	public int getLinkType() {
		return LinkType;
	}

	@Override
	public byte[] toBytes() {
		return CommonConvert.intToBytes(LinkType);
	}

	@Override
	public int size() {
		return 4;
	}

	@Override
	public void toBean(byte[] b) {
		// Only the first 4 bytes of b are read.
		LinkType = CommonConvert.bytesToInt(b);
	}
}
