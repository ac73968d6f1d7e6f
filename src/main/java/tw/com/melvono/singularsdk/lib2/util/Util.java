package tw.com.melvono.singularsdk.lib2.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides converting tools for SDK users at their needs.
 */
public class Util {

	/** Debug mode strong indicator.	 */
	private static boolean debugEnabled=false;

	/** Bits with value 0 in manchester code format. */
	public static final String MANCHESTER_0="01";

	/** Bits with value 1 in manchester code format.	 */
	public static final String MANCHESTER_1="10";

	/** Bits with start bit in manchester code format. */
	public static final String MANCHESTER_BIT_START="10";

	/** Bits with end bit in manchester code format. */
	public static final String MANCHESTER_BIT_END="01"; 

	/** Bits with high level in audio format. */
	public static final byte MANCHESTER_HIGH=(byte) 0x7F;

	/** Bits with low level in audio format. */
	public static final byte MANCHESTER_LOW=(byte)0x80;   

	/** Bits with sync header in manchester code format. */
	public static final String MANCHESTER_SYNC="01010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101";


	/**
	 * Adds manchester sync header to the beginning of the manchester audio data.
	 * @param data Manchester format audio data.
	 * @return Audio data with manchester sync header.
	 */
	public static String addManchesterSyncCode(String data){
		StringBuilder audio=new StringBuilder();		
		audio.append(MANCHESTER_SYNC);

		for(int i=0;i<(data.length()/16);i++){
			audio.append(MANCHESTER_BIT_START)
				 .append(data.substring(i<<4,(i<<4)+16))
				 .append(MANCHESTER_BIT_END);
		}

		int rem=data.length()%16;
		if(rem!=0){
			audio.append(MANCHESTER_BIT_START)
				 .append(data.substring(data.length()-rem,data.length()))
				 .append(MANCHESTER_BIT_END);
		}
		return audio.toString();
	}

	/**
	 * Convert a byte array to int values in little-endian order.
	 * @param b Byte array of the input values.
	 * @return Values as int array.
	 */
	public static int[] array2ByteToInt(byte[] b) {
		IntBuffer intBuf=ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
		int[] array=new int[intBuf.remaining()];
		intBuf.get(array);
		return array;
	}

	/**
	 * Convert each character of a string to its hexadecimal code.
	 * @param value Input string.
	 * @return Hexadecimal codes of the input characters.
	 */
	public static String asciiToHex(String value){
		StringBuilder strbuilder=new StringBuilder();		
		for(int i=0;i<value.length();i++){
			char c=value.charAt(i);
			strbuilder.append(Integer.toHexString(c));
		}
		return strbuilder.toString();
	}

