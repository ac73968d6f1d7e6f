/*
 * Converts a LAN/WiFi host address and port, both fixed NUL-padded byte fields, to and from a
 * 22-byte block: address at 0–15 and port at 16–21.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

/**
 * LAN/WiFi host settings, ASCII and NUL padded: NetServerIp[16], NetServerPort[6].
 */
public class NetSet implements StructInterface {
	public byte[] NetServerIp = new byte[16];
	public byte[] NetServerPort = new byte[6];

	/**
	 * Returns the live array, so writing into it changes the next toBytes output.
	 */
	public byte[] getNetServerIp() {
		return NetServerIp;
	}
	public byte[] getNetServerPort() {
		return NetServerPort;
	}

	@Override
	public byte[] toBytes() {
		byte[] b = new byte[size()];
		System.arraycopy(NetServerIp, 0, b, 0, 16);
		System.arraycopy(NetServerPort, 0, b, 16, 6);
		return b;
	}

	@Override
	public int size() {
		return 22;
	}

	@Override
	public void toBean(byte[] b) {
		System.arraycopy(b, 0, NetServerIp, 0, 16);
		System.arraycopy(b, 16, NetServerPort, 0, 6);
	}
}
