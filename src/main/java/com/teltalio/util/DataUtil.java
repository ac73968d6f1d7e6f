/*
 * Static conversions between bytes, ints, hex text, decimal digit strings and binary text, plus a
 * Luhn check-digit calculator. Most hex parsing goes through ConverHexStringToByte, and most hex
 * output goes through the "%02X" formatting in ConverByteToHexString. Those two therefore set the
 * case and sign handling for the pair-wise converters. Methods share no state. Odd-length hex
 * makes the array and list converters return null, while in several other methods malformed input
 * surfaces as a runtime parse or index exception.
 */
package com.teltalio.util;

import java.util.ArrayList;
import java.util.List;

/*
 * 数据工具类
 * 一些类型转化的方法
 */
public class DataUtil {
	
	/**
	 * 将Byte的补码转化为原码
	 * 如-1 -->255
	 * @param b 原始值
	 * */
	public static int converByteToInt(byte b)
	{
		// Masking drops the sign extension added by byte-to-int promotion, so -1 becomes 255.
		return b & 0xFF;
	}
	
	/**
	 * 将int值的低8位以两位16进制字符串表示，再按十进制解析为byte返回
	 * 如原始值 0x12 转为字符串 "12"，返回值为byte类型的12
	 * */
	public static byte encodeHex(int integer) {
        StringBuffer buf = new StringBuffer(2);
        // The assignment keeps the low 8 bits, and a zero high nibble gets a leading 0, so 0x05
        // gives "05".
        if (((integer = integer & 0xff) >>> 4) == 0) {
            buf.append(0);
        }
        buf.append(Long.toString(integer, 16));
		
        // The hex digits are parsed as decimal, so 0x12 gives 12, while 0x1A gives "1a" and
        // Byte.parseByte throws NumberFormatException.
        return Byte.parseByte(buf.toString());
	}
	
	/** 
     * 将byte数组转换为16进制字符串（小于0x10的字节不补0）
     *  
     * @param arrB 
     * @return 16进制字符串
     */  
    public static String byteArr2HexStr(byte[] arrB)
    {
        int iLen = arrB.length;  
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍  
        StringBuffer sb = new StringBuffer(iLen * 2);  
        for (int i = 0; i < iLen; i++) {  
            // Digits come from Integer.toString in lowercase and without padding, so
            // {0x01,(byte)0xAB} gives "1ab".
            int intTmp = arrB[i];  
            // 把负数转换为正数  
            while (intTmp < 0) {  
                intTmp = intTmp + 256;  
            }  
            sb.append(Integer.toString(intTmp, 16));  
        }  
        return sb.toString();  
    }  
    
