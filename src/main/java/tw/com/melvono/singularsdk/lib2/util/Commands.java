package tw.com.melvono.singularsdk.lib2.util;

/**
 * Contains all the command used to communication with the reader.<br><br><b>Patch Command</b><br/>
 * <table border=1 cellspacing=0>
 * <tr><th>1B</th><th>00</th>	<th>NN</th><th>&lt;DATA&gt;</th><th>CRC Code</th></tr>
 * <tr><td>STX</td><td>Next package or Final package</td><td>Data length</td><td>Data of command</td><td>CRC Code</td></tr>
 * </table><br><b>Responding or Sending data by package</b><br/>
 * <table border=1 cellspacing=0>
 * <tr><th>1C</th><th>00</th><th>01</th><th>0A</th><th>CRC Code</th></tr>
 * <tr><td>STX</td><td>Next package or Final package</td><td>Data length(Total length)</td><td>Control code</td><td>CRC Code</td></tr>
 * </table>
 */
@SuppressWarnings("javadoc")
public class Commands {


	public static final String[] COPMMANDS={
		"AA;AA;Initial;00",
		"1B00022521;1C00NNSW;GetVersion;01",
		"1B00022524;1C00NNSW;GetReaderSN;02",
		"1B00NN2525<DATA>;1C0001001D;SetReaderSN;03",
		"1B00022527;1C000200001E;GiveUpAction;04",
		"1B0002252B;1C00NNSW;DetectBattery;05",
		"1B0003252CTT;1C0001001D;SetSleepTimer;06",
		"1B00NN25A1II<DATA>;1C0001001D;WriteCustomerInformation;07",
		"1B00NN25A2II;1C00NNSW;ReadCustomerInformation;08",
		"1B00022535;1C00NNSW;DetectICCStatus;09",
		"1B00022536;1C0001001D;PowerOnICC;10",
		"1B00022537;1C0001001D;PowerOffICC;11",
		"1BNDNN2538<DATA>;1CNDNNSW;AccessICC;12",
		"1B00022540;1C00NNSW;GetICCCardholderInfo;13",
		"1B00022541;1CNDNNSW;GetEMVData;14",
		"1B00022542;1C00NNSW;VerifyPIN;15",
		"1B00032570EE;1C0001001D;SelectEncrptMethod;16",
		"1B00022571;1C0001001D;ResetWholeKey;17",
		"1B00022572;1C0001001D;LockWholeKey;18",
		"1B00NN2573<DATA>;1C0001001D;RestoreandUnlock;19",
		"1B00NN2574<DATA>;1C0001001D;UpdateMainKey;20",
		"1B00NN2575<DATA>;1C0001001D;UpdateWorkingKey;21",
		"1B00042576<DATA>;1C0001001D;SelectWorkingKey;22",
		"1B00NN2577<DATA>;1C0001001D;LoadInitialKeyDUKPT;23",
		"1B00021011;1CNDNNSW;MagneticCardRead ;24",
		"1B00023511;1C00NNSW;PICCActive;25",
		"1B00023512;1C0001001D;PICCDeactive;26",
		"1B00023513;1C00NNSW;PICCRate;27",
		"1BNDNN3514<DATA>;1CNDNNSW;PICCAccess;28",
		"1B00NN3515<DATA>;1C0001001D;MifareAuth;29",
		"1B00NN3516<DATA>;1C0001001D;MifareReadBlock;30",
		"1B00NN3517<DATA>;1C0001001D;MifareWriteBlock;31",
		"1B00073518<DATA>;1C0001001D;MifareIncrement;32",
		"1B00073519<DATA>;1C0001001D;MifareDecrement;33",
		"1B00044511LLTT;1C0001001D;SetPinpadMode;34",
		"1B00024512;1C00NNSW;GetPINPress;35",
		"1B00024513;1C00NNSW;GetPINBlock;36",
		"1B00NN4514<DATA>;1C00NNSW;GetPINBlockwithPAN;37",
		"1B00NN4515<DATA>;1C00NNSW;GetPINBlockwithPAN12;38",
		"1BNDNN2578<DATA>;1CNDNNSW;LoadRSAPublicKey;03",
		"1B00021012;1CNDNNSW;MagneticCardRSARead;40",
		"1B00021020;1C00NNSW;GetMagCardholderInfo;41",
		"1B00022530;1C0001001D;SelectICC;42",
		"1B00022532;1C0001001D;SelectPSAM;43",
		"1BNDNN5012<DATA>;1CNDNNSW;MagneticCardReadInfo;44"};


	public static final String RESPONSE_CAN_SEND_NEXT = "1C00010A17";
	public static final String COMMAND_PLEASE_SEND_NEXT = "1B0003252600";
	public static final String[] RESPONSE={"00;PASS","01;Command error","02;Parameter error","03;CRC error","04;Time-out","05;MagCard not swipe","06;Passwords not pressed","0A;Next Package","0B;Re-send Package","0C;Entry Sleep Mode","10;Magnetic data error","11;Can't found RSA Key","20;PSAM power on error","21;PSAM operation Error","22;Cancel the transaction","23;Data length error","24;Data error"};

	private static boolean debugEnabled=false;

	/**
	 * Get the data part of a response, without header and CRC.
	 * @param commandinfo Response string from the reader.
	 * @return The data part of the response.
	 */
	public static String getDataParameters(String commandinfo){
		return commandinfo.substring(8,commandinfo.length()-2);
	}

	public static String getReceiveLengthErrorMessage(){
		return "Receiver length error";
	}

	public static String getCRCErrorMessage(){
		return RESPONSE[3].split(";")[1];
	}

	/**
	 * Get the response message from the error response code.
	 * @param errcode Response code from the reader.
	 * @return The response message.
	 */
	public static String getResponseMessage(String errcode){		
		String errm="";
		try{
			errcode=errcode.substring(6,8).toUpperCase().trim();
			for(int i=0;i<RESPONSE.length;i++){
				String[] err=RESPONSE[i].split(";");
				if(err[0].equals(errcode)){
					errm=err[1];
					break;
				}
			}			
		}catch(IndexOutOfBoundsException ex){
			errm=RESPONSE[1].split(";")[1];	
		}
		return errm;
	}

	// Formats the command bytes; the formatted text is not used.
	public static void LogCommand(byte[] command){
		StringBuffer buf=new StringBuffer();
		for(int i=0;i<command.length;i++){
			String v=String.format("%02x", command[i]);
			buf.append(v);
			if(((i+1)%4)==0) buf.append(",");
			else buf.append(" ");
		}
	}

}