	public static String binToManchester(String bins){
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<bins.length();i++){
			char bb=bins.charAt(i);
			if('0'==bb) sb.append(MANCHESTER_0);			
			if('1'==bb) sb.append(MANCHESTER_1);
		}		
		return sb.toString();
	}


	/**
	 * Convert a short binary string into hexadecimal string.
	 * @param bin Binary string.
	 * @return Hexadecimal string.
	 */
	public static String binaryToHex(String bin){
		String s=Long.toHexString(Long.parseLong(bin, 2));
		if(s.length()==1) s="0"+s;
		return s;
	}

	/**
	 * Convert a byte array to hexadecimal string.
	 * @param byteArr Byte array.
	 * @return Hexadecimal string of input byte array.
	 */
	public static String bytesToHexString(byte[] byteArr){
		StringBuffer strbuf=new StringBuffer();
		for(int i=0;i<byteArr.length;i++){
			String strhex=Integer.toHexString(byteArr[i]&0xFF);
			if(strhex.length()==1) strhex='0'+strhex;
			strbuf.append(strhex.toUpperCase());
		}	
		return strbuf.toString();
	}

	/**
	 * Add CRC to the end of a hexadecimal string.
	 * @param hexStr Hexadecimal string.
	 * @return Hexadecimal string with CRC.
	 */
	public static String getCommandCRC(String hexStr){
		long crc=0x0;
		for(int i=0;i<hexStr.length();i+=2){
			crc^=Long.parseLong(hexStr.substring(i, i+2),16);
		}
		String crcstr=Long.toHexString(crc).toUpperCase();
		if(crcstr.length()==1) crcstr="0"+crcstr;		
		return hexStr+crcstr;
	}

	/**
	 * Convert a decimal number represent by binary string to 2 bytes of short.
	 * @param bin Decimal number represents by binary string.
	 * @return Decimal number in 2 bytes of short.
	 */
	public static byte[] binaryToShortBytes(String bin){
		byte[] data={0,0};
		BigInteger bi=new BigInteger(bin,2);
		byte[] bs=bi.toByteArray();

		if(bs.length==1){
			data[0]=bs[0];
		}else if(bs.length>1){
			data[1]=bs[bs.length-2];
			data[0]=bs[bs.length-1];
		}

		return data;
	}

	/**
	 * Get data from a string with sub length.
	 * @param str String.
	 * @param length Sub string length.
	 * @return String with the sub length
	 */
	public static String getStringRightPart(String str,int length){
		if(str==null||"".equals(str)||str.length()<length){
			return str;
		}else{
			int start= str.length()-length;
			String re=str.substring(start, str.length());
			return re;			
		}		 
	}

	/**
	 * Check if the command need to be contributed by several packages.
	 * @param resp Response.
	 * @return If the next package of command is needed return true.
	 */
	public static boolean haveNextPackageToSend(String resp){		
		boolean b=false;
		try{
			b="0A".equals(resp.substring(6, 8).toUpperCase().trim());
		}catch(Exception e){
			b=false;	
		}		
		return b;
	}

	/**
	 * Convert a hexidecimal string to a byte array.
	 * @param hex Hexidecimal string.
	 * @return A byte array with same value of the input hexidecimal string.
	 */
	public static byte[] hexStringToByteArray(String hex){		
		int len = hex.length();
		byte[] data = new byte[len / 2];
		int cc=0;
		for (int i = 0; i < len; i += 2) {
			data[cc] = (byte) ((Character.digit(hex.charAt(i), 16) <<4)
					+ Character.digit(hex.charAt(i+1), 16));
			cc++;
		}
		return data;
	}

	/**
	 * Convert a hexidecimal string of ASCII code to the single characters of the ASCII code value.
	 * @param value A hexidecimal string of ASCII code.
	 * @return Single characters of the ASCII code value.
	 */
	public static String hexToASCII(String value){
		if(value.length()%2!=0){
			return "";
		}		
		StringBuilder strbuilder=new StringBuilder();
		for(int i=0;i<value.length()-1;i=i+2){
			String output=value.substring(i, (i+2));
			int decimal=Integer.parseInt(output,16);
			strbuilder.append((char)decimal);
		}		
		return strbuilder.toString();
	}

	/**
	 * Convert hexidecimal string to binary string.
	 * @param hex Hexidecimal string.
	 * @return Binary string.
	 */
	public static String hexToBinary(String hex){
		long i=Long.parseLong(hex, 16);
		return Long.toBinaryString(i);
	}

	/***
	 * Convert hexidecimal format string to integer format for data store.
	 * @param hex Hexidecimal string.
	 * @return Integer format for data store.
	 */
	public static int hexToInt(String hex){		
		int value=-1;
		try{
			value=Integer.parseInt(hex, 16);
		}catch(NumberFormatException ex){
		}				
		return value;
	}	

	/**
	 * Convert an integer to a hexidecimal string.
	 * @param value Integer.
	 * @return Hexidecimal string.
	 */
	public static String intToHex(int value){
		String strhex="";
		try{
			strhex=Integer.toHexString(value).toUpperCase();
		}catch(Exception ex){
		}
		if((strhex.length()%2)!=0){
			strhex="0"+strhex;
		}		
		return strhex;
	}

	/**
	 * Convert an integer to a hexidecimal string.
	 * @param value Integer.
	 * @return Hexidecimal string.
	 */
	public static String intToHexNoFormat(int value){
		String strhex="";
		try{
			strhex=Integer.toHexString(value).toUpperCase();
		}catch(Exception ex){
		}
		return strhex;
	}

	/**
	 * Check if the data CRC correct
	 * @param data Data string.
	 * @return If the CRC correct return true.
	 */
	public static boolean isCRCCorrect(String data){
		String crc2=data.substring(data.length()-2, data.length());
		String tt=data.substring(0, data.length()-2);		
		long crc=0x0;
		for(int i=0;i<tt.length();i+=2){
			crc=crc^Long.parseLong(tt.substring(i, i+2),16);
		}
		String cc=Long.toHexString(crc).toUpperCase();
		if(cc.length()==1){
			cc="0"+cc;
		}
		if(crc2.equals(cc)){
			return true;
		}else{
			return false;
		}		
	}

	/**
	 * Check if the single command package ends.
	 * @param inp String from the reader.
	 * @return If the package ends return true.
	 */
	public static boolean isPackageFinished(String inp){
		boolean b=true;
		try{
			String c2=inp.substring(2, 3).toUpperCase().trim();
			String c3=inp.substring(3, 4).toUpperCase().trim();
			b=c2.equals(c3);
		}catch(Exception e){
			b=true;	
		}		
		return b;
	}

	/**
	 * Check if the string empty.
	 * @param str String.
	 * @return If the string is empty return true.
	 */
	public static boolean isStringEmpty(String str){
		if(str==null||"".equals(str.trim())||"null".equals(str.trim())) return true;		
		return false;
	}

	/**
	 * Convert a long integer to a hexidecimal string.
	 * @param linti Long integer number.
	 * @param size Size of the return hexidecimal string.
	 * @return Hexidecimal string with input size.
	 */
	public static String longToHex(long linti,int size){
		String strhex="";
		try{
			strhex=Long.toHexString(linti).toUpperCase();
		}catch(Exception ex){
		}		

		if(size!=-1){			
			String tt="";
			int st=(size-strhex.length());
			if(st>0){
				for(int i=0;i<st;i++)	tt=tt+"0";			
			}
			strhex=tt+strhex;
		}		
		return strhex;
	}

	public static String manchesterEncodeToString(byte[] data_byte){
		StringBuffer sb=new StringBuffer();
		String binstr=toBinary(data_byte);
		for(int i=0;i<binstr.length();i++){
			if(binstr.charAt(i)=='0'){
				sb.append(MANCHESTER_0);
			}else{
				sb.append(MANCHESTER_1);
			}
		}

		return sb.toString();
	}

	public static String manchesterToBin(String manchesterData,String mode){
		if("".equals(manchesterData.trim())){
			return "";
		}
		StringBuilder sb=new StringBuilder();
		int i=0;
		if(MANCHESTER_BIT_END.equals(mode)){
			while(i<manchesterData.length()){
				String tmp=manchesterData.substring(i, i+2);
				if(MANCHESTER_0.equals(tmp)){
					sb.append("0");
				}
				if(MANCHESTER_1.equals(tmp)){
					sb.append("1");
				}	
				i+=2;
			}
		}
		if(MANCHESTER_BIT_START.equals(mode)){
			while(i<manchesterData.length()){
				String tmp=manchesterData.substring(i, i+2);
				if(MANCHESTER_1.equals(tmp)){
					sb.append("0");
				}
				if(MANCHESTER_0.equals(tmp)){
					sb.append("1");
				}	
				i+=2;
			}
		}
		return sb.toString();
	}

	public static String[] splitCommandInLength(String command,String inputdata,int splitlen){
		Pattern ptn=Pattern.compile(".{1,"+splitlen+"}");
		Matcher mat=ptn.matcher(inputdata);
		LinkedList<String> ls=new LinkedList<>();
		int cc=0;
		while(mat.find()){
			ls.add(command.replaceAll("<DATA>", inputdata.substring(mat.start(),mat.end())));
			cc++;
		}
		String[] outputs=ls.toArray(new String[ls.size()]);
		String tt=Util.intToHexNoFormat(cc);
		if(outputs.length==1){
			outputs[0]=outputs[0].replaceAll("ND", "00");
		}
		for(int i=0;i<outputs.length;i++){
			outputs[i]=outputs[i].replaceAll("ND", Util.intToHexNoFormat(i+1)+tt);
			outputs[i]=outputs[i].replaceAll("NN", Util.intToHex((outputs[i].length()-6)/2));
		}
		return outputs;
	}

	public static LinkedList splitStringInLength(String blockstr,int length){
		LinkedList result=new LinkedList();
		if(blockstr.length()==length){
			result.add(blockstr);
		}else{

			Pattern ptn=Pattern.compile(".{1,"+length+"}");
			Matcher mat=ptn.matcher(blockstr);
			while(mat.find()){
				String re=blockstr.substring(mat.start(),mat.end());
				result.add(re);
			}
		}
		return result;
	}

	/**
	 * Convert byte array to binary string.
	 * @param byteArray Byte array.
	 * @return Binary string.
	 */
	public static String toBinary( byte[] byteArray ) {
		StringBuilder binStr =new  StringBuilder( byteArray.length << 3);
		int d = 0; 
		for ( int i = 0; i < byteArray.length * 8; i++ ) {
			d = ((byteArray[i/8] << ( i % 8)) & 0x80);
			binStr.append((d == 0) ? '0' : '1');
		}
		return binStr.toString();
	}

	public static short[] wrapToShortSquareWave(String data,int samplerate){		
		short[] wrapData=new short[samplerate];
		for(int i=0;i<data.length();i++){
			if(data.charAt(i)=='0'){	
				wrapData[i*12]=32767;
				wrapData[i*12+1]=32767;
				wrapData[i*12+2]=32767;
				wrapData[i*12+3]=32767;
				wrapData[i*12+4]=32767;
				wrapData[i*12+5]=32767;
				wrapData[i*12+6]=32767;
				wrapData[i*12+7]=32767;
				wrapData[i*12+8]=32767;
				wrapData[i*12+9]=32767;
				wrapData[i*12+10]=32767;
				wrapData[i*12+11]=32767;
			}else{
				wrapData[i*12]=-32767;
				wrapData[i*12+1]=-32767;
				wrapData[i*12+2]=-32767;
				wrapData[i*12+3]=-32767;
				wrapData[i*12+4]=-32767;
				wrapData[i*12+5]=-32767;
				wrapData[i*12+6]=-32767;
				wrapData[i*12+7]=-32767;
				wrapData[i*12+8]=-32767;
				wrapData[i*12+9]=-32767;
				wrapData[i*12+10]=-32767;
				wrapData[i*12+11]=-32767;
			}	
		}
		return wrapData;
	}

}