    /** 
     * 将表示byte的字符串再转换会byte 
     *  
     * @param strIn 
     * @return 
     */  
    public static byte[] hexStr2ByteArr(String strIn) {  
        // Expects an even count of ASCII hex digits. An odd count makes the last two-byte String
        // constructor run past the array and throw.
        byte[] arrB = strIn.getBytes();  
        int iLen = arrB.length;  
      
        // 两个字符表示一个字节，所以字节数组长度是字符串长度除2  
        byte[] arrOut = new byte[iLen / 2];   
        for (int i = 0; i < iLen; i = i + 2) {  
            String strTmp = new String(arrB, i, 2);  
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);  
        }  
        return arrOut;  
    }  
	
	/**
	 * 将十进制字符串的每一位数字转为两位16进制字符串
	 * 如 123 转为 010203
	 * */
	public static String ConverDStringToHexString(String str)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i<str.length();i++)
		{
			char c = str.charAt(i);
			// A non-digit character throws NumberFormatException. Each digit becomes two uppercase
			// hex characters, e.g. '7' gives "07".
			int n = Integer.parseInt(c+"");
			sb.append(ConverByteToHexString((byte)n));
		}
		return sb.toString();
	}
	/**
	 * 从左往右读取，两个字符为一组，按十进制解析后拼接
	 * 如 "0102" 转为 "12"
	 * */
	public static String ConverHexStringToDString(String str)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i<str.length();)
		{
			// Pairs are parsed as decimal, so "0A" throws. An odd length makes the last substring
			// throw StringIndexOutOfBoundsException.
			String s = str.substring(i,i+2);
			int n = Integer.parseInt(s);
			sb.append(n);
			i+=2;
		}
		return sb.toString();
	}
	/**
	 * 直接返回传入的字符串
	 * */
	public static String changeHexString2CharStringData(String t)
	{
		return t;
	}
	/**
	 * 将代表字符的字符串
	 * 转为字节数组
	 * 返回值为字节对应的 十六进制数  字符串
	 * */
	private static String ConverStringToByteArray(String str)
	{
		byte[] result = new byte[str.length()];
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i<str.length();i++)
		{
			char c = str.charAt(i);
			byte in = (byte)c;
			result[i] = in; 
			sb.append(Integer.toHexString(in)+" ");
		}
		System.err.println("src="+str+"------dst="+sb.toString());
		return sb.toString();
	}
	
	/**
	 * 将字符的值以16进制的字符串表示（如 字符 A 即 0x41）
	 * 转为字符串(A)
	 * */
	public static String ConverByteHexStringToString(String str)
	{
		StringBuilder sb = new StringBuilder();
		String[] strs = str.split(" ");
		for(int i = 0;i<strs.length;i++)
		{
			String s = strs[i];
			byte in = ConverHexStringToByte(s);
			char c = (char)in;
			sb.append(c);
		}
		System.err.println("src="+str+"------dst="+sb.toString());
		
		return sb.toString();
	}
	
	/**
	 * 以16进制的字符串每两个十六进制数 为一组转为byte数组
	 * 如48656C6C6F将转为{48,65,6C,6C,6F}
	 * */
	public static byte[] ConverHexStringToByteArray(String hexString)
	{
		byte[] result = null;
		// Odd length gives null, empty input gives a zero-length array, and a non-hex pair throws
		// NumberFormatException.
		if(hexString.length()%2!=0)
		{
			result = null;
		}else{
			result = new byte[hexString.length()/2];
			for(int i = 0;i<result.length;i++)
			{
				String s = hexString.substring(i*2,(i+1)*2);
				byte in = ConverHexStringToByte(s);
				result[i] = in; 
			}
		}
		
		return result;
	}
	/**
	 * 以16进制的字符串每两个十六进制数 为一组转为byte数组
	 * 如48656C6C6F将转为{48,65,6C,6C,6F}
	 * */
	public static List<Byte> ConverHexStringToListByte(String hexString)
	{
		List<Byte> bytes = null;
		if(hexString.length()%2!=0)
		{
			bytes = null;
		}else{
			bytes = new ArrayList<Byte>();
			for(int i = 0;i<hexString.length()/2;i++)
			{
				String s = hexString.substring(i*2,(i+1)*2);
				byte in = ConverHexStringToByte(s);
				bytes.add(in); 
			}
		}
		return bytes;
	}
	/**
	 * 将16进制的字符串值转为Byte 如 FF  转为-1 （补码）
	 * */
	public static byte ConverHexStringToByte(String str)
	{
		// Parses the whole string and then keeps only the low 8 bits, so "FF" and "1FF" both give
		// -1.
		return Integer.valueOf(str,16).byteValue();
	}
	/**
	 * 将byte数组的数据转为int整型值
	 * 如{0x01,0x01,0xFF,0x00} 转为 16908032 （0x0101FF00）
	 * */
	public static int ConvertByteArrayToInt(byte[] bytes,int offset)
	{
		// Reads min(bytes.length, 4) bytes starting at offset, most significant first. The checks
		// use the whole array length, so offset plus that count must stay in bounds. A shorter
		// array fills only the low lanes: {0x12,0x34} gives 0x1234.
		int idex = offset;
		int value = 0;
		if(bytes.length>3)
		{
			// Each mask cancels sign extension. In {0x01,0x01,0xFF,0x00}, the -1 shifted by 8 is
			// 0xFFFFFF00 and the mask keeps 0xFF00, giving 0x0101FF00 overall.
			value = value|(bytes[idex++]<<24&0xFF000000);
		}
		if(bytes.length>2)
		{
			value = value|(bytes[idex++]<<16&0x00FF0000);
		}
		if(bytes.length>1)
		{
			value = value|(bytes[idex++]<<8&0x0000FF00);
		}
		if(bytes.length>0)
		{
			value = value|(bytes[idex++]&0x000000FF);
		}
		return value;
	}
	/** 
	 * 将int转为低字节在前，高字节在后的byte数组 
	 */  
	public byte[] intToByteArray(int i) {  
	    // Little-endian, the reverse byte order of ConvertIntToByteArray: 0x12345678 gives
	    // {0x78,0x56,0x34,0x12}. Unlike its neighbours, this method is not static.
	    byte[] abyte0 = new byte[4];  
	    abyte0[0] = (byte) (0xff & i);  
	    abyte0[1] = (byte) ((0xff00 & i) >> 8);  
	    abyte0[2] = (byte) ((0xff0000 & i) >> 16);  
	    abyte0[3] = (byte) ((0xff000000 & i) >> 24);  
	    return abyte0;  
	}
	
	/**
	 * 将byte数组的数据转为int整型值
	 * 如{0x01,0x01,0xFF,0x00} 转为 16908032 （0x0101FF00）
	 * */
	public static int ConvertByteArrayToInt(byte[] bytes)
	{
		return ConvertByteArrayToInt(bytes,0);
	}
	/** 
	 * 将int类型的数据转换为byte数组 
	 * 原理：将int数据中的四个byte取出，分别存储 
	 * @param n int数据 
	 * @return 生成的byte数组 
	 */  
	public static byte[] ConvertIntToByteArray(int n) {  
	    byte[] b = new byte[4];  
	    b[0] = (byte) (n >> 24 & 0xff);  
	    b[1] = (byte) (n >> 16 & 0xff);  
	    b[2] = (byte) (n >> 8 & 0xff);  
	    b[3] = (byte) (n & 0xff);  
	    return b;  
	}  
	
	/**
	 * 将16进制的字符串值转为int 如 FF  转为255 
	 * */
	public static int ConverHexStringToInt(String str)
	{
		
		// Narrowing to a byte and then masking keeps the result in 0..255, so "FF" and "1FF" both
		// give 255.
		return Integer.valueOf(str,16).byteValue()&0x00FF;
	}
	/**
	 * 将字节转为16进制字符串
	 * 如 byte 0xFF 转为字符串 FF
	 * */
	public static String ConverByteToHexString(byte b)
	{
		// For a Byte argument, %X prints negatives as unsigned and %02 pads to two digits, so -1
		// gives "FF" and 5 gives "05".
		String result = String.format("%02X", b);
		return result;
	}
	/**
	 * 将字节数组以16进制字符串表示
	 * */
	public static String ConverByteToHexString(byte[] bs)
	{
		if(bs!=null){
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<bs.length;i++)
			{
				sb.append(ConverByteToHexString(bs[i]));
			}
			return sb.toString();
		}else {
			return "";
		}
	}
	
	public static String ConverByteToLogHexString(byte[] bs){
		if(bs!=null){
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<bs.length;i++)
			{
				sb.append(ConverByteToHexString(bs[i])+" ");
			}
			return sb.toString();
		}else {
			return "";
		}
	}
	/**
	 * 将长度为偶数的字符串从第2个字符开始每隔一个取一个字符，并转为大写
	 * 如 A1B2C3  -->123
	 * @param string 
	 * **/
	public static String ConverHexToHexString(String string)
	{
		// Empty input gives an empty string, null or odd-length input comes back unchanged, and
		// the kept characters are uppercased.
		if(string!=null && string.length()%2==0)
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0;i<string.length()/2;i++)
			{
				int index = i*2+1;
				sb.append(string.charAt(index));
			}
			string = sb.toString().toUpperCase();
			return string;
		}
		return string;
	}
	/**
	 * 将两组byte按位异或操作
	 * @param btye1
	 * @param byte2
	 * **/
	public static byte[] bytesOXR(byte[] btye1,byte[] byte2)
	{
		// The array is allocated before the length check, so a null first array throws. Unequal
		// lengths give null.
		byte[] result = new byte[btye1.length];
		if(btye1.length!=byte2.length)
		{
			result = null;
		}else{
			for(int i=0;i<result.length;i++)
			{
				result[i] = (byte)(btye1[i]^byte2[i]);
			}
		}
		return result;
	}
	
	/*
	 * 将byte类型 转为二进制字符串表示
	 * 如 0xFF 码值为11111111
	 * @data 
	 * 
	 * */
	public static String ConvertByteToBinaryString(byte data)
	{
		// Masking keeps toBinaryString within 0..255, so -1 gives "11111111" instead of 32 ones.
		// leftPad is called with "0" and 8 to widen short results such as "101" for 5.
		String arg = Integer.toBinaryString(data & 0xFF);
		return StringUtil.leftPad("0", arg, 8);
	}
	/*
	 * 将byte数组以二进制字符串表示 
	 * 如 0xFF  ， 0xFF 将转为 11111111 11111111
	 * @param datas
	 * 
	 * */
	public static String ConvertByteToBinaryString(byte[] datas)
	{
		StringBuilder sb = new StringBuilder();
		for(byte b:datas)
		{
			sb.append(ConvertByteToBinaryString(b)+" ");
		}
		return sb.toString().trim();
	}
	/**
	 * 按Luhn算法计算传入字符串的校验位
	 * @param string 为不包含校验位的完整字符串
	 * @return Luhn校验位值，字符串为空或含非数字字符时返回-1
	 * */
	public static int doLuhn(String string)
	{
		int result;
		try {
			if(StringUtil.isEmpty(string))
			{
				result = -1;
			}else {
				int len = string.length();
				int sum = 0;
				int r = 0;
				char c;
				// Doubling starts at the rightmost character because the check digit, not yet
				// present, would occupy the position after it.
				boolean isdouble = true;
				for(int i = len-1;i>=0;i--)
				{
					c  = string.charAt(i);
					r = Integer.parseInt(c+"");
					// 从末位往前数，第一，三，五位等的值乘2
					if(isdouble){
						r*=2;
					}
					if(r>9)
					{
						// A doubled digit is at most 18, so adding its two digits equals
						// subtracting 9: 8*2=16 gives 7.
						r = r%10+r/10;
					}
					sum += r;
					
					if(isdouble)
					{
						isdouble = false;
					}else{
						isdouble=true;
					}
				}
				sum = sum%10;
				// For "7992739871", the doubled digits sum to 2+7+6+4+9=28 and the rest sum to 39.
				// The total 67 mod 10 is 7, so the check digit is 3.
				result = sum==0?0:(10-sum);
			}
			
		} catch (Exception e) {
			result = -1;
			
		}
		return result;
	}
	
}
