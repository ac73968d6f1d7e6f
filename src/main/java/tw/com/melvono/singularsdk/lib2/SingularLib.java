/*
 * Drives a card reader through audio playback and recording. Each cmd method picks a template from
 * Commands.COPMMANDS, fills in its parameters and hands the frame to MainPlayer, and MainRecorder
 * decodes the reply and calls back onDataReceived. Every cmd method first clears the pending reply
 * state and stores the template's third field in expectedResponse. onDataReceived uses that field
 * to pick how the reply is checked and which CommandListener callback receives it. Replies that
 * span several packets collect in dataBuffer, and chunked uploads advance through NextListener,
 * which is the player. initRecord and setCommandListener must run before any command, and
 * GenerateIPEK and GenerateCTKey derive DUKPT keys with DESUtil.
 */
package tw.com.melvono.singularsdk.lib2;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.Log;

import tw.com.melvono.singularsdk.lib2.interfaces.CommandListener;
import tw.com.melvono.singularsdk.lib2.interfaces.DataListener;
import tw.com.melvono.singularsdk.lib2.interfaces.NextListener;
import tw.com.melvono.singularsdk.lib2.util.Commands;
import tw.com.melvono.singularsdk.lib2.util.DESUtil;
import tw.com.melvono.singularsdk.lib2.util.Util;

/**
 * Serves as the recorder's DataListener, so decoded replies arrive in onDataReceived, and as the
 * audio-focus listener passed to AudioManager in the focus methods below.
 */
public class SingularLib implements AudioManager.OnAudioFocusChangeListener, DataListener {
	
	// Parameters for debug
	public static final String TAG = "JsLib";
    private static boolean initialized = false;
	static boolean debugEnabled = false;
    
	// Variables related to audio focus
	private AudioManager audioManager;
	
	// Variables related to user key
	private String bdkKey = "0123456789ABCDEFFEDCBA9876543210";
	/**
	 * Hex strings read and replaced only through GetBDK, GetKSN, SetBDK and SetKSN; the key
	 * derivation methods take their keys as arguments and do not read these fields.
	 */
	private String ksnKey = "FFFF9876543210E00000";
	
	/**
	 * Chunk length passed to Util.splitCommandInLength by the multi-packet commands. The default
	 * 54 equals what setCommandLength(32) stores: 32 << 1 is 64, and 64 - 10 is 54.
	 */
	private int commandLength = 54; 

	// Headset broadcast variables
	private Context context = null;
	private HeadsetReceiver headsetReceiver = null;
	private boolean listenHeadset = false;
	
	// Player & Recorder variables
	private MainPlayer player = null;
	/**
	 * Stays null until initRecord, so the recorder getters and setters throw IllegalStateException
	 * before that call.
	 */
	private MainRecorder recorder = null;
	
	// Handler of callback funcitons
	CommandListener commandListener = null;
	
	// Interfaces of Librarys
	private NextListener nextListener = null;
	
	/**
	 * Set by every cmd method to field 2 of its template. onDataReceived compares it with field 2
	 * of each template in index order, and the first match wins, so templates sharing a field 2
	 * are handled by the lowest index.
	 */
	private String expectedResponse = "";
	/**
	 * Holds the data parameters of earlier packets of a multi-packet reply. It is emptied only
	 * through clearPending, so the branch that waits for the next packet calls
	 * recorder.clearCommand alone to keep it.
	 */
	private StringBuilder dataBuffer = new StringBuilder();

	public static final String DATA_CRC_ERROR = "CRC_ERROR";
	
	/**
	 * Each code is two characters, the same width as the EE placeholder that cmdSelectEncrptMethod
	 * fills.
	 */
	public static final String PASSWORD_ENCRYPT_DES = "10";
	public static final String PASSWORD_ENCRYPT_3DES_16_Byte = "20";
	public static final String PASSWORD_ENCRYPT_3DES_24_Byte = "21";
	public static final String PASSWORD_ENCRYPT_AES_16_Byte = "30";
	public static final String PASSWORD_ENCRYPT_AES_24_Byte = "31";
	public static final String PASSWORD_ENCRYPT_AES_32_Byte = "32";
	public static final String PASSWORD_ENCRYPT_DUKPT = "40";
	public static final String PASSWORD_ENCRYPT_RSA = "50";
	public static final String PASSWORD_ENCRYPT_NONE = "00";
	
	// Library initialize
	public SingularLib(Context context, boolean listenHeadset, int sampleRate){ // Initialize library of JsLib
		// Only the player is built here, and the recorder stays null until initRecord. The player
		// also becomes nextListener, so the object that plays chunked uploads is the one told when
		// to send the next chunk.
		this.player = new MainPlayer();
		this.player.setSampleRate(sampleRate);
		nextListener = player;
		this.context = context;
		this.listenHeadset = listenHeadset;
        // context is assigned first because resumeListenHeadset registers the receiver with it.
        if(listenHeadset){
			resumeListenHeadset();
		}
	}
	

	/**
	 * Resets both sides of the reply state: the local packet buffer and the recorder's decoded
	 * command. It dereferences recorder, so a cmd method called before initRecord throws a
	 * NullPointerException here.
	 */
	private void clearPending() {
		dataBuffer.delete(0, dataBuffer.length());
		recorder.clearCommand();
	}


