package com.melmerio.trans.api;

/**
 * The masking wrappers treat the native results as unsigned 32-bit values. Other methods fill the
 * caller's buffers in place.
 */
public class MathsApi {
	public static long AscToLong_Api(byte[] sAsc,int ucLen){
		long ret = AscToLongSub_Api(sAsc,ucLen);
		// Keeps only the low 32 bits, so a raw native result of -1 comes back as 4294967295
		// instead of a negative long.
		ret &= 0xFFFFFFFFl;
		return ret;
	}
	/**
	 * Returns the raw value without masking. AscToLong_Api applies the 32-bit mask on top of it.
	 */
	public native static long AscToLongSub_Api(byte[] sAsc, int ucLen);
	public static long BcdToLong_Api(byte[] sBcdBuf,int iBcdLen){
		long ret = BcdToLongSub_Api(sBcdBuf,iBcdLen);
		// Same 32-bit mask as AscToLong_Api. A raw result of -1 becomes 4294967295.
		ret &= 0xFFFFFFFFl;
		return ret;
	}
	/**
	 * Raw, unmasked result. BcdToLong_Api is the masked form.
	 */
	public native static long BcdToLongSub_Api(byte[] sBcdBuf,int iBcdLen);
	
	public native static void LongToAsc_Api(long lSource,byte[] sAscBuf);
	/**
	 * Takes the source as a long. U32ToBcd below takes an int for the same kind of BCD output.
	 */
	public native static int LongToBcd_Api(byte[] sBcdBuf,long lSource,int iBcdLen);

	/**
	 * lSource is a Java int, so values of 2147483648 and above arrive here as negative numbers.
	 */
	public native static void U32ToBcd(byte[] sBcdBuf,int lSource,int iBcdLen);
	public native static void AscToBcd_Api(byte[] sBcdBuf,byte[] sAscBuf,int iAscLen);
	public native static void BcdToAsc_Api(byte[] sAscBuf,byte[] sBcdBuf,int iAscLen);
	/**
	*<p>函数说明：bcd码加法运算</p>
	*@param  byte[] bcdBuf 在输入缓冲区中输入N个字节各为被加数的BCD码,在返回数据缓冲区中返回结果
	*@param  byte[] addBcdBuf 输入N个字节为加数的BCD码
	*@param  int iBcdLen N允许值0~255
	*@return N 个字节的BCD码加法运算结果,溢出的第N+1个字节的值(为0或1)放在输入缓冲区bcdBuf[0]中
	*/
	public native static int BcdAdd_Api(byte[] bcdBuf,byte[] addBcdBuf,int iBcdLen);
	/**
	*<p>函数说明：bcd码减法运算</p>
	*@param  byte[] bcdBuf 在输入缓冲区中输入N个字节各为被减数的BCD码,在返回数据缓冲区中返回结果
	*@param  byte[] addBcdBuf 输入N个字节为减数的BCD码
	*@param  int iBcdLen N允许值0~255
	*@return  N 个字节的BCD码减法运算结果,溢出的第N+1个字节的值(为0或1)放在输入缓冲区bcdBuf[0]中
	*/
	public native static int BcdSub_Api(byte[] bcdBuf,byte[] addBcdBuf,int iBcdLen);
	/**
	*<p>函数说明：bcd码自减一运算</p>
	*@param  byte[] bcdBuf 输入缓冲区中输入N个字节的BCD码
	*@param  int iBcdLen N允许值0~255
	*@return 
	*/
	public native static int BcdDec_Api(byte[] bcdBuf,int iBcdLen);
	/**
	*<p>函数说明：bcd码自增一运算</p>
	*@param  byte[] bcdBuf 输入缓冲区中输入N个字节的BCD码
	*@param  int iBcdLen N允许值0~255
	*@return 
	*/
	public native static int BcdInc_Api(byte[] bcdBuf,int iBcdLen);
	/**
	*<p>函数说明：asc码加法运算</p>
	*@param  byte[] ascBuf 输入N个字节数字字符串为被加数asc码,返回N个字节数字字符串结果
	*@param  byte[] addAscBuf  输入N个字节数字字符串为加数asc码
	*@param  int iAscLen  N允许值0~255
	*@return 
	*/
	public native static int AscAdd_Api(byte[] ascBuf,byte[] addAscBuf,int iAscLen);
	/**
	*<p>函数说明：asc码减法运算</p>
	*@param  byte[] ascBuf 输入N个字节数字字符串为被减数asc码,返回N个字节数字字符串结果
	*@param  byte[] subAscBuf  输入N个字节数字字符串为减数asc码
	*@param  int iAscLen N允许值0~255
	*@return
	*/
	public native static int AscSub_Api(byte[] ascBuf,byte[] subAscBuf,int iAscLen);
	/**
	*<p>函数说明：asc码减一运算</p>
	*@param  byte[] ascBuf 输入N字节数字字符串asc码
	*@param  int iAscLen 允许值0~255
	*@return 
	*/
	public native static int AscDec_Api(byte[] ascBuf,int iAscLen);
	/**
	*<p>函数说明：asc码加一运算</p>
	*@param  byte[] ascBuf 输入N字节数字字符串asc码
	*@param  int iAscLen 允许值0~255
	*@return 
	*/
	public native static int AscInc_Api(byte[] ascBuf,int iAscLen);
	/**
	*<p>函数说明：判断闰年(主要用于RTC机时计算中)</p>
	*@param  int iYear 入参 输入Iyear是一个4位数表示的年份数值
	*@return 是闰年返回1,否则返回0
	*/
	public native static int LeepYear(int iYear);
	/**
	*<p>函数说明：序列异或(较验的一种算法)</p>
	*@param  byte[] caBuf 起始地址
	*@param  int iLen 字节数
	*@return 
	*/
	public native static int XorCalc_Api(byte[] caBuf,int iLen);
	/**
	*<p>函数说明：DES 加解密算法</p>
	*@param  byte[] sReslt 在返回字符串中返回8 字节的密文或明文数据
	*@param  byte[] sData 在输入数据字符串中输入8 字节的明文数据
	*@param  byte[] sKey  输入DES 设备密钥, 16 字节，
	*@param  int ucFlag bit0 为0时使用单长度密钥;bit0 为1时使用双长度密钥；bit1为0时加密;bit1为1时解密，其它保留
	*@return 
	*/
	public native static void DesCalc_Api(byte[] sReslt, byte[] sData, byte[] sKey, int ucFlag);
	/**
	*<p>函数说明：DES 加解密算法</p>
	*@param  byte[] sReslt 在返回字符串中返回8 字节的密文或明文数据
	*@param  byte[] sData 在输入数据字符串中输入8 字节的明文数据
	*@param  byte[] sKey  输入DES 设备密钥, 16 字节，
	*@param  int ucFlag bit0 为0时使用单长度密钥;bit0 为1时使用双长度密钥；bit1为0时加密;bit1为1时解密，其它保留
	*@return 
	*/
	public native static void Des3Calc_Api(byte[] sReslt, byte[] sData, byte[] sKey, int ucFlag);
	
