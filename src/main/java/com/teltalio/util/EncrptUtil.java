/*
 * Hex-string wrappers around single DES in ECB mode without padding, a two-key triple DES built
 * from three such DES calls, an MD5 hex digest, a PIN block builder, and chunked RSA public-key
 * encryption with a key read from XML. Inputs are turned into bytes through DataUtil and
 * zero-padded to the 8-byte block where a method pads at all. The DES-based string methods return
 * uppercase hex. The triple-DES encrypt path runs encrypt(k1), decrypt(k2), encrypt(k1) and the
 * decrypt path runs the mirror order, so the two round-trip only with the same 32-hex-digit key.
 * RSAEncode gets its key from getPublicKeyFromXml and returns Base64 text.
 */
package com.teltalio.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 加解密工具类
 *
 * */
public class EncrptUtil {
	/**
	 * 获取字符串的MD5值
	 * 异常时返回值为空字符串“”
	 * */
	public static String getMd5String(String str)
	{
		MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception ex) {
        	ex.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits rather than encoded, so the digest equals MD5 of
        // the ISO-8859-1 bytes only for chars up to U+00FF. A null argument throws.
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            // Zero-pads each byte to two hex digits, so the result is always 32 characters before
            // uppercasing.
            if (val < 16)
                hexValue.append("0");
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString().toUpperCase();
	}
	