	/**
	 * Derives a key from a base key and a KSN by walking the 21 counter bits from high to low. For
	 * each set bit it adds that bit to the cleared KSN and runs the two-DES key step, then XORs
	 * the last byte of each half with 0xFF. The result is the hex form of the 16-byte register.
	 */
	public String GenerateCTKey(String bdKey, String ksNkey) {
		
		// Clear extra space and convert to byte[]
		String bdkStr = bdKey.replace(" ", "");
		// Spaces are stripped only from the base key. The loops index bytes 8 to 15, so it must
		// decode to at least 16 bytes, that is 32 hex digits.
		byte[] bdK = Util.hexStringToByteArray(bdkStr);
		
		// Step 1: Clear the lower 21 bits of the leftmost 8 bytes of KSN
		String ksnStrTemp = ksNkey.substring(0,16);
		// Takes the first 8 decoded bytes. Zeroing bytes 7 and 6 and the low 5 bits of byte 5
		// clears 8 + 8 + 5 = 21 bits, the same bits the counter is read from below.
		byte[] ksnTemp = Util.hexStringToByteArray(ksnStrTemp);
		ksnTemp[7] = 0x00;
		ksnTemp[6] = 0x00;
		ksnTemp[5] = (byte) (ksnTemp[5] & 0xE0);

		// Get counter value from loaded KSN data.
		// Keep only the right most 21 bits.
		ksnStrTemp = ksNkey;
		// ksNkey is used as given, with no space removal, so it must be plain hex and at least 16
		// digits long for the substring above.
		byte[] ksnTemp2 = Util.hexStringToByteArray(ksnStrTemp);
		long left;
		// Reads the counter as 5 + 8 + 8 bits. For example, bytes 5 to 7 of 0xE1 0x00 0x05 give
		// (0x01 << 16) | 0x0005 = 65541, because the top three bits of byte 5 are masked off.
		left = (ksnTemp2[5] & 0x1F);
		left = ((left << 8) | (ksnTemp2[6] & 0xFF));
		left = ((left << 8) | (ksnTemp2[7] & 0xFF));

		// Step 2: Go through the loop once for each of the 21 counter bits in KSN
		byte[] ksnTempMask = new byte[8];
		byte[] ksnMask = new byte[8];
		// 0x00100000 is bit 20, the highest of the 21 counter bits. The right shift at the end of
		// each pass visits bits 20 down to 0 and leaves the loop after 21 passes. With a counter
		// of 5 (binary 101), only the passes for masks 4 and 1 change the key.
		long ksnRightMost21Mask = 0x00100000;
		
		do {
			if ((left & ksnRightMost21Mask) != 0) {
				// Step 3: If the current counter bit is 1, set it in the cleared KSN.
				ksnTemp[5] = (byte) (ksnTemp[5] | (((ksnRightMost21Mask >>> 16) & 0x1F)));
				ksnTemp[6] = (byte) (ksnTemp[6] | (((ksnRightMost21Mask >>> 8) & 0xFF)));
				ksnTemp[7] = (byte) (ksnTemp[7] | (ksnRightMost21Mask & 0xFF));
				
				// Step 4: XOR the KSN with the right half of the key register.
				for(int i=0;i<8;i++){
					// The XOR is applied to the current right half of the register, bytes 8 to 15
					// of bdK.
					ksnTempMask[i] = (byte) (ksnTemp[i] ^ bdK[8+i]);
				}
				
				// Step 5: Encrypt it with DES using the current key.
				ksnMask = Util.hexStringToByteArray(DESUtil.encryptionDes(Util.bytesToHexString(bdK), Util.bytesToHexString(ksnTempMask)));
				
				// Step 6: XOR the result with the right half of the key register; this becomes the new right half.
				for(int i=0;i<8;i++){
					ksnMask[i] = (byte) ((ksnMask[i] & 0xFF) ^ (bdK[8+i] & 0xFF));	
				}
				
				// Step 7: XOR both halves of the key register with 0xC0C0C0C000000000.
				for(int i=0;i<4;i++){
					// Only the first four bytes of each half are XORed with 0xC0. The other four
					// bytes of each half are left as they are.
					bdK[i] = (byte) ((bdK[i] & 0xFF) ^ (0xc0 & 0xFF));
					bdK[8+i] = (byte) ((bdK[8+i] & 0xFF) ^ (0xc0 & 0xFF));
				}
				// Step 8: Repeat steps 4 - 6 with the modified key; the result becomes the new left half.
				for(int i=0;i<8;i++){
					// This pass uses the right half of the register as modified just above, so it
					// differs from the step 4 input even though the KSN is the same.
					ksnTempMask[i] = (byte) ((bdK[8+i] & 0xFF) ^ (ksnTemp[i] & 0xFF));
				}
				ksnTempMask = Util.hexStringToByteArray(DESUtil.encryptionDes(Util.bytesToHexString(bdK), Util.bytesToHexString(ksnTempMask)));
				for(int i=0;i<8;i++){
					ksnTempMask[i] = (byte) ((ksnTempMask[i] & 0xFF) ^ (bdK[8+i] & 0xFF));
				}
				// Step 9: Store the new right half in bytes 8 - 15 and the new left half in bytes 0 - 7.
				for(int i=0;i<8;i++){
					// The whole register is overwritten here. The step 7 XOR therefore affects
					// only the step 8 encryption and does not carry into the next counter bit.
					bdK[8+i] = ksnMask[i];					
				}
				for(int i=0;i< 8;i++){
					bdK[i] = ksnTempMask[i];					
				}
			} //end if
			// Advance to the next bit of the counter and mask.
			ksnRightMost21Mask = (ksnRightMost21Mask >> 1);
		} while (ksnRightMost21Mask > 0);
		// Applied once, after the loop. For a counter of zero no key step runs, and the result is
		// the base key with its byte 7 and byte 15 inverted.
		bdK[7] ^= 0xFF;
		bdK[15] ^= 0xFF;
	
		return Util.bytesToHexString(bdK);
	}

