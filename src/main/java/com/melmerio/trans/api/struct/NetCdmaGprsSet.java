package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;
import com.melmerio.utils.CommonConvert;

/**
 * Wireless link settings: connectMode (1 = a new connection for each exchange), 4 bytes.
 */
public class NetCdmaGprsSet implements StructInterface {
	public int connectMode;

	@Override
	public byte[] toBytes() {
		return CommonConvert.intToBytes(connectMode);
	}

	@Override
	public int size() {
		return 4;
	}

	@Override
	public void toBean(byte[] b) {
		connectMode = CommonConvert.bytesToInt(b);
	}
}
