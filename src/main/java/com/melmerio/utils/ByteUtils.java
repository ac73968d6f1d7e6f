package com.melmerio.utils;

/**
 * C string and memory helpers for the byte[] buffers that stand in for C pointers.
 */
public class ByteUtils {
	public static void memcpy(byte[] dst, byte[] src, int n) {
		System.arraycopy(src, 0, dst, 0, n);
	}

	public static void memcpy(byte[] dst, int dOff, byte[] src, int sOff, int n) {
		System.arraycopy(src, sOff, dst, dOff, n);
	}

	/** Copies the whole of src to the start of dst. */
	public static void memcpy(byte[] dst, byte[] src) {
		System.arraycopy(src, 0, dst, 0, src.length);
	}

	public static void memset(byte[] b, int v, int n) {
		memset(b, 0, v, n);
	}

	public static void memset(byte[] b, int off, int v, int n) {
		for (int i = 0; i < n; i++)
			b[off + i] = (byte) v;
	}

	/** Index of the first 0, or the length when there is none. */
	public static int strlen(byte[] b) {
		for (int i = 0; i < b.length; i++)
			if (b[i] == 0)
				return i;
		return b.length;
	}

	public static byte[] subBytes(byte[] b, int from, int len) {
		byte[] r = new byte[len];
		System.arraycopy(b, from, r, 0, len);
		return r;
	}

	public static byte[] subBytes(byte[] b, int from) {
		return subBytes(b, from, b.length - from);
	}
}
