package tw.com.melvono.singularsdk.lib2.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class involves the utilities of encryption or decryption by DES, 3DES, and AES.
 */
public class DESUtil {

	private static boolean debugEnabled=false;	

	// Removes the trailing 0xFF bytes from the data.
	private static byte[] stripTrailingPadding(byte[] data) {
		int len;
		for (len = data.length; len > 0; len--) {
			if (data[len - 1] != (byte) 0xFF) {
				break;
			}
		}
		if (len != data.length) {
			byte[] newData = new byte[len];
			System.arraycopy(data, 0, newData, 0, len);
			data = newData;
		}
		return data;
	}

	/**
	 * This method uses a 64 bits key to encrypt data in HEX format by DES.
	 * @param key
	 * @param des_data
	 * @return
	 */
	public static String encryptionDes(String key, String des_data){
		String result=null;
		byte[] mkey=Util.hexStringToByteArray(key);
		if(mkey==null) return null;
		try {
			SecureRandom sr = new SecureRandom();	
			DESKeySpec dks = new DESKeySpec(mkey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			// Set encrypt mode
			cipher.init(Cipher.ENCRYPT_MODE, key2,sr);
			byte[] resultbyte=cipher.doFinal(Util.hexStringToByteArray(des_data));
			result=Util.bytesToHexString(resultbyte);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * This method uses a 128 bits key to encrypt data in HEX format by 3DES.
	 * @param key
	 * @param des_data
	 * @return
	 */
	public static String encryptionTriDes(String key, String des_data){
		String result=null;
		byte[] mkey=Util.hexStringToByteArray(key);
		if(mkey.length==16){
			byte[] mkey2=new byte[24]; 
			System.arraycopy(mkey, 0, mkey2, 0, 16);
			System.arraycopy(mkey, 0, mkey2, 16, 8);
			mkey=mkey2;
		}
		try {	
			SecretKeySpec key2 = new SecretKeySpec(mkey, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			// Set encrypt mode
			cipher.init(Cipher.ENCRYPT_MODE, key2);			
			byte[] resultbyte=cipher.doFinal(Util.hexStringToByteArray(des_data));
			result=Util.bytesToHexString(resultbyte);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * This method uses a 128 bits key to decrypt data in HEX format by AES.
	 * @param key
	 * @param aesdata
	 * @return
	 */
	public String decryptionAES(String key,String aesdata) {
		String result=null;
		key=key.replace(" ", "");
		aesdata=aesdata.replace(" ", "");
		byte[] mkey=Util.hexStringToByteArray(key);
		if(mkey==null)return null;
		SecretKeySpec key2 = new SecretKeySpec(mkey,"AES");
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding ");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return null;
		}

		//初始化Cipher为DECRYPT_MODE，并传入密钥，进行解密
		try {
			cipher.init(Cipher.DECRYPT_MODE, key2);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return null;
		}
		byte[] aes_data=Util.hexStringToByteArray(aesdata);
		try {
			byte[] resultbyte=cipher.doFinal(aes_data);
			result=Util.bytesToHexString(stripTrailingPadding(resultbyte)); 
		} catch (Exception i) {
			System.out.println(i.toString());
		}
		return result;
	}

	/**
	 * This method uses a 64 bits key to decrypt data in HEX format by DES.
	 * @param key
	 * @param des_data
	 * @return
	 */
	public String decryptionDes(String key, String des_data){
		String result=null;
		key=key.replace(" ", "");
		des_data=des_data.replace(" ", "");
		byte[] mkey=Util.hexStringToByteArray(key);
		if(mkey==null) return null;
		try {
			// Create decryption key
			SecureRandom sr = new SecureRandom();	
			DESKeySpec dks = new DESKeySpec(mkey);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key2 = keyFactory.generateSecret(dks);
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			// Set decrypt mode
			cipher.init(Cipher.DECRYPT_MODE, key2,sr);
			// Decrypt data
			byte[] resultbyte=cipher.doFinal(Util.hexStringToByteArray(des_data));
			result=Util.bytesToHexString(stripTrailingPadding(resultbyte));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * This method uses a 128 bits key to decrypt data in HEX format by 3DES.
	 * @param key
	 * @param des_data
	 * @return
	 */
	public String decryptionTriDes(String key, String des_data){
		String result=null;
		key=key.replace(" ", "");
		des_data=des_data.replace(" ", "");
		byte[] mkey=Util.hexStringToByteArray(key);
		if(mkey.length==16){
			byte[] mkey2=new byte[24]; 
			System.arraycopy(mkey, 0, mkey2, 0, 16);
			System.arraycopy(mkey, 0, mkey2, 16, 8);
			mkey=mkey2;
		}
		try {	
			SecretKeySpec key2 = new SecretKeySpec(mkey, "DESede");
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			// Set decrypt mode
			cipher.init(Cipher.DECRYPT_MODE, key2);
			// Decrypt data
			byte[] resultbyte=cipher.doFinal(Util.hexStringToByteArray(des_data));
			result=Util.bytesToHexString(stripTrailingPadding(resultbyte));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return result;
	}
}