	/**
	 * Builds a 16-byte key from two encryptions of the same KSN block. The left half uses the base
	 * key, and the right half uses the base key with 0xC0 XORed into the first four bytes of each
	 * half. It returns the result as 16 space-separated hex pairs.
	 */
	public String GenerateIPEK(String bdKey, String ksNkey) {

		///////////// Clear extra space and convert to byte[]
		String bdkStr = bdKey.replace(" ", "");

		String ksnStr = ksNkey.replace(" ", "");

		/// 3DES Encrypt Left side
		String bdkLeft = bdkStr;
		// The first 16 hex digits, that is 8 bytes, of the space-stripped KSN are used unchanged
		// as the data for both encryptions.
		String ksnLeft = ksnStr.substring(0, 16);
		String ipkLeft = DESUtil.encryptionTriDes(bdkLeft, ksnLeft);

		/// 3DES Encrypt Right side, and IPEK constant {0xC0, 0xC0, 0xC0, 0xC0}
		byte[] bdK = Util.hexStringToByteArray(bdkStr);
		// bdkStr must decode to at least 12 bytes for index 8 + 3, and both halves get the same
		// 0xC0 mask on their first four bytes.
		for (int i = 0; i < 4; i++) {
			bdK[i] = (byte) (bdK[i] ^ 0xC0);
			bdK[8 + i] = (byte) (bdK[8 + i] ^ 0xC0);
		}
		String bdkRight = Util.bytesToHexString(bdK);
		String ipkRight = DESUtil.encryptionTriDes(bdkRight, ksnLeft);

		// Output String format
		String ipkStr = ipkLeft.substring(0, 2) + " " + ipkLeft.substring(2, 4)
				+ " " + ipkLeft.substring(4, 6) + " "
				+ ipkLeft.substring(6, 8) + " " + ipkLeft.substring(8, 10)
				+ " " + ipkLeft.substring(10, 12) + " "
				+ ipkLeft.substring(12, 14) + " " + ipkLeft.substring(14, 16)
				+ " " + ipkRight.substring(0, 2) + " "
				+ ipkRight.substring(2, 4) + " " + ipkRight.substring(4, 6)
				+ " " + ipkRight.substring(6, 8) + " "
				+ ipkRight.substring(8, 10) + " " + ipkRight.substring(10, 12)
				+ " " + ipkRight.substring(12, 14) + " "
				+ ipkRight.substring(14, 16);

		// Only the first 16 characters of each DESUtil result are used, giving 16 pairs and 15
		// spaces, so 47 characters in all. Callers that need plain hex must remove the spaces.
		return ipkStr;
	}

	public String GetBDK() {
	    return bdkKey;	
	}
	
	public String GetKSN() {
	    return ksnKey;
	}

	/**
	 * No validation is done here; the value is stored exactly as given and returned by GetBDK.
	 */
	public void SetBDK(String bdk) {
		bdkKey = bdk;
	}
	
	public void SetKSN(String ksn) {
		ksnKey = ksn;
	}
	