	public native static int bcd_to_byte(int bcdbuf);
	/**
	*<p>函数说明：压缩的asc码的结束判断函数</p>
	*@param  byte[]  usascbuf 压缩的字符串src
	*@param  int ulen 压缩的字符串src的长度
	*@return 
	*/
	public native static int dat_asclen(byte[] usascbuf,int ulen);
	
	/**
	*<p>函数说明：压缩的asc码转成非压缩的asc码</p>
	*@param  byte[] buf 压缩的字符串src
	*@param  int alen 压缩的字符串src的长度
	*@return 
	*/
	public native static void dat_asc_pack_right(byte[] buf,int alen);
	
	/**
	*<p>函数说明：4位压缩码转成字符</p>
	*@param  int ucpackdat 一个字节BCD码的数据src
	*@return 
	*/
	public native static int abcd_to_asc(int ucpackdat);
	
	/**
	*<p>函数说明：字符型的16进制数字转成4位压缩码</p>
	*@param  int disbyte	输入:字符型的16进制数字
	*@return  4位压缩码
	*/
	public native static int aasc_to_bcd(int disbyte);
	
	/**
	*<p>函数说明：取高4位</p>
	*@param  int ucpackdat CHAR型的数据
	*@return
	*/
	public native static int dat_high4bit(int ucpackdat);
	
	/**
	*<p>函数说明：取低4位</p>
	*@param  int ucpackdat CHAR型的数据
	*@return
	*/
	public native static int dat_low4bit(int ucpackdat);
	
	/**
	*<p>函数说明：short型转成二个字节的byte[]</p>
	*@param  byte[] ukpSrc 2个字节的数组依次为低字节,高字节
	*@param  int ushtSrc SHORT型数据
	*@return
	*/
	public native static void short2byte(byte[] ukpSrc,int ushtSrc);
	
	/**
	*<p>函数说明：二个字节的byte[]转成short整型数据</p>
	*@param  byte[] ukpSrc 2个字节的数组依次为低字节,高字节
	*@return SHORT型数据
	*/
	public native static short byte2short(byte[] ukpSrc);
	
}
