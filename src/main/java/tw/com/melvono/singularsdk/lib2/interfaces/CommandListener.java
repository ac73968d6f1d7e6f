/*
 * Declares the callbacks a listener implements to receive the reader's results. The four plug and
 * initialization events take no arguments. The command callbacks that follow each take a status
 * string first and, when the command returns data, a second string. Their names follow the command
 * names in the Commands table, and any method added here must be defined by every implementing
 * class.
 */
package tw.com.melvono.singularsdk.lib2.interfaces;

/**
 * The listener interface which containing event about what you can get from this Reader device.The detail description can becheck in the document.
 * 
 */
public interface CommandListener {

	/**
	 * Unlike the command callbacks, this takes no status; the Initial entry in Commands uses AA
	 * for both request and response.
	 */
	public void onInitialSuccess();
	public void onHeadsetPlugged();
	public void onHeadsetUnplug();
	/**
	 * Shares its name with the 0A Next Package code in Commands.RESPONSE, which
	 * Util.haveNextPackageToSend detects at characters 6 to 8 of a response.
	 */
	public void onGetNextPackage();

	/** Status, Version **/
	public void onGetVersion(String status, String version);
	
	/** Status, ReaderSN **/	
	public void onGetReaderSN(String status, String rdsn);

	/**
	 * Status-only callbacks such as this one match commands whose Commands entry expects the fixed
	 * reply 1C0001001D.
	 */
	public void onSetReaderSN(String status);

	public void onGiveUpAction(String status);

	/** Status, Data**/	
	public void onDetectBattery(String status, String battery);

	public void onSetSleepTimer(String status);

	public void onWriteCustomerInformation(String status);

	/** Status, Data**/	
	public void onReadCustomerInformation(String status, String data);

	/** Status, IccIsExist**/
	public void onDetectICCStatus(String status, String iccisexist);

	/** Status, Data**/	
	public void onPowerOnICC(String status, String data);

	public void onPowerOffICC(String status);

	/** Status, ResponseData**/
	public void onAccessICC(String status, String responsedata);

	/** Status, ICCardholderInfo**/	
	public void onGetICCCardholderInfo(String status, String iccardholderinfo);

	/** Status, EMVData**/
	public void onGetEMVData(String status, String emvdata);

	/**
	 * Carries a data string besides the status, though no comment here names it.
	 */
	public void onVerifyPIN(String status, String data);

	public void onSelectEncrptMethod(String status);

	public void onResetWholeKey(String status);

	public void onLockWholeKey(String status);

	public void onRestoreandUnlock(String status);

	public void onUpdateMainKey(String status);

	public void onUpdateWorkingKey(String status);

	public void onSelectWorkingKey(String status);

	public void onLoadInitialKeyDUKPT(String status);

	/** Status, Track1&Track2&Track3**/
	public void onMagneticCardRead(String status, String data);

	public void onPICCActive(String status, String atr);

	public void onPICCDeactive(String status);

	public void onPICCRate(String status, String rate);

	/**
	 * The PICCAccess template carries ND and NN markers, so Util.splitCommandInLength may split it
	 * into packages. With two data chunks, ND becomes 12 and 22; with one chunk, it becomes 00.
	 */
	public void onPICCAccess(String status, String recv);

	public void onMifareAuth(String status);

	/** Status, BlockData **/
	public void onMifareReadBlock(String status, String blockdata);

	public void onMifareWriteBlock(String status);

	public void onMifareIncrement(String status);

	public void onMifareDecrement(String status);

	public void onSetPinpadMode(String status);

	/** Status, PPStatus **/
	public void onGetPINPress(String status, String pp_status);

	/** Status, PINBlock **/
	public void onGetPINBlock(String status, String data);

	/** Status, PINBlock **/
	public void onGetPINBlockwithPAN(String status, String pinblock);

	/** Status, PINBlock **/
	public void onGetPINBlockwithPAN12(String status, String pinblock);

	public void onLoadRSAPublicKey(String status);

	/** Status, RSA**/
	public void onMagneticCardRSARead(String status, String rsa);

	/** Status, MagCardholderInfo **/
	public void onGetMagCardholderInfo(String status, String magcardholderinfo);

	public void onSelectICC(String status);

	public void onSelectPSAM(String status);

	/** Status, Data**/
	public void onMagneticCardReadInfo(String status, String data);

}