	 /** 
     * 将16进制字符串进行3DES加密(关键字type=EDE) 
     * 
     * @param Hextring 
     *            加密前的16进制字符串，不足16位的倍数时补0 
     * @param key 
     *            32位16进制密钥 
     * @return 加密后的16进制字符串 
     * @throws Exception 
     */  
    public static String onThreeDESedeEcodeHexString(String Hextring,String key) throws Exception  
    {  
        if (Hextring == null || Hextring.length() <= 0) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0778\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u0237");  
        }
        if (key == null || key.length() !=32) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f");  
        }
       byte[] keyByte = DataUtil.ConverHexStringToByteArray(key);
       
       int bLength = Hextring.length();
       // Rounds the hex length up to a multiple of 16 digits (8 bytes). For example, 20 digits
       // become 32, so srcByte is 16 bytes and the 6 bytes after the 10 copied ones stay zero. An
       // odd-length input makes ConverHexStringToByteArray return null and arraycopy throw.
       if(Hextring.length()%16!=0)
       {
    	   bLength +=(16-(Hextring.length()%16));
       }
       byte[] srcByte = new byte[bLength/2];
       byte[] ts = DataUtil.ConverHexStringToByteArray(Hextring);
       System.arraycopy(ts, 0, srcByte, 0, ts.length);
      
       byte[] k1 = Arrays.copyOfRange(keyByte, 0, 8);
       byte[] k2 = Arrays.copyOfRange(keyByte, 8, 16);
      
       // Encrypt with k1, decrypt with k2, then encrypt with k1. Each pass is single DES over all
       // blocks in ECB mode, and the result is also printed to stdout.
       byte[] b1 = DESedeEcode(srcByte, k1);
       byte[] b2 = DESedeDecode(b1, k2);
       byte[] result = DESedeEcode(b2, k1);
       String dst = DataUtil.ConverByteToHexString(result);
       System.out.println("3DES \ufffd\ufffd\ufffd\ufffd dst:"+dst);
        return dst; 
   }  
    /** 
     * 将十进制字符串进行3DES加密(关键字type=EDE) 
     * 
     * @param DString 
     *            加密前的十进制字符串 
     * @param key 
     *            32位16进制密钥 
     * @return 加密后的16进制字符串 
     * @throws Exception 
     */  
    public static String onThreeDESedeEcode(String DString,String key) throws Exception  
    {  
        if (DString == null || DString.length() <= 0) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0778\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u0237");  
        }
        // Each decimal digit becomes one byte holding its value, so "123" becomes "010203", which
        // the hex path then pads to 16 digits. A non-digit throws NumberFormatException.
        return onThreeDESedeEcodeHexString(DataUtil.ConverDStringToHexString(DString),key); 
   }  
    /** 
     * 将16进制字符串进行3DES解密(关键字type=EDE) 
     * 
     * @param src 
     *            解密前的16进制字符串，长度为16的倍数 
     * @param key 
     *            32位16进制密钥 
     * @return 解密后的16进制字符串 
     * @throws Exception 
     */  
    public static String onThreeDESedeDecode(String src,String key) throws Exception  
    {  
        // Only whole 8-byte blocks (a multiple of 16 hex digits) are accepted, because NoPadding
        // cannot decrypt a partial block. The empty string also passes this check.
        if (src == null || src.length()%16 !=0) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0778\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u0237");  
        }
        if (key == null || key.length() !=32) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f");  
        }
       byte[] keyByte = DataUtil.ConverHexStringToByteArray(key); 
       byte[] srcByte = DataUtil.ConverHexStringToByteArray(src);
      
       byte[] k1 = Arrays.copyOfRange(keyByte, 0, 8);
       byte[] k2 = Arrays.copyOfRange(keyByte, 8, 16);
      
       // Runs the mirror order of the encrypt path: decrypt with k1, encrypt with k2, decrypt with
       // k1. Zero bytes added during encryption remain at the end of the returned hex.
       byte[] b1 = DESedeDecode(srcByte, k1);
       byte[] b2 = DESedeEcode(b1, k2);
       byte[] result = DESedeDecode(b2, k1);
       String dst = DataUtil.ConverByteToHexString(result);
       System.out.println("3DES \ufffd\ufffd\ufffd\ufffd src:"+src);
        return dst; 
   }  
    /** 
     * DES加密 
     * 
     * @param src 
     *            数据源 
     * @param key 
     *            密钥，长度必须是8的倍数 
     * @return 返回加密后的数据，长度是8的倍数 
     * @throws Exception 
     */  
    public static byte[] DESedeEcode(byte[] src, byte[] key) throws Exception {  
        // DES算法要求有一个可信任的随机数源  
        SecureRandom sr = new SecureRandom();  
        // 从原始密匙数据创建一个DESKeySpec对象  
        DESKeySpec dk = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dk); 
        // 用密匙初始化Cipher对象  
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  
        // ECB takes no IV, so the SecureRandom does not change the output: the same key and data
        // always give the same blocks. DESKeySpec reads the first 8 key bytes and throws if fewer
        // exist. With NoPadding, src must be a multiple of 8 bytes or doFinal throws.
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);  
        // 现在，获取数据并加密  
        // 正式执行加密操作  
        byte[] dstByte = cipher.doFinal(src); 
        if(dstByte!=null)
        {
        	String dst = DataUtil.ConverByteToHexString(dstByte);
        }
        return dstByte;  
    }  
  
    /** 
     * DES解密 
     * 
     * @param src 
     *            数据源 
     * @param key 
     *            密钥，长度必须是8的倍数 
     * @return 返回解密后的原始数据 
     * @throws Exception 
     */  
    public static byte[] DESedeDecode(byte[] src, byte[] key) throws Exception {  
        // DES算法要求有一个可信任的随机数源  
        SecureRandom sr = new SecureRandom();  
        // 创建一个DESKeySpec对象  
        DESKeySpec dk = new DESKeySpec(key);
        // 创建一个密匙工厂  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        // 将DESKeySpec对象转换成SecretKey对象  
        SecretKey securekey = keyFactory.generateSecret(dk);  
        // Cipher对象实际完成解密操作  
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  
        // 用密匙初始化Cipher对象  
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);  
        // 真正开始解密操作  
        byte[] dstByte = cipher.doFinal(src);
        if(dstByte!=null)
        {
        	String dst = DataUtil.ConverByteToHexString(dstByte);
        }
        return dstByte;  
    } 
    
    /** 
     * DES加密 
     * 
     * @param src 
     *            数据源，不足8的倍数时补0 
     * @param key 
     *            16进制表示的密钥 
     * @return 返回加密后数据的16进制字符串 
     * @throws Exception 
     */  
    public static String DESedeEcode(String src, String key) throws Exception {  
    	String dst = src;
        if (src == null || src.length() <= 0) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0778\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u0237");  
        }
        if (key == null) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f");  
        }
       // Padding is computed from the character count, which equals the byte count because ASCII
       // encodes one byte per char. For example, "12345" gets three zero bytes to reach 8.
       int bLength = src.length();
       if(src.length()%8!=0)
       {
    	   bLength +=(8-(src.length()%8));
       }
        // The key is only null-checked here. Fewer than 16 hex digits leave DESKeySpec without 8
        // bytes, so it throws, and an odd digit count already throws in hexStr2ByteArr.
        byte[] keyByte = DataUtil.hexStr2ByteArr(key);
        // The source is treated as text, not hex, and characters outside ASCII are encoded as '?'.
        byte[] srcByte = Arrays.copyOf(src.getBytes("ASCII"), bLength);
        // DES算法要求有一个可信任的随机数源  
        SecureRandom sr = new SecureRandom();  
        // 从原始密匙数据创建一个DESKeySpec对象  
        DESKeySpec dk = new DESKeySpec(keyByte);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dk); 
        // 用密匙初始化Cipher对象  
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);  
        // 现在，获取数据并加密  
        // 正式执行加密操作  
        byte[] dstByte = cipher.doFinal(srcByte); 
        if(dstByte!=null)
        {
        	dst = DataUtil.ConverByteToHexString(dstByte);
        }
        LogUtil.log("Util", "DESS \ufffd\ufffd\ufffd\ufffd dst:"+dst);
        return dst;  
    }  
  
    /** 
     * DES解密 
     * 
     * @param src 
     *            数据源 
     * @param key 
     *            16进制表示的密钥，长度必须是16 
     * @return 返回解密后数据的16进制字符串 
     * @throws Exception 
     */  
    public static String DESedeDecode(String src, String key) throws Exception {  
        String dst = src;
        if (src == null || src.length() <= 0) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0778\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd\u0237");  
        }
        // Here the key must be exactly 16 hex digits (8 bytes), and src is hex forming whole
        // 8-byte blocks. The returned hex is the raw plaintext bytes, including any zero padding,
        // not the original text.
        if (key == null || key.length() !=16) {  
            throw new Exception("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u053f");  
        }
       byte[] keyByte = DataUtil.hexStr2ByteArr(key); 
       byte[] srcByte = DataUtil.ConverHexStringToByteArray(src);
        // DES算法要求有一个可信任的随机数源  
        SecureRandom sr = new SecureRandom();  
        // 创建一个DESKeySpec对象  
        DESKeySpec dk = new DESKeySpec(keyByte);
        // 创建一个密匙工厂  
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
        // 将DESKeySpec对象转换成SecretKey对象  
        SecretKey securekey = keyFactory.generateSecret(dk);  
        // Cipher对象实际完成解密操作  
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");  
        // 用密匙初始化Cipher对象  
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);  
        // 真正开始解密操作  
        byte[] dstByte = cipher.doFinal(srcByte);
        if(dstByte!=null)
        {
        	dst = DataUtil.ConverByteToHexString(dstByte);
        }
        return dst;  
    } 
    /**
     * 使用主密钥解密工作密钥
     * 即 解密（主密钥的前8字节） 
     *    加密（主密钥的后8字节）
     *    解密（主密钥的前8字节） 
     * */
    public static String DecodeWorkingKeyUseMainKey(String MK,String WK) throws Exception
    {
    	// The working key is the data and the main key is the cipher key, so WK needs whole
    	// 16-digit blocks and MK must be exactly 32 hex digits.
    	return onThreeDESedeDecode(WK,MK);
    }
    
    /**
     * 使用工作密钥加密PIN
     * */
    public static String EncodePinWhithPan(String PinKey,String Pin,String Pan) throws Exception
    {
    	Pan = StringUtil.leftPad("0", Pan, 16);
    	// Both fields are meant to reach 16 hex digits through StringUtil padding: "0" on the left
    	// of the PAN, and a fixed "06" prefix with "F" fill for the PIN, so PIN "123456" is
    	// expected to become "06123456FFFFFFFF".
    	Pin = StringUtil.rightPad("F", "06"+Pin, 16);
    	
    	byte[] pans = DataUtil.ConverHexStringToByteArray(Pan);
    	byte[] pins = DataUtil.ConverHexStringToByteArray(Pin);
    	// If the fields decode to different lengths, bytesOXR returns null. That becomes an empty
    	// hex string, which the triple-DES method rejects with an exception. Otherwise the XORed
    	// block is encrypted under the 32-digit PinKey.
    	byte[] datas = DataUtil.bytesOXR(pans, pins);
    	LogUtil.log("EncrptUtil", "EncodePinWhithPan");
    	return onThreeDESedeEcodeHexString(DataUtil.ConverByteToHexString(datas),PinKey);
    }
    
    /**生成一对RSA公私钥*/
	public static String[] RSAGenerateKey(){
		try {
			KeyPairGenerator mKeyPairGenerator = KeyPairGenerator.getInstance("RSA");
			mKeyPairGenerator.initialize(1024, new SecureRandom());
			KeyPair keyPair = mKeyPairGenerator.generateKeyPair();
			PrivateKey mPrivateKey = keyPair.getPrivate();
			PublicKey mPublicKey = keyPair.getPublic();
			LogUtil.log("EncrptUtil", "PublicKey:" + mPublicKey.toString());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static String RSASignData(String data){
		return data;
	}
	
	/**使用公钥加密数据*/
	public static String RSAEncode(String data,String xmlPublicKey) throws Exception{
		String result = null;
		try {
			// The text is encoded as UTF-8. Any failure, including one from the byte overload, is
			// logged and rethrown.
			byte[] source = data.getBytes("utf8");
			result = RSAEncode(source, xmlPublicKey);
		} catch (Exception e) {
			LogUtil.log("EncrptUtil", "String transfer byte[] Faild!"+e.getMessage());
			throw e;
		}
		return result;
	}
	
	/**使用公钥分段加密数据，结果以Base64返回*/
	public static String RSAEncode(byte[] source,String xmlPublicKey) throws Exception{
		String result = null;
		try {
			// getPublicKeyFromXml returns null on any parse problem, so cipher.init then throws,
			// and the catch below logs and rethrows that error.
			PublicKey publicKey = getPublicKeyFromXml(xmlPublicKey);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			int length = source.length;
			int offset = 0;
			int i = 0;
			// Each pass encrypts at most 117 input bytes as a separate RSA block and appends the
			// whole ciphertext block. For example, 300 bytes go out as chunks of 117, 117 and 66,
			// giving three blocks. 117 is the PKCS#1 v1.5 input limit for a 1024-bit modulus (128
			// minus 11).
			int MAXENCRYPTSIZE = 117;
			LogUtil.log("EncrptUtil", "Encrpt MAXENCRYPTSIZE:"+MAXENCRYPTSIZE);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while(length - offset > 0){
				byte[] cache;
				if(length - offset > MAXENCRYPTSIZE){
					cache = cipher.doFinal(source, offset, MAXENCRYPTSIZE);
				}else{
					cache = cipher.doFinal(source, offset, length - offset);
				}
				outStream.write(cache, 0, cache.length);
				// Offset is recomputed from the chunk count rather than accumulated. This gives
				// the same value because every chunk except the last is exactly 117 bytes.
				offset = (++i) * MAXENCRYPTSIZE;
			}
			byte[] data = outStream.toByteArray();
			// An empty source leaves data empty, so reading data[0] for this log throws
			// ArrayIndexOutOfBoundsException, which is rethrown.
			LogUtil.log("EncrptUtil", "data size:"+ data.length +", data index0:" + data[0] + ",index1:"+ data[1] +",index.."+ data[data.length-1]);
			// Base64.DEFAULT wraps long output across lines and ends it with a newline.
			result = Base64.encodeToString(data, Base64.DEFAULT);
			LogUtil.log("EncrptUtil", "Encrpt Data:"+ result);
			
		} catch (Exception e) {
			LogUtil.log("EncrptUtil", "RSA encode Faild!"+e.getMessage());
			throw e;
		}
		return result;
	}

	/**从XML字符串读取公钥*/
	private static PublicKey getPublicKeyFromXml(String xmlPublicKey) {
		PublicKey mPublicKey = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持时忽略
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(xmlPublicKey);
			InputSource is = new InputSource(sr);
			Document document = builder.parse(is);
			Element element = document.getDocumentElement();
			// Only direct children of the root are scanned. Whitespace text nodes are visited but
			// ignored by name, and a repeated Modulus or Exponent keeps the last value seen.
			NodeList mNodeList = element.getChildNodes();
			String modulus = null;
			String exponent = null;
			LogUtil.log("EncrptUtil", "mNodeList size :"+mNodeList.getLength());
			for(int i = 0;i < mNodeList.getLength();i++){
				Node mNode = mNodeList.item(i);
				String name = mNode.getNodeName();
				String value = mNode.getTextContent();
				LogUtil.log("EncrptUtil", "Node Name :"+ name + ",Node Content:" + mNode.getTextContent());
				if(name.equals("Modulus")){
					modulus = value;
				}else if(name.equals("Exponent")){
					exponent = value;
				}
			}
			LogUtil.log("EncrptUtil", "xmlPublicKey"+xmlPublicKey+", Modulus:"+ modulus + ", Exponent:"+exponent);
			// A missing or empty Modulus or Exponent gives null instead of an exception, with
			// emptiness decided by StringUtil.isEmpty.
			if(StringUtil.isEmpty(modulus)||StringUtil.isEmpty(exponent))
			{
				return null;
			}
			
			byte[] m = Base64.decode(modulus,Base64.DEFAULT);
			byte[] e = Base64.decode(exponent,Base64.DEFAULT);
			// Signum 1 reads the decoded bytes as an unsigned big-endian number, so a leading byte
			// with its top bit set does not make the value negative.
			BigInteger b1 = new BigInteger(1,m);
			BigInteger b2 = new BigInteger(1,e);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(b1, b2);
			mPublicKey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			// Any parse or key-building error is logged and swallowed, leaving null for the
			// caller.
			LogUtil.log("EncrptUtil", "PublicKey from xmlString !"+e.getMessage());
		}
		
		return mPublicKey;
	}
	
}