	// Abandon audio focus
	public boolean abandonAudioFocus(){
		try{
			// audioManager is only assigned in getAudioFocus, so calling this first throws a
			// NullPointerException, which is caught, and the method returns false. The value 1 is
			// AudioManager.AUDIOFOCUS_REQUEST_GRANTED.
			if(1==this.audioManager.abandonAudioFocus(this)){
				return true;
			}			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void cmdAccessICC(String apduData){
		clearPending();

		// Templates are split on semicolons. Field 0 is the outgoing frame, field 1 is compared
		// with the reply only for the initial command, and field 2 is the key stored in
		// expectedResponse.
		final String[] tempCmd = Commands.COPMMANDS[12].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The APDU may be longer than one frame, so it is cut into commandLength-sized pieces that
		// the player sends one at a time, advanced by onBoardReadyReceiveNext.
		final String[] data = Util.splitCommandInLength(inc, apduData, commandLength);
		player.play(data);
	}
	
	public void cmdDetectBattery(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[5].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Commands with no parameters send field 0 as it is. The reply for index 5 is
		// length-checked and CRC-checked in onDataReceived before onDetectBattery runs.
		player.play(inc, true);
	}
	
	public void cmdDetectICCStatus(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[9].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetEMVData(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[14].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetICCCardholderInfo(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[13].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetMagCardholderInfo(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[41].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetPINBlock(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[36].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetPINBlockwithPAN(String test){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[37].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// NN becomes the byte count of the payload plus 2, where the payload is counted as hex
		// pairs. For example, a 16-digit PAN gives 8 + 2 = 10. NN is replaced before <DATA> is
		// inserted, so the data itself is never scanned for NN.
		inc = inc.replaceAll("NN", Util.intToHex((test.length() / 2) + 2)).replaceAll("<DATA>", test);
		player.play(inc, true);
	}
	
	public void cmdGetPINBlockwithPAN12(String test){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[38].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Same length rule as cmdGetPINBlockwithPAN, using template 38. replaceAll treats $ and \
		// in the replacement specially, so the data must be plain hex digits.
		inc = inc.replaceAll("NN", Util.intToHex((test.length() / 2) + 2)).replaceAll("<DATA>", test);
		player.play(inc, true);
	}
	
	public void cmdGetPINPress(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[35].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}

	public void cmdGetReaderSN(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[2].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGetVer(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[1].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdGiveUpAction(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[4].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}

	public void cmdInitial(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[0].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Unlike the other single-frame commands, this one passes false as the second argument to
		// play. Its reply branch fires only when the reply equals field 1 of the template exactly.
		player.play(inc, false);
	}
	
	public void cmdLoadInitialKeyDUKPT(String ksn, String ipek){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[23].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The length counts every character of ksn + ipek, so both must be plain hex. The spaced
		// output of GenerateIPEK needs its spaces removed before it is passed here.
		inc = inc.replaceAll("NN", Util.intToHex((ksn.length() + ipek.length()) / 2 + 2)).replaceAll("<DATA>", ksn + ipek);
	    player.play(inc, true); 
	}
	
	public void cmdLoadRSAPublicKey(String rsaModLen, String rsaKey){
		clearPending();
		// The modulus length and key are wrapped in fixed marker strings and then split into
		// chunks. The reply branch for index 39 reports only the response message, not the
		// collected data.
		final String data = "00A10" + rsaModLen + "A2" + rsaKey;
		final String[] tempCmd = Commands.COPMMANDS[39].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		final String[] apdu = Util.splitCommandInLength(inc, data, commandLength);
		player.play(apdu);
	}
	
	public void cmdLockWholeKey(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[18].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdMagneticCardRSARead(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[40].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdMagneticCardRead(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[24].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdMagneticCardReadInfo(String rsaModLen){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[44].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// rsaModLen is the payload and is chunked like an APDU. The reply may come back in several
		// packets, which are collected in dataBuffer.
		final String[] data = Util.splitCommandInLength(inc, rsaModLen, commandLength);
		player.play(data);// Play command string
	}
	
	public void cmdMifareAuth(String byBlock, String byKeyID, String bytKey){
		clearPending();
		String data = byBlock + byKeyID	+ bytKey;
		final String[] tempCmd = Commands.COPMMANDS[29].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Block number, key ID and key are sent as one payload. For example, 2 + 2 + 12 hex digits
		// give 16 / 2 + 2 = 10 for NN.
		inc = inc.replaceAll("NN", Util.intToHex(data.length() / 2 + 2)).replaceAll("<DATA>", data);
		player.play(inc, true);
	}
	
	public void cmdMifareDecrement(String byBlock, String lAmount){
		clearPending();
		String data = byBlock + lAmount;
		final String[] tempCmd = Commands.COPMMANDS[33].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Only the response message comes back for a decrement; no length or CRC check is made on
		// the reply.
		inc = inc.replaceAll("NN", Util.intToHex(data.length() / 2 + 2)).replaceAll("<DATA>", data);
		player.play(inc, true);
	}
	
	public void cmdMifareIncrement(String byBlock, String lAmount){
		clearPending();
		final String data = byBlock + lAmount;
		final String[] tempCmd = Commands.COPMMANDS[32].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		inc = inc.replaceAll("NN", Util.intToHex(data.length() / 2 + 2)).replaceAll("<DATA>", data);
		player.play(inc, true);
	}
	
	public void cmdMifareReadBlock(String byBlock){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[30].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The same NN rule applies with the block number as the whole payload. The block data
		// comes back through onMifareReadBlock after the CRC check.
		inc = inc.replaceAll("NN", Util.intToHex(byBlock.length() / 2 + 2)).replaceAll("<DATA>", byBlock);
		player.play(inc, true);
	}
	
	public void cmdMifareWriteBlock(String byBlock, String byData){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[31].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		String data = byBlock + byData;
		// The block number and the block data are counted together for NN.
		inc = inc.replaceAll("NN", Util.intToHex((data).length() / 2 + 2)).replaceAll("<DATA>", data);
		player.play(inc, true);
	}
	
	public void cmdPICCAccess(String byDataIn){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[28].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		final String[] data = Util.splitCommandInLength(inc, byDataIn, commandLength);
		// The same chunked path as cmdAccessICC, but with template 28; the reply branch also
		// sleeps 500 ms before each next chunk.
		player.play(data);
	}
	
	public void cmdPICCActive(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[25].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdPICCDeactive(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[26].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdPICCRate(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[27].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdPowerOffICC(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[11].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdPowerOnICC(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[10].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}

	public void cmdReadCustomerInformation(String byISSI){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[8].split(";");
		String cmd = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The ISSI is placed at the II placeholder instead of <DATA>, and NN is filled first.
		cmd = cmd.replaceAll("NN", Util.intToHex(byISSI.length() / 2 + 2)).replaceAll("II", byISSI);
		player.play(cmd, true);
	}
	
	public void cmdResetWholeKey(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[17].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdRestoreandUnlock(String byDataIn){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[19].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		inc = inc.replaceAll("NN", Util.intToHex(byDataIn.length() / 2 + 2)).replaceAll("<DATA>", byDataIn);
		player.play(inc, true);
	}
	
	public void cmdSelectEncrptMethod(String encrptMethod){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[16].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// EE is replaced with no length field, so the code must be exactly two characters to keep
		// the frame's layout; the PASSWORD_ENCRYPT constants fit that width.
		inc = inc.replaceAll("EE", encrptMethod);
		player.play(inc, true);
	}
	
	public void cmdSelectICC(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[42].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdSelectPSAM(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[43].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdSelectWorkingKey(String keyType, String keyIndex){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[22].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Key type and index are concatenated in that order, and both count toward NN.
		inc = inc.replaceAll("NN", Util.intToHex((keyType.length() + keyIndex.length()) / 2 + 2)).replaceAll("<DATA>", keyType + keyIndex);
		player.play(inc, true);
	}
	
	public void cmdSetPinpadMode(int pinLen, int timeout){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[34].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// LL and TT hold Util.intToHex of the PIN length and timeout directly, without a separate
		// length field.
		inc = inc.replaceAll("LL", Util.intToHex(pinLen)).replaceAll("TT", Util.intToHex(timeout));
		player.play(inc, true);
	}
	
	public void cmdSetReaderSN(String data){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[3].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		inc = inc.replaceAll("NN", Util.intToHex(data.length() / 2 + 2)).replaceAll("<DATA>", data);
		player.play(inc, true);
	}
	
	public void cmdSetSleepTimer(int intr){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[6].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// Only the TT placeholder is filled, from the interval converted by Util.intToHex.
		inc = inc.replaceAll("TT", Util.intToHex(intr));
		player.play(inc, true);
	}
	
	public void cmdUpdateMainKey(String key1, String key2, String kcv){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[20].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The two key parts and the check value are sent in that order, and their combined hex
		// length sets NN.
		inc = inc.replaceAll("NN", Util.intToHex((key1.length()+key2.length()+kcv.length()) / 2 + 2)).replaceAll("<DATA>", key1+key2+kcv);
		player.play(inc, true);
	}
	
	public void cmdUpdateWorkingKey(String keyType, String randomNumber, String encryptWK, String workKeyCVC){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[21].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// All four parts count toward NN and are concatenated in parameter order.
		inc = inc.replaceAll("NN", Util.intToHex((keyType.length() + randomNumber.length() + encryptWK.length() + workKeyCVC.length()) / 2 + 2)).replaceAll("<DATA>", keyType+randomNumber+encryptWK+workKeyCVC);
		player.play(inc, true);
	}
	
	public void cmdVerifyPIN(){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[15].split(";");
		final String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		player.play(inc, true);
	}
	
	public void cmdWriteCustomerInformation(String byISSI, String bytMEM){
		clearPending();
		final String[] tempCmd = Commands.COPMMANDS[7].split(";");
		String inc = tempCmd[0];
		expectedResponse = tempCmd[2];
		// The three replacements run in sequence: NN with the total length, II with the ISSI, then
		// <DATA> with the memory bytes. Hex input contains no I, N or angle brackets, so no later
		// pass matches text inserted by an earlier one.
		inc = inc.replaceAll("NN", Util.intToHex((byISSI.length() + bytMEM.length()) / 2 + 2)).replaceAll("II", byISSI).replaceAll("<DATA>", bytMEM);
		player.play(inc, true);
	}

	// Get audio focus
	public boolean getAudioFocus(){
		// This is the only place audioManager is assigned, so requestAudioFocus and
		// abandonAudioFocus depend on this method having run first.
		this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(1==this.audioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)){
			return true;
		}
		else{
			return false;
		}
	}
	
	public int getCommandLength(){
		// Returns the stored chunk length plus 12, not the value given to setCommandLength; with
		// the default 54 it returns 66.
		return commandLength + 12;
	}
	
	public String getLibraryVersion(){
		return "SComboReaderII_Lib_V1.3";
	}
	
	public short getRecorderVRange(){
		// recorder exists only after initRecord, so each recorder accessor checks it and throws
		// instead of failing with a NullPointerException.
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		return recorder.getVRange();
	}
	
	public int getSampleRate(){
		// player is set in the constructor and cleared only by stop, so this guard trips only
		// after stop.
		if(null==player)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		return player.getSampleRate();
	}
	
	public int getSyncCount(){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		return recorder.getSyncCount();
	}
	
	public String getSyncMode(){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		return recorder.getBitMode();
	}
	
	// init record
	public void initRecord(){
    	try {
        	// The recorder is given this object as its DataListener, which routes every decoded
        	// reply to onDataReceived.
        	this.recorder = new MainRecorder(this);
        	if(!recorder.init()){
        		throw new Exception("Init record error！");
        	}
        	this.recorder.startRecord();
    	} 
    	catch (Throwable t) {
    		// A failed init or startRecord, checked or not, reaches the caller unchanged, although
    		// initRecord declares no exceptions.
    		throw sneakyThrow(t);
    	}	
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// Type erasure makes the cast to T unchecked, so checked exceptions pass through.
		// Returning RuntimeException lets the caller write throw sneakyThrow(t) as a statement
		// that ends the method.
		throw (T) t;
	}
	
	/**
	 * Focus changes are accepted but not acted on; playback and recording continue regardless of
	 * focus.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}

	// Inherit from interface "DataListener"
	@Override
	public void onDataReceived() {
		// Reads the recorder's current decoded command and dispatches on expectedResponse.
		// commandListener must be set, because every branch except a non-matching initial reply
		// calls it.
		String ansCmd = this.recorder.getCommand();
		if(Commands.COPMMANDS[0].split(";")[2].equals(expectedResponse)){
			// If the reply differs from the expected one, nothing is called or cleared, and the
			// pending state stays as it was for the next decoded command.
			if(Commands.COPMMANDS[0].split(";")[1].equals(ansCmd)){
				this.commandListener.onInitialSuccess();
				clearPending();
			}
		}
		else if(Commands.COPMMANDS[1].split(";")[2].equals(expectedResponse)){
			// A reply shorter than 6 characters gets no callback and no clear. Otherwise the byte
			// at characters 4 to 6 gives the payload length: for 0x05, 8 + (5 << 1) = 18
			// characters are required, and a shorter reply is reported as a length error at once.
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					// Only a reply that passes the CRC check has its data delivered, here
					// converted from hex to ASCII. On a failed CRC check the listener gets the CRC
					// error message and an empty string.
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetVersion(Commands.getResponseMessage(ansCmd), Util.hexToASCII(Commands.getDataParameters(ansCmd)));
						clearPending();
					} else {
						this.commandListener.onGetVersion(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetVersion(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
			
		}
		else if(Commands.COPMMANDS[2].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetReaderSN( Commands.getResponseMessage(ansCmd),Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onGetReaderSN(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetReaderSN(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		
		else if(Commands.COPMMANDS[3].split(";")[2].equals(expectedResponse)){
			// Acknowledgement-only replies skip the length and CRC checks and pass the response
			// message straight through. The same pattern is used for indexes 4, 6, 7, 11, 16 to
			// 23, 26, 29, 31 to 34, 42 and 43.
			this.commandListener.onSetReaderSN(Commands.getResponseMessage(ansCmd));
			clearPending();
		}

		else if(Commands.COPMMANDS[4].split(";")[2].equals(expectedResponse)){
			this.commandListener.onGiveUpAction(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[5].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onDetectBattery(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onDetectBattery(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onDetectBattery(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
			
		}
		else if(Commands.COPMMANDS[6].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSetSleepTimer(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		
		else if(Commands.COPMMANDS[7].split(";")[2].equals(expectedResponse)){
			this.commandListener.onWriteCustomerInformation(Commands.getResponseMessage(ansCmd));
			clearPending();
		}

		else if(Commands.COPMMANDS[8].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onReadCustomerInformation(Commands.getResponseMessage(ansCmd),Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onReadCustomerInformation(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onReadCustomerInformation(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[9].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onDetectICCStatus(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onDetectICCStatus(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onDetectICCStatus(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[10].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onPowerOnICC(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onPowerOnICC(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onPowerOnICC(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[11].split(";")[2].equals(expectedResponse)){
			this.commandListener.onPowerOffICC(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[12].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						// Three outcomes after a good CRC. First, the reader wants the next
						// outgoing chunk. Second, this is the last packet, so the buffer is
						// completed and delivered. Third, more reply packets follow, so data is
						// buffered and both listeners are told.
						if(Util.haveNextPackageToSend(ansCmd)){
							// SystemClock.sleep blocks the thread running onDataReceived for 500
							// ms before the player is told to send the next chunk; clearPending
							// then empties dataBuffer.
							SystemClock.sleep(500);
							this.nextListener.onBoardReadyReceiveNext();
							clearPending();
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.commandListener.onAccessICC(Commands.getResponseMessage(ansCmd), dataBuffer.toString());
							clearPending();
						}
						else{
							// Only the recorder's command is cleared here, not dataBuffer, so
							// earlier packets survive until isPackageFinished delivers them all or
							// an error clears them.
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}						
					} else {
						this.commandListener.onAccessICC(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onAccessICC(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[13].split(";")[2].equals(expectedResponse)){

			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetICCCardholderInfo(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onGetICCCardholderInfo(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetICCCardholderInfo(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[14].split(";")[2].equals(expectedResponse)){

			if(ansCmd.length()>=6){
				// This reply uses a two-byte length at characters 2 to 6. For example, 0x0120 is
				// 288, so 8 + 576 = 584 characters are required.
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(2, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetEMVData(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onGetEMVData(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetEMVData(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[15].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onVerifyPIN(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onVerifyPIN(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onVerifyPIN(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[16].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSelectEncrptMethod(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[17].split(";")[2].equals(expectedResponse)){
			this.commandListener.onResetWholeKey(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[18].split(";")[2].equals(expectedResponse)){
			this.commandListener.onLockWholeKey(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[19].split(";")[2].equals(expectedResponse)){
			this.commandListener.onRestoreandUnlock(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[20].split(";")[2].equals(expectedResponse)){
			this.commandListener.onUpdateMainKey(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[21].split(";")[2].equals(expectedResponse)){
			this.commandListener.onUpdateWorkingKey(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[22].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSelectWorkingKey(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[23].split(";")[2].equals(expectedResponse)){
			this.commandListener.onLoadInitialKeyDUKPT(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[24].split(";")[2].equals(expectedResponse)){

			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						// The same three-way packet handling as index 12, but without the 500 ms
						// pause before onBoardReadyReceiveNext.
						if(Util.haveNextPackageToSend(ansCmd)){
							this.nextListener.onBoardReadyReceiveNext();
							clearPending();
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.commandListener.onMagneticCardRead(Commands.getResponseMessage(ansCmd), dataBuffer.toString());
							clearPending();
						}
						else{
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}						
					} else {
						this.commandListener.onMagneticCardRead(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onMagneticCardRead(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[25].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onPICCActive(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onPICCActive(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onPICCActive(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[26].split(";")[2].equals(expectedResponse)){
			this.commandListener.onPICCDeactive(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[27].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onPICCRate(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onPICCRate(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onPICCRate(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[28].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						if(Util.haveNextPackageToSend(ansCmd)){
							SystemClock.sleep(500);
							this.nextListener.onBoardReadyReceiveNext();		
							clearPending();	
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.commandListener.onPICCAccess(Commands.getResponseMessage(ansCmd), dataBuffer.toString());
							clearPending();
						}
						else{
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}						
					} else {
						this.commandListener.onPICCAccess(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onPICCAccess(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[29].split(";")[2].equals(expectedResponse)){
			this.commandListener.onMifareAuth(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[30].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onMifareReadBlock(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();				
					}
					else {
						this.commandListener.onMifareReadBlock(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onMifareReadBlock(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[31].split(";")[2].equals(expectedResponse)){
			this.commandListener.onMifareWriteBlock(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[32].split(";")[2].equals(expectedResponse)){
			this.commandListener.onMifareIncrement(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[33].split(";")[2].equals(expectedResponse)){
			this.commandListener.onMifareDecrement(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[34].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSetPinpadMode(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[35].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetPINPress(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onGetPINPress(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetPINPress(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[36].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetPINBlock(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onGetPINBlock(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetPINBlock(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[37].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetPINBlockwithPAN(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onGetPINBlockwithPAN(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetPINBlockwithPAN(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[38].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetPINBlockwithPAN12(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();
					} else {
						this.commandListener.onGetPINBlockwithPAN12(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetPINBlockwithPAN12(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[39].split(";")[2].equals(expectedResponse)){

			if(ansCmd.length() >= 6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						if(Util.haveNextPackageToSend(ansCmd)){
							SystemClock.sleep(500);
							this.nextListener.onBoardReadyReceiveNext();	
							clearPending();
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							// The final packet's data is appended to dataBuffer but not passed on;
							// the callback receives only the response message, and clearPending
							// then discards the buffer.
							this.commandListener.onLoadRSAPublicKey(Commands.getResponseMessage(ansCmd));
							clearPending();
						}
						else{
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}	
					} else {
						this.commandListener.onLoadRSAPublicKey(Commands.getCRCErrorMessage());
						clearPending();
					}
				}
				else{
					this.commandListener.onLoadRSAPublicKey(Commands.getReceiveLengthErrorMessage());
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[40].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						if(Util.haveNextPackageToSend(ansCmd)){
							// Like index 24, this path advances the player without a pause.
							this.nextListener.onBoardReadyReceiveNext();
							clearPending();
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.commandListener.onMagneticCardRSARead(Commands.getResponseMessage(ansCmd), dataBuffer.toString());
							clearPending();
						}
						else{
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}						
					} else {
						this.commandListener.onMagneticCardRSARead(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onMagneticCardRSARead(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[41].split(";")[2].equals(expectedResponse)){
			
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						this.commandListener.onGetMagCardholderInfo(Commands.getResponseMessage(ansCmd), Commands.getDataParameters(ansCmd));
						clearPending();			
					}
					else {
						this.commandListener.onGetMagCardholderInfo(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onGetMagCardholderInfo(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
		else if(Commands.COPMMANDS[42].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSelectICC(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[43].split(";")[2].equals(expectedResponse)){
			this.commandListener.onSelectPSAM(Commands.getResponseMessage(ansCmd));
			clearPending();
		}
		else if(Commands.COPMMANDS[44].split(";")[2].equals(expectedResponse)){
			if(ansCmd.length()>=6){
				int dataLen = 8+(Util.hexToInt(ansCmd.substring(4, 6))<<1);
				if(ansCmd.length()>=dataLen){
					if (Util.isCRCCorrect(ansCmd)) {
						if(Util.haveNextPackageToSend(ansCmd)) {
							// Index 44 pauses 500 ms before the next chunk, like indexes 12, 28
							// and 39.
							SystemClock.sleep(500);
							this.nextListener.onBoardReadyReceiveNext();
							clearPending();
						}
						else if(Util.isPackageFinished(ansCmd)){
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.commandListener.onMagneticCardReadInfo(Commands.getResponseMessage(ansCmd), dataBuffer.toString());
							clearPending();
						}
						else{
							dataBuffer.append(Commands.getDataParameters(ansCmd));
							this.nextListener.onSDKReadyReceiveNext();
							this.commandListener.onGetNextPackage();
							this.recorder.clearCommand();
						}						
					} else {
						this.commandListener.onMagneticCardReadInfo(Commands.getCRCErrorMessage(), "");
						clearPending();
					}
				}
				else{
					this.commandListener.onMagneticCardReadInfo(Commands.getReceiveLengthErrorMessage(), "");
					clearPending();
				}
			}
		}
	}
	
	public void pauseListenHeadset(){
		try{
			// If unregistering throws, for example because the receiver is not registered, the
			// exception is printed and headsetReceiver keeps its old value.
			this.context.unregisterReceiver(this.headsetReceiver);
			this.headsetReceiver = null;
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	public boolean requestAudioFocus(){
		try{
			// Repeats the focus request on the AudioManager stored by getAudioFocus. A missing
			// manager throws a NullPointerException, which is caught, and the method returns
			// false.
			if(1==this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)){
				return true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	public void resumeListenHeadset(){
		// Any receiver still registered is unregistered before the stored receiver is replaced.
		if(this.headsetReceiver != null){
			pauseListenHeadset();
		}
		this.headsetReceiver = new HeadsetReceiver(this);
		Context applicationContext = this.context;
		// Only the headset plug broadcast is delivered to the receiver.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
		applicationContext.registerReceiver(this.headsetReceiver, intentFilter);
	}
	
	public int setCommandLength(int cmdLen){
		// Values outside 6 to 32 fall back to 32. For example, 40 becomes 32 and stores 54, while
		// 10 stays 10 and stores 10. The clamped input, not the stored value, is returned.
		cmdLen = ((cmdLen>32)||(cmdLen<6))?32:cmdLen;
		this.commandLength = (cmdLen<<1)-10;
		return cmdLen;
	}
	
	public void setCommandListener(CommandListener cmdLis){
		// Must be set before any reply is decoded, since onDataReceived calls this listener
		// without a null check.
		this.commandListener = cmdLis;
	}

	public void setRecorderVRange(short vRange){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// The value is passed to the recorder without range checks.
		recorder.setVRange(vRange);
	}
	public int setSampleRate(int sRate){
		if(null==player)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// Only the player's rate changes; the recorder's settings are not touched.
		player.setSampleRate(sRate);
		Log.d("lib_samplerate()", Integer.toString(sRate));
		return sRate;
	}
	
	public int setSyncCount(int syncCount){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// Counts outside 40 to 80 fall back to 80, so 30 and 90 both become 80, while 60 is kept.
		// The value applied is returned.
		syncCount = ((syncCount>80)||(syncCount<40))?80:syncCount;
		recorder.setSyncCount(syncCount);
		return syncCount;
	}
	
	public void setSyncMode(String sMode){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// The mode string is passed to the recorder as is.
		recorder.setBitMode(sMode);
	}
	
	public String[] splitMagneticCardData(String s) {
		String data[] = new String[4];
		// Index 0 keeps the raw input, and indexes 1 to 3 hold the three tracks. The A1 markers
		// are removed, and A2 and A3 become separators.
		data[0] = s;
		s = s.replaceAll("A1", "");
		s = s.replaceAll("A2", ";");
		s = s.replaceAll("A3", ";");
		// The limit of 3 keeps any further separators inside the third piece. Input with fewer
		// than two separators yields fewer pieces, and the later index access throws.
		String tempStr[] = s.split(";", 3);

		try {
			// An empty track or F5 reads as empty, F1 to F4 read as an error, and anything else is
			// decoded from hex to ASCII. For example, "A1F5A2F1A3F5" becomes "F5;F1;F5", giving T1
			// Empty, T2 Error and T3 Empty.
			if (tempStr[0].equals("") || tempStr[0].equals("F5")) {
				data[1] = "T1 Empty";
			} else if (tempStr[0].equals("F1") || tempStr[0].equals("F2") || tempStr[0].equals("F3") || tempStr[0].equals("F4")) {
				data[1] = "T1 Error";
			} else
				data[1] = Util.hexToASCII(tempStr[0]);

			if (tempStr[1].equals("") || tempStr[1].equals("F5")){
				data[2] = "T2 Empty";
			} else if (tempStr[1].equals("F1") || tempStr[1].equals("F2") || tempStr[1].equals("F3") || tempStr[1].equals("F4")) {
				data[2] = "T2 Error";
			} else
				data[2] = Util.hexToASCII(tempStr[1]);

			if (tempStr[2].equals("") || tempStr[2].equals("F5")){
				data[3] = "T3 Empty";
			} else if (tempStr[2].equals("F1") || tempStr[2].equals("F2") || tempStr[2].equals("F3") || tempStr[2].equals("F4")) {
				data[3] = "T3 Error";
			} else
				data[3] = Util.hexToASCII(tempStr[2]);

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the result shrinks to a single empty string, so callers must check
			// the array length before reading the tracks.
			data = new String[1];
			data[0] = "";
		}

		return data;
	}
	
	public void startTracking(){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// The flag is passed to the recorder; it needs initRecord to have run.
		recorder.setTracking(true);
	}
	
	public void stop() {
		try{
			// The player is stopped before the recorder. If the recorder is null, the exception
			// skips clearing player, although the player has already been stopped.
			this.player.stopPlay();
			this.recorder.stopRecord();	
	        // With player null, later cmd methods throw a NullPointerException and getSampleRate
	        // throws IllegalStateException.
	        this.player = null;

		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Any exception from unregistering the receiver is caught and printed here.
		if(this.headsetReceiver != null){
			try{
				// headsetReceiver is not cleared afterwards, so a later resumeListenHeadset tries
				// to unregister it again, and pauseListenHeadset catches that failure.
				this.context.unregisterReceiver(this.headsetReceiver);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
    }
	
	public void stopTracking(){
		if(null==recorder)throw new IllegalStateException("JsLib recorder is null, you should call initRecord() at first.");
		// Clears the tracking flag that startTracking set on the recorder.
		recorder.setTracking(false);
	}

}
