package com.melmerio.base.interfaces;

/**
 * A C struct of the terminal library, written to and read from its byte layout.
 */
public interface StructInterface {
	byte[] toBytes();

	int size();

	void toBean(byte[] buf);
}
