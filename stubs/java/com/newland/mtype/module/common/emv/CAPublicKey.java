/*
 * Stand-in for com.newland.mtype.module.common.emv.CAPublicKey of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; a CA
 * public key as loaded into the reader.
 */
package com.newland.mtype.module.common.emv;

/**
 * CA 公钥
 */
public class CAPublicKey {

	private final int index;
	private final int hashAlgorithm;
	private final int publicKeyAlgorithm;
	private final byte[] modulus;
	private final byte[] exponent;
	private final byte[] checkSum;
	private final String expirationDate;

	public CAPublicKey(int index, int hashAlgorithm, int publicKeyAlgorithm, byte[] modulus,
			byte[] exponent, byte[] checkSum, String expirationDate) {
		this.index = index;
		this.hashAlgorithm = hashAlgorithm;
		this.publicKeyAlgorithm = publicKeyAlgorithm;
		this.modulus = modulus;
		this.exponent = exponent;
		this.checkSum = checkSum;
		this.expirationDate = expirationDate;
	}

	public int getIndex() {
		return index;
	}
}
