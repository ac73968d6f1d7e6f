/*
 * Runs one PBOC card transaction as a state machine: each step sends an APDU through the
 * PBOCInterface device, sets state, and waits for notifyData, which routes the reply to the parser
 * for that state. The path runs card detection, power-on, selection of the configured AIDs in list
 * order, GET PROCESSING OPTIONS, one READ RECORD per AFL entry, TVR and CVM building, then a first
 * GENERATE AC whose result goes to the listener. The caller then passes the issuer reply to
 * onExcuteResult, which drives external authentication, issuer scripts and the second GENERATE AC.
 * Terminal values and card data share one tag-keyed map that DOL building and result assembly
 * read. setDevice, setSN and setAids must come before onStart.
 */
package com.teltalio.device.singular;

import android.content.Context;
import android.os.Bundle;

import com.teltalio.device.interf.PBOCInterface;
import com.teltalio.device.model.Model;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.TLV;
import com.teltalio.util.DataUtil;
import com.teltalio.util.TLVUtil;
import com.teltalio.util.TrackUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PBOC 流程管理
 */
public class ICModel extends Model{
	private String Tag = "ICModel";

	/**
	 * Set when a detect reply shows a card, flipped back on the next IDLE reply, and cleared by
	 * onStart.
	 */
	public boolean ICCARD_INSERT = false;
	private Context context;
	/**
	 * Chooses which parser notifyData calls, so each step sets it before sending its command and
	 * the reply is matched to that command.
	 */
	private State state = State.IDLE;
	private PBOCInterface device;
	/**
	 * Candidate applications, tried in list order; aidIndex holds the position of the next one to
	 * select.
	 */
	private List<ICAID> aids;
	private List<ICCA> cas;
	private ICAID currentAID;
	private int aidIndex = 0;
	private String SN;
	/**
	 * Tag-keyed store of terminal values and card responses. Later puts overwrite earlier ones,
	 * and onStart replaces it with a fresh map.
	 */
	private Map<String, TLV> mRecordDatas = null;
	/**
	 * Queue of READ RECORD APDUs built from the AFL; each readRecord call sends the head and
	 * removes it.
	 */
	private List<String> recordDatas = new ArrayList<String>();
	/**
	 * Amount as a decimal; packageDOLs multiplies it by 100 and rounds it when it builds 9F02.
	 */
	private double money = 0;
	/**
	 * Counts issuer replies passed to onExcuteResult. It is not reset by onStart, so the next
	 * onStart writes the new count into 9F41.
	 */
	private int dealNumber = 0;
	/**
	 * Tells onParseGAC and onCompelete whether the current GENERATE AC is the second one.
	 */
	private boolean isTC = false;

	/**
	 * Two bytes reported as TSI; only byte 0 gets bits, each step ORing in its own bit.
	 */
	private byte[] tsi = new byte[2];
	/**
	 * Reported as IVR when the flow completes after the second GENERATE AC.
	 */
	private byte cvr = 0x30;
	/**
	 * Script result, built only once per onStart, on the first issuer reply that carries a script
	 * template.
	 */
	private byte[] scr = null;
	/**
	 * Set by onError; once set, a detect reply with no card ends polling instead of asking again.
	 */
	private boolean stop = false;

	/**
	 * The 71 or 72 template from the issuer reply, its command list, and the index of the next
	 * command to send.
	 */
	private TLV scriptTLV = null;
	private List<TLV> scriptTLVS = null;
	private int scriptTLVSIndex = 0;

	/**
	 * Six-digit date and time strings, three bytes each as hex, used for 9A and 9F21.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyMMdd");
	private SimpleDateFormat sf1 = new SimpleDateFormat("HHmmss");

	/**
	 * The order of this list is the order in which onSelectFile tries applications.
	 */
	public void setAids(List<ICAID> aids) {
		this.aids = aids;
	}

	public void setCas(List<ICCA> cas) {
		this.cas = cas;
	}

	public void setDevice(PBOCInterface device) {
		this.device = device;
	}

	public void setSN(String sn) {
		this.SN = sn;
	}

	public ICModel() {
		state = State.IDLE;
		aidIndex = 0;
	}

	/**
	 * Rebuilds the map with the terminal-side tags that DOLs may ask for. Date and time are
	 * captured here, so they reflect the moment of onStart.
	 */
	private void initTermalData() {
		mRecordDatas = new HashMap<String, TLV>();

		TLV tlvDeaTime = new TLV();
		tlvDeaTime.tag = "9F21";
		tlvDeaTime.length = 3;
		tlvDeaTime.lengthString = DataUtil.ConverByteToHexString((byte) 3);
		tlvDeaTime.value = onGenerateDealTime();
		tlvDeaTime.generateData();
		mRecordDatas.put(tlvDeaTime.tag, tlvDeaTime);

		TLV tlvDealDate = new TLV();
		tlvDealDate.tag = "9A";
		tlvDealDate.length = 3;
		tlvDealDate.lengthString = DataUtil.ConverByteToHexString((byte) 3);
		tlvDealDate.value = onGenerateDealDate();
		tlvDealDate.generateData();
		mRecordDatas.put(tlvDealDate.tag, tlvDealDate);

		TLV tlvDealMoneyCode = new TLV();
		tlvDealMoneyCode.tag = "5F2A";
		tlvDealMoneyCode.length = 2;
		tlvDealMoneyCode.lengthString = DataUtil.ConverByteToHexString((byte) 2);
		tlvDealMoneyCode.value = "0156";
		tlvDealMoneyCode.generateData();
		mRecordDatas.put(tlvDealMoneyCode.tag, tlvDealMoneyCode);

		TLV tlvTerminalCountryCode = new TLV();
		tlvTerminalCountryCode.tag = "9F1A";
		tlvTerminalCountryCode.length = 2;
		tlvTerminalCountryCode.lengthString = DataUtil.ConverByteToHexString((byte) 2);
		tlvTerminalCountryCode.value = "0156";
		tlvTerminalCountryCode.generateData();
		mRecordDatas.put(tlvTerminalCountryCode.tag, tlvTerminalCountryCode);

		TLV tlvOtherMoney = new TLV();
		tlvOtherMoney.tag = "9F03";
		tlvOtherMoney.length = 6;
		tlvOtherMoney.lengthString = DataUtil.ConverByteToHexString((byte) 6);
		tlvOtherMoney.value = "000000000000";
		tlvOtherMoney.generateData();
		mRecordDatas.put(tlvOtherMoney.tag, tlvOtherMoney);

		TLV tlvCustomerName = new TLV();
		tlvCustomerName.tag = "9F4E";
		tlvCustomerName.length = 20;
		tlvCustomerName.lengthString = DataUtil.ConverByteToHexString((byte) 20);
		tlvCustomerName.value = "0000000000000000000000000000000000000000";
		tlvCustomerName.generateData();
		mRecordDatas.put(tlvCustomerName.tag, tlvCustomerName);

		TLV tlvTerminalXN = new TLV();
		tlvTerminalXN.tag = "9F33";
		tlvTerminalXN.length = 3;
		tlvTerminalXN.lengthString = DataUtil.ConverByteToHexString((byte) 3);
		tlvTerminalXN.value = "E0C000"; // 终端交互功能描述
		tlvTerminalXN.generateData();
		mRecordDatas.put(tlvTerminalXN.tag, tlvTerminalXN);

		TLV tlvTerminalType = new TLV();
		tlvTerminalType.tag = "9F35";
		tlvTerminalType.length = 1;
		tlvTerminalType.lengthString = DataUtil.ConverByteToHexString((byte) 1);
		tlvTerminalType.value = "22"; // ——终端类型
		tlvTerminalType.generateData();
		mRecordDatas.put(tlvTerminalType.tag, tlvTerminalType);

		TLV tlvDealType = new TLV();
		tlvDealType.tag = "9C";
		tlvDealType.length = 1;
		tlvDealType.lengthString = DataUtil.ConverByteToHexString((byte) 1);
		tlvDealType.value = "00"; // 消费
		tlvDealType.generateData();
		mRecordDatas.put(tlvDealType.tag, tlvDealType);

		TLV tlvSN = new TLV();
		tlvSN.tag = "9F1E";
		tlvSN.length = 8;
		tlvSN.lengthString = DataUtil.ConverByteToHexString((byte) 8);
		// The declared length is fixed at 8 whatever SN holds, and SN is read at this point, so
		// setSN must run before onStart.
		tlvSN.value = SN;
		tlvSN.generateData();
		mRecordDatas.put(tlvSN.tag, tlvSN);

		TLV tlvDealNumber = new TLV();
		tlvDealNumber.tag = "9F41";
		tlvDealNumber.length = 4;
		tlvDealNumber.lengthString = DataUtil.ConverByteToHexString((byte) 4);
		// Uses the issuer-reply count gathered before this onStart.
		tlvDealNumber.value = DataUtil.ConverByteToHexString(DataUtil.ConvertIntToByteArray(dealNumber));
		tlvDealNumber.generateData();
		mRecordDatas.put(tlvDealNumber.tag, tlvDealNumber);

		// 9F37 holds four bytes from SecureRandom.
		TLV tlvNoNumber = generateNumber();
		mRecordDatas.put(tlvNoNumber.tag, tlvNoNumber);

	}

	/**
	 * Read each time 9F02 is packed, so it must be set before the PDOL or CDOL1 asks for the
	 * amount.
	 */
	public void setMoney(double money) {
		this.money = money;
	}

	private void sendCommand(String command, String data) {
		// Builds a case-4 APDU: header, Lc, data, Le 00. With data "8300" (4 hex chars), Lc is 02,
		// giving header + "02" + "8300" + "00".
		String resultCommand = command + DataUtil.ConverByteToHexString((byte) (data.length() / 2)) + data + "00";
		sendCommand(resultCommand);
	}

	private void sendCommand(String allCommand) {
		device.onSendCommand(allCommand);
	}

	private void onSelectFile() {
		// When every AID has been tried, or none were set, the transaction fails with "No
		// Application".
		if (aids == null || aidIndex == aids.size()) {
			log(Tag, "aids :" + aids + ",aidIndex:" + aidIndex);
			onError("No Application");
			return;
		}
		state = State.SELECT_AID;
		// The post-increment moves to the next candidate, so a reselect after a rejected AID tries
		// the following entry.
		currentAID = aids.get(aidIndex++);
		sendCommand("00A40400", currentAID.getValueByTag(ICAID.Key));
	}

	/**
	 * Fills the PDOL (9F38) from the FCI proprietary template and sends GET PROCESSING OPTIONS.
	 */
	private void onGPO(Map<String, TLV> tlvs) {
		String pdol = null;
		if (tlvs.containsKey("9F38")) {
			pdol = tlvs.get("9F38").value;
			log(Tag, "GPO pdol:" + pdol);
			List<TLV> tlvdols = TLVUtil.parseTLVOnlyTLList(pdol);
			String pdolvalues = packageDOLs(tlvdols);
			// Wraps the packed values in tag 83 with a one-byte length, e.g. 8 value bytes give
			// "8308" + values.
			pdol = "83" + DataUtil.ConverByteToHexString((byte) (pdolvalues.length() / 2)) + pdolvalues;
		}
		if (pdol == null) {
			// With no PDOL the card gets an empty 83 template.
			pdol = "8300";
		}

		state = State.GPO;
		sendCommand("80A80000", pdol);

	}

	/**
	 * The first call comes from onParseGPO, with the AFL list, while state is still GPO. Later
	 * calls pass null and only use the queue.
	 */
	private void readRecord(List<String> afls) {
		// The queue is only rebuilt in GPO state, which is why the null argument on later calls is
		// never read.
		if (state == State.GPO) {
			recordDatas.clear();
			for (int i = 0; i < afls.size(); i++) {
				String alf = afls.get(i);
				byte[] alfbyte = DataUtil.ConverHexStringToByteArray(alf);
				int firstRecordIndex = alfbyte[1] & 0xFF;
				int lastRecordIndex = alfbyte[2] & 0xFF;
				int recordInedx = firstRecordIndex;
				do {
					byte[] data = new byte[2];
					data[0] = (byte) recordInedx;
					// The AFL first byte holds the SFI in its top five bits; adding 4 sets P2 to
					// "read record P1 of that SFI". AFL "08010200" queues "00B2010C00" and
					// "00B2020C00".
					data[1] = (byte) (alfbyte[0] + 4);
					String alfItem = "00B2" + DataUtil.ConverByteToHexString(data) + "00";
					log(Tag, "READRECORD  :" + alfItem);
					recordDatas.add(alfItem);
					recordInedx++;
				} while (recordInedx <= lastRecordIndex);
			}
			state = State.READ_RECODER;
		}
		// The queue is never empty here: onParseGPO requires at least one AFL, the do-while adds
		// at least one record per AFL, and onParseReadRecord calls back only while entries remain.
		String alfItem = recordDatas.get(0);
		log(Tag, "READ_RECODER :" + alfItem);
		sendCommand(alfItem);
		recordDatas.remove(0);
	}

	/**
	 * Packs CDOL1 (8C) from the map and sends the first GENERATE AC with P1 80, asking for an
	 * ARQC.
	 */
	private void GAC_ARQC() {
		// Cleared before the check, so the reply is reported by onCompelete as the first-GAC
		// result.
		isTC = false;
		if (mRecordDatas.containsKey("8C")) {
			TLV tlv8C = mRecordDatas.get("8C");
			String CDOL1 = tlv8C.value;
			log(Tag, "CDOL1 tl:" + CDOL1);
			state = State.GAC_ARQC;
			List<TLV> pdolsTags = TLVUtil.parseTLVOnlyTLList(CDOL1);
			CDOL1 = packageDOLs(pdolsTags);
			log(Tag, "CDOL1 data:" + CDOL1);
			sendCommand("80AE8000", CDOL1);
			tsi[0] |= 0x20;
		} else {
			onError("GAC_ARQC Fail: No CDLO1");
		}

	}

	/**
	 * Packs CDOL2 (8D) and sends the second GENERATE AC with P1 40. CDOL2 can now include 91 and
	 * 8A, stored by onExcuteResult.
	 */
	private void GAC_TC() {
		isTC = true;
		if (mRecordDatas.containsKey("8D")) {
			TLV tlv8D = mRecordDatas.get("8D");
			String CDOL2 = tlv8D.value;
			state = State.GAC_TC;
			List<TLV> pdolsTags = TLVUtil.parseTLVOnlyTLList(CDOL2);
			CDOL2 = packageDOLs(pdolsTags);
			log(Tag, "CDOL2 data:" + CDOL2);
			sendCommand("80AE4000", CDOL2);
		} else {
			onError("GAC_TC Fail : NO CDLO2");
		}
	}

	/**
	 * @return 是否直接第二次
	 */
	private boolean onExternalAuthenificate() {
		// Returns false after sending EXTERNAL AUTHENTICATE with the 91 value; the reply then
		// resumes through onParseExternalAuthenificate. Returns true when no 91 arrived, so the
		// caller moves on at once.
		if (mRecordDatas.containsKey("91")) {
			String data = mRecordDatas.get("91").value;
			state = State.EXTERNALAUTHENTICATE;
			sendCommand("00820000", data);
			tsi[0] |= 0x10;
			cvr = 0x20;
			return false;
		} else {
			return true;
		}

	}

	/**
	 * The reply content is not checked. The flow always moves on to scripts or the second GENERATE
	 * AC.
	 */
	private void onParseExternalAuthenificate(String msg) {
		cvr = 0x30;
		tsi[0] |= 0x20;
		tsi[0] |= 0x10;
		tsi[0] |= 0x08;
		doExcuteResult(0);
	}

	/**
	 * Entry point for the issuer reply, a hex TLV string, after the first-GAC result has been
	 * delivered. It stores 91, derives 8A, and loads any script template before routing.
	 */
	public void onExcuteResult(String data) {
		log(Tag, "DEAL Response :" + data);
		// Counted here, so the next onStart tags the next transaction with the new value.
		dealNumber++;
		Map<String, TLV> tlvsResult = TLVUtil.parseTLVdata(data);
		// Cleared on each call so scripts from an earlier reply are not re-sent.
		scriptTLV = null;
		scriptTLVSIndex = 0;
		// If both templates are present, only 71 is used.
		if (tlvsResult.containsKey("71")) {
			scriptTLV = tlvsResult.get("71");
		} else if (tlvsResult.containsKey("72")) {
			scriptTLV = tlvsResult.get("72");
		}

		if (scriptTLV != null) {
			scriptTLVS = TLVUtil.parseTLVTLList(scriptTLV.value);
			// Script IDs (9F18) move into the map; i-- keeps the next element from being skipped
			// after the removal shifts the list.
			for (int i = 0; i < scriptTLVS.size(); i++) {
				TLV tlv = scriptTLVS.get(i);
				if (tlv.tag.equals("9F18")) {
					mRecordDatas.put(tlv.tag, tlv);
					scriptTLVS.remove(i);
					i--;
				}
			}
			// Byte 0 is 0x20 and bytes 1–4 take the 9F18 bytes. Without a 9F18 they stay zero.
			if (scr == null) {
				scr = new byte[5];
				scr[0] = 0x20;
				if (mRecordDatas.containsKey("9F18")) {
					TLV tslTLV = mRecordDatas.get("9F18");
					byte[] tslBytes = DataUtil.ConverHexStringToByteArray(tslTLV.value);
					System.arraycopy(tslBytes, 0, scr, 1, tslBytes.length);
				}
			}
		}
		if (tlvsResult.containsKey("91")) {
			TLV tlv91 = tlvsResult.get("91");
			mRecordDatas.put(tlv91.tag, tlv91);

			// Four hex chars are needed to take the last two bytes as 8A. A 10-byte 91 ends with
			// those two bytes.
			if (tlv91.value != null && tlv91.value.length() >= 4) {
				TLV tlv8A = new TLV();
				tlv8A.tag = "8A";
				tlv8A.length = 2;
				// 91 = ARPC (8 bytes) + ARC (2 bytes): the ARC is the last 4 hex characters.
				tlv8A.value = tlv91.value.substring(tlv91.value.length() - 4);
				tlv8A.generateData();
				mRecordDatas.put(tlv8A.tag, tlv8A);
			}
		}
		doExcuteResult(-1);
	}

	/**
	 * @param flag  -1, //收到发卡行响应
		0 //外部认证返回
		1 //发卡行脚本返回
		2 //第二次GAC返回
	 */
	private void doExcuteResult(int flag) {
		// -1 follows the issuer reply, 0 follows EXTERNAL AUTHENTICATE, 1 follows each script
		// command, and 2 follows the second GENERATE AC. Tag 71 scripts run before the second GAC,
		// and tag 72 scripts run after it.
		log(Tag, "flag--------------" + flag);
		switch (flag) {
			case -1:
				// 收到发卡行响应
				boolean ret = onExternalAuthenificate();
				// Only continues here when no EXTERNAL AUTHENTICATE was sent; otherwise case 0
				// picks up after its reply.
				if (ret) {
					if (scriptTLV != null && scriptTLVS.size() > scriptTLVSIndex && scriptTLV.tag.equals("71")) {
						doExcuteIssuerScript();
						log(Tag, "doExcuteResult  doExcuteIssuerScript--------------");
					} else {
						GAC_TC();
						log(Tag, "doExcuteResult  GAC_TC--------------");
					}
				}
				break;
			case 0:
				// 外部认证返回
				if (scriptTLV != null && scriptTLVS.size() > scriptTLVSIndex && scriptTLV.tag.equals("71")) {
					doExcuteIssuerScript();
					log(Tag, "doExcuteResult  doExcuteIssuerScript--------------");
				} else {
					GAC_TC();
					log(Tag, "doExcuteResult  GAC_TC--------------");
				}
				break;
			case 1:
				// 发卡行脚本返回
				if (scriptTLVS.size() > scriptTLVSIndex) {
					doExcuteIssuerScript();
					log(Tag, "doExcuteResult  doExcuteIssuerScript--------------");
				} else if (scriptTLV == null || scriptTLV.tag.equals("71")) {
					GAC_TC();
					log(Tag, "doExcuteResult  GAC_TC--------------");
				} else {
					onCompelete();
					log(Tag, "doExcuteResult  onCompelete--------------");
				}
				break;
			case 2:
				// 第二次GAC返回
				if (scriptTLV != null && scriptTLVS.size() > scriptTLVSIndex && scriptTLV.tag.equals("72")) {
					doExcuteIssuerScript();
					log(Tag, "doExcuteResult  GAC_TC--------------");
				} else {
					onCompelete();
					log(Tag, "doExcuteResult  onCompelete--------------");
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Each script entry value is sent as a whole APDU, with no length or Le added.
	 */
	private void doExcuteIssuerScript() {
		state = State.DOISSUERSCRIPT;
		sendCommand(scriptTLVS.get(scriptTLVSIndex).value);
		scriptTLVSIndex = scriptTLVSIndex + 1;
		tsi[0] |= 0x04;
	}

	/*====================解析数据===========================*/

	private void onParseDetectICInsert(String result) {
		// Handles replies while IDLE: "01" with no card recorded powers the card on, and the next
		// reply (in POWERON) starts AID selection whatever it contains.
		log(Tag, "检测IC卡的插入结果：" + ICCARD_INSERT + ":" + ICCARD_INSERT + ",result:" + result);
		if (!ICCARD_INSERT && result.equals("01")) {
			// Flips false to true.
			ICCARD_INSERT = ICCARD_INSERT == false ? true : false;
			state = State.POWERON;
			device.onPowerOn();
		} else if (ICCARD_INSERT) {
			// A reply while a card is recorded flips the flag back to false and sends nothing
			// more.
			ICCARD_INSERT = ICCARD_INSERT == false ? true : false;
			log(Tag, "IC卡 拔出，ATR");
		} else {// 模块未插入，检测IC卡是否插入
			// No card yet: polls again unless onError has stopped the flow.
			if (!stop) {
				device.onDetectIC();
			} else {
				listener.onError("收到 探测卡插入结果时 模块已经停止");
			}
		}
	}

	/**
	 * Compared against the first four hex chars of the SELECT reply.
	 */
	private static final String COMMAND_RESULT_ERROR = "6A81";
	private static final String COMMAND_RESULT_EMPTY = "6A82";

	/**
	 * Each reply must be a 70 template; its inner tags are merged into the map.
	 */
	private void onParseReadRecord(String datas) {
		if (datas == null) {
			onError(" Read Record Error ");
			return;
		}
		log(Tag, "READ_RECODER  datas:" + datas);
		TLV tlv70 = TLVUtil.onDealTLVData(datas);
		if (tlv70.tag.equals("70")) {
			log(Tag, "ParseReadRecord ： " + tlv70.value);
			mRecordDatas.putAll(TLVUtil.parseTLVdata(tlv70.value));
			// When the last record is in, the terminal builds its risk data and sends the first
			// GAC.
			if (recordDatas.size() > 0) {
				readRecord(null);
			} else {
				decodeAip();
			}
		} else {
			log(Tag, "READ_RECODER  tlv70 TAG :" + tlv70.tag + ", length :" + tlv70.lengthString);
			onError("Read Record err : " + datas);
		}
	}

	/**
	 * 生成 TVR 和 CVM 结果后发起第一次 GAC
	 */
	private void decodeAip() {
		// Runs the steps in this order because CDOL1 may ask for 95 and 9F34, which must already
		// be in the map when GAC_ARQC packs it.
		TLV tvrTlv = new TLV();
		tvrTlv.tag = "95";
		tvrTlv.value = onGenerateTVR();
		tvrTlv.length = tvrTlv.value.length() / 2;
		tvrTlv.lengthString = DataUtil.ConverByteToHexString((byte) tvrTlv.length);
		tvrTlv.generateData();
		String value = tvrTlv.value;
		mRecordDatas.put(tvrTlv.tag, tvrTlv);
		log(Tag, "TVR data : " + value);
		onGenerateCVM();
		GAC_ARQC();
	}

	/**
	 * SDA 认证
	 */
	private void SDA() {

	}

	private void DDA() {
		TLV pkiTLV = null;
		if (mRecordDatas.containsKey("8F")) {
			pkiTLV = mRecordDatas.get("8F");
		}

		TLV aidTLV = null;
		if (mRecordDatas.containsKey("84")) {
			aidTLV = mRecordDatas.get("84");
		}

		ICCA selectCA = null;
		if (aidTLV != null && pkiTLV != null && cas != null && cas.size() > 0) {
			for (int i = 0; i < cas.size(); i++) {
				selectCA = cas.get(i);

				String key = selectCA.getValueByTag(ICCA.CAKey);
				String index = selectCA.getValueByTag(ICCA.Index).substring(0, 2);

				String rid = aidTLV.value.substring(0, 10);
				if (pkiTLV.value.startsWith(index) && rid.equals(key)) {
					break;
				}
				selectCA = null;
			}
		} else {
			return;
		}

		if (selectCA != null && mRecordDatas.containsKey("90")) {
			TLV IPKCTlv = mRecordDatas.get("90");
			if (IPKCTlv == null || IPKCTlv.value.length() == selectCA.getValueByTag(ICCA.CAModel).length()) {
				return;
			}
		}

	}

	/**
	 * Takes two reply formats: 80, with fixed fields cut into 9F27, 9F36, 9F26 and 9F10; or 77,
	 * whose inner tags are merged as they are.
	 */
	private void onParseGAC(String data) {
		if (data != null && data.length() > 0) {
			TLV tlv = TLVUtil.parseTLV(data);
			if (tlv.tag.equals("80")) {
				// CID (2 hex) + ATC (4 hex) + AC (16 hex) = 22 hex chars, i.e. 11 bytes.
				if (tlv.value == null || tlv.value.length() < 22) {
					onError(" onParseGAC_ARQC Error : Invalid data length ");
					return;
				}
				TLV tvlCID = new TLV();
				tvlCID.tag = "9F27";
				tvlCID.length = 1;
				tvlCID.value = tlv.value.substring(0, 2);
				tvlCID.lengthString = "01";
				tvlCID.generateData();
				mRecordDatas.put(tvlCID.tag, tvlCID);

				TLV tvlATC = new TLV();
				tvlATC.tag = "9F36";
				tvlATC.length = 2;
				tvlATC.lengthString = "02";
				tvlATC.value = tlv.value.substring(2, 6);
				tvlATC.generateData();
				mRecordDatas.put(tvlATC.tag, tvlATC);

				TLV tvlAC = new TLV();
				tvlAC.tag = "9F26";
				tvlAC.length = 8;
				tvlAC.lengthString = "08";
				tvlAC.value = tlv.value.substring(6, 22);
				tvlAC.generateData();
				mRecordDatas.put(tvlAC.tag, tvlAC);

				if (tlv.value.length() > 22) {
					TLV tvlIAPP_DATA = new TLV();
					tvlIAPP_DATA.tag = "9F10";
					// Whatever follows the first 11 bytes is 9F10, e.g. a 32-byte value leaves 21
					// bytes.
					tvlIAPP_DATA.length = tlv.length - 11;
					tvlIAPP_DATA.lengthString = DataUtil.ConverByteToHexString((byte) tvlIAPP_DATA.length);
					tvlIAPP_DATA.value = tlv.value.substring(22, tlv.value.length());
					tvlIAPP_DATA.generateData();
					mRecordDatas.put(tvlIAPP_DATA.tag, tvlIAPP_DATA);
				}

				// The first GAC hands its result to the listener and stops. The second goes on to
				// post-GAC script handling.
				if (!isTC) {
					onCompelete();
				} else {
					doExcuteResult(0x02);
				}
			} else if (tlv.tag.equals("77")) {
				Map<String, TLV> tlvs = TLVUtil.parseTLVdata(tlv.value);
				mRecordDatas.putAll(tlvs);

				if (!isTC) {
					onCompelete();
				} else {
					doExcuteResult(0x02);
				}
			} else {
				onError(" onParseGAC_ARQC Error : Unknow tag ");
			}
			log(Tag, "onParseGAC_ARQC  datas:" + data);
		} else {
			onError(" Read Record Error ");
			return;
		}
	}

	/**
	 * The reply must be a format-1 template 80: two AIP bytes, then four-byte AFL entries.
	 */
	private void onParseGPO(String data) {
		if (data != null && data.length() > 0) {
			log(Tag, "GPO data :" + data);
			TLV TLV80 = TLVUtil.parseTLV(data);
			if (TLV80.tag.equals("80")) {
				if (TLV80.value == null || TLV80.value.length() < 4) {
					onError("GPO DATA err :" + data);
					return;
				}
				// The first four hex chars become the AIP, stored as 82.
				String aip = TLV80.value.substring(0, 4);
				TLV aipTLV = new TLV();
				aipTLV.tag = "82";
				aipTLV.length = aip.length() / 2;
				aipTLV.lengthString = DataUtil.ConverByteToHexString((byte) aipTLV.length);
				aipTLV.value = aip;
				aipTLV.generateData();
				mRecordDatas.put(aipTLV.tag, aipTLV);
				List<String> afls = new ArrayList<String>();
				// Each AFL entry is 8 hex chars after the AIP. A 20-char value gives (20-4)/8 = 2
				// entries, and extra chars short of a full entry are dropped.
				int size = (TLV80.value.length() - 4) / 8;
				for (int i = 0; i < size; i++) {
					String afl = TLV80.value.substring((i * 8 + 4), i * 8 + 8 + 4);
					afls.add(afl);
					log(Tag, "GPO afls " + i + " :" + afl);
				}
				if (afls.size() <= 0) {
					onError("GPO DATA err ,No AFL :" + data);
					return;
				}
				readRecord(afls);
			} else {
				onError("GPO DATA err :" + data);
			}
		} else {
			onError("GPO DATA err ,No RAPDU");
		}
	}

	/**
	 * A 6A81 status ends the flow. 6A82, a short reply, or anything not starting with an FCI (6F)
	 * makes it try the next AID.
	 */
	private void onParseSelectAID(String datas) {
		if (datas != null && datas.length() >= 4) {
			String sw = datas.substring(0, 4);
			if (sw.equals(COMMAND_RESULT_ERROR)) {
				onError("Card Lock");
				return;
			}
			if (sw.equals(COMMAND_RESULT_EMPTY)) {
				log(Tag, "SELECT FILE RETURN 6A82");
				onSelectFile();
				return;
			}
			if (!datas.startsWith("6F")) {
				onSelectFile();
				return;
			}

			log(Tag, "SELECT File result:" + datas);
			TLV fci = TLVUtil.onDealTLVData(datas);
			if (!fci.tag.equals("6F")) {
				onSelectFile();
				return;
			}
			Map<String, TLV> tlvs = TLVUtil.parseTLVdata(fci.value);
			// Stores every FCI child, including 84, which CDOL and result building can read later.
			mRecordDatas.putAll(tlvs);
			if (!tlvs.containsKey("A5")) {
				onError("select File Data Error");
				return;
			}
			TLV tlvA5 = tlvs.get("A5");
			log(Tag, "SELECT File A5:" + tlvA5.value);
			Map<String, TLV> ts = TLVUtil.parseTLVdata(tlvA5.value);
			if (ts == null) {
				onError("select File Data Error");
				return;
			}
			// Passes the A5 children, where onGPO looks for 9F38.
			onGPO(ts);
		} else {
			log(Tag, "SELECT FILE Error result is null ");
			onSelectFile();
		}

	}

	/**
	 * Script replies are not checked; each one just advances the script sequence.
	 */
	private void onParseDoExcuteIssuerScript(String msg) {
		doExcuteResult(1);
	}

	/**
	 * Turns a tag-length list into a concatenated hex value string. 9A and 9F21 are read straight
	 * from the map, which initTermalData always fills.
	 */
	private String packageDOLs(List<TLV> dlos) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < dlos.size(); i++) {
			TLV tlv = dlos.get(i);
			log(Tag, "packageDOLs TAG:" + tlv.tag + ",Length: " + tlv.length);
			if (tlv.tag.equals("9A")) {
				String value = mRecordDatas.get("9A").value;
				sb.append(value);
			} else if (tlv.tag.equals("9F21")) {
				String value = mRecordDatas.get("9F21").value;
				sb.append(value);
			} else if (tlv.tag.equals("9F02")) {
				TLV moneyTLV = null;
				if (mRecordDatas.containsKey("9F02")) {
					moneyTLV = mRecordDatas.get("9F02");
				} else {
					moneyTLV = new TLV();
					moneyTLV.tag = "9F02";
					moneyTLV.length = 6;
					mRecordDatas.put(moneyTLV.tag, moneyTLV);
				}
				// E.g. money 12.34 becomes 1234, formatted as "000000001234", 6 bytes.
				int m = (int) Math.round(money * 100);
				moneyTLV.value = String.format("%1$012d", m);
				moneyTLV.lengthString = DataUtil.ConverByteToHexString((byte) 6);
				moneyTLV.generateData();
				sb.append(moneyTLV.value);
			} else if (mRecordDatas.containsKey(tlv.tag)) {
				String value = mRecordDatas.get(tlv.tag).value;
				sb.append(value);
			} else {
				// Tags not in the map are filled with zeros, e.g. length 2 gives "0000".
				for (int j = 0; j < tlv.length; j++) {
					sb.append("00");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Sets 9F34 from the first rule of the CVM list (8E). After the two 4-byte amounts, rules are
	 * 2 bytes each; the rule's 2 bytes are copied and byte 2 is set to 00.
	 */
	private void onGenerateCVM() {

		if (mRecordDatas.containsKey("8E")) {
			log(Tag, "CVM data: " + mRecordDatas.get("8E").value);
			TLV tlv = mRecordDatas.get("8E");
			TLV cvmTLV = new TLV();
			cvmTLV.tag = "9F34";
			cvmTLV.length = 3;
			cvmTLV.lengthString = DataUtil.ConverByteToHexString((byte) 3);
			byte[] srcDatas = DataUtil.ConverHexStringToByteArray(tlv.value);
			byte[] datas = new byte[cvmTLV.length];

			byte[] low = Arrays.copyOfRange(srcDatas, 0, 4);
			byte[] hight = Arrays.copyOfRange(srcDatas, 4, 8);

			List<byte[]> bytes = new ArrayList<byte[]>();
			int index = 8;
			while (index < srcDatas.length) {
				bytes.add(Arrays.copyOfRange(srcDatas, index, index + 2));
				index = index + 2;
			}
			log(Tag, "CVM data: bytes size " + bytes.size());
			if (bytes != null && bytes.size() > 0) {
				System.arraycopy(bytes.get(0), 0, datas, 0, bytes.get(0).length);
				datas[2] = 0x00;
				cvmTLV.value = DataUtil.ConverByteToHexString(datas);
				cvmTLV.generateData();
				mRecordDatas.put(cvmTLV.tag, cvmTLV);
			}
		}
		// The TSI bit is set even when the card sent no CVM list.
		tsi[0] |= 0x40;
	}

	/**
	 * Builds five TVR bytes. Byte 1 collects flags by adding distinct bits: version mismatch 0x80,
	 * expired 0x40, not yet valid 0x20, usage check 0x10. A mismatch plus expiry gives 0xC0.
	 */
	private String onGenerateTVR() {
		byte[] datas = new byte[5];
		datas[0] = 0;
		// 卡片与终端应用版本是否不同
		String terminalVersion = currentAID.getValueByTag(ICAID.AppVersion);
		// Set up front and removed only when the card's 9F08 equals the AID's version, so a
		// missing version on either side leaves it set.
		datas[1] += 0x80;
		if (terminalVersion != null && terminalVersion.length() > 0 && mRecordDatas.containsKey("9F08")) {
			String cardVersion = mRecordDatas.get("9F08").value;
			if (cardVersion != null && cardVersion.length() > 0) {
				if (cardVersion.equals(terminalVersion)) {
					datas[1] -= 0x80;
				}
			}
		}
		// 检查时间有效性
		onGenerateDealDate();
		// yyMMdd strings of equal width, so comparing them as strings orders them by date.
		String nowDate = mRecordDatas.get("9A").value;
		if (mRecordDatas.containsKey("5F24")) {// 结束日期
			String appEndDate = mRecordDatas.get("5F24").value;
			if (nowDate.compareTo(appEndDate) > 0) {
				datas[1] += 0x40;
			}
		}
		if (mRecordDatas.containsKey("5F25")) {// 开始日期
			String appStartDate = mRecordDatas.get("5F25").value;
			if (nowDate.compareTo(appStartDate) < 0) {
				datas[1] += 0x20;
			}
		}

		String auc = null;
		if (mRecordDatas.containsKey("9F07")) {
			auc = mRecordDatas.get("9F07").value;
		}

		if (auc != null && auc.length() > 0) {
			byte[] aucBytes = DataUtil.ConverHexStringToByteArray(auc);
			boolean isInnerDeal = true;
			// Counts as domestic when 5F28 equals the terminal 9F1A, or when the card gives no
			// 5F28.
			if (mRecordDatas.containsKey("5F28")) {
				isInnerDeal = mRecordDatas.get("5F28").value.equals(mRecordDatas.get("9F1A").value);
			}
			int aucInt = DataUtil.converByteToInt(aucBytes[0]);
			// Tests AUC byte 0 bit 0x20 for domestic and 0x10 otherwise. E.g. AUC byte 0x30 passes
			// both; 0x10 flags a domestic deal. A missing AUC always flags.
			if ((aucInt & (isInnerDeal ? 0x20 : 0x10)) != (isInnerDeal ? 0x20 : 0x10)) {
				datas[1] += 0x10; // 国家不匹配
			}
		} else {
			datas[1] += 0x10; // 国家不匹配
		}
		datas[2] = 0x04;
		datas[3] = (byte) 0x88;
		datas[4] = 0;
		tsi[0] |= 0x08;
		return DataUtil.ConverByteToHexString(datas);
	}

	/**
	 * Sets stop so detect polling ends, gives the listener a fixed message, and only logs the
	 * detail.
	 */
	private void onError(String msg) {
		stop = true;
		if (listener != null) {
			listener.onError("读卡失败！请重新插拔设备");
		}
		log(Tag, " onError :" + msg);
	}

	/**
	 * 组装 数据
	 */
	private void onCompelete() {
		// After the first GAC it delivers a "Track" TLV string and card fields. After the second
		// it delivers IVR, TSI, TC, ATC and the script result.
		log(Tag, "isTC : " + isTC);
		if (isTC) {
			// The card answers the second GENERATE AC with a TC (CID 40) only when it accepts the
			// issuer's data; otherwise the deal fails (IVR 48, as ME11 reports it).
			if (!mRecordDatas.containsKey("9F27") || (Integer.parseInt(mRecordDatas.get("9F27").value, 16) & 0xC0) != 0x40) {
				cvr = 0x48;
			}
			String tag = "9F26";
			String TC = "";
			if (mRecordDatas.containsKey(tag)) {
				TC = mRecordDatas.get(tag).value;
			}
			tag = "9F36";
			String ATC = "";
			if (mRecordDatas.containsKey(tag)) {
				ATC = mRecordDatas.get(tag).value;
			}
			TLV tsiTLV = new TLV();
			tsiTLV.tag = "9B";
			tsiTLV.value = DataUtil.ConverByteToHexString(tsi);
			tsiTLV.length = tsi.length;
			tsiTLV.lengthString = DataUtil.ConverByteToHexString((byte) tsi.length);
			tsiTLV.generateData();

			String ScriptResult = "";
			if (scr != null) {
				ScriptResult = DataUtil.ConverByteToHexString(scr);
			}
			if (listener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("IVR", DataUtil.ConverByteToHexString(cvr));
				// The full 9B TLV encoding is sent, not only the two value bytes.
				bundle.putString("TSI", tsiTLV.data);

				bundle.putString("TC", TC);
				bundle.putString("ATC", ATC);
				bundle.putString("ScriptResult", ScriptResult);
				listener.onCompelete(bundle);
			}
			log(Tag, "TC : " + TC + ",ATC:" + ATC);
		} else {
			// Appends the full TLV encodings of the listed tags in fixed order, skipping any that
			// are absent, then 84 and 9F09 from the selected AID.
			StringBuilder sb = new StringBuilder();
			String tag = "9F26";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F27";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F10";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F37";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F36";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "95";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9A";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9C";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F02";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "5F2A";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "82";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F1A";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F03";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F33";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F35";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "57";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "5A";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "5F34";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F1E";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F41";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			tag = "9F34";
			if (mRecordDatas.containsKey(tag)) {
				sb.append(mRecordDatas.get(tag).data);
			}
			TLV tlv = new TLV();
			tlv.tag = "84";
			// Taken from the configured AID, not from the card's FCI 84.
			tlv.value = currentAID.getValueByTag(ICAID.Key);
			tlv.length = tlv.value.length() / 2;
			tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
			tlv.generateData();
			sb.append(tlv.data);
			TLV tlvAppVersion = new TLV();
			tlvAppVersion.tag = "9F09";
			tlvAppVersion.value = currentAID.getValueByTag(ICAID.AppVersion);
			// Falls back to "0002" when the AID has no version.
			if (tlvAppVersion.value == null)
				tlvAppVersion.value = "0002";
			tlvAppVersion.length = 2;
			tlvAppVersion.lengthString = "02";
			tlvAppVersion.generateData();
			sb.append(tlvAppVersion.data);

			log(Tag, "reusult : " + sb.toString());
			if (listener != null) {
				Bundle bundle = new Bundle();
				bundle.putString("Track", sb.toString());
				tag = "57";
				if (mRecordDatas.containsKey(tag)) {
					// Track 2 (57) with each 'D' replaced by '=' is passed to TrackUtil; entries
					// 0–3 of its result fill the card-number, holder, service-code and entry-time
					// keys.
					String decrptionT2 = mRecordDatas.get(tag).value.replace("D", "=");
					bundle.putString("Track2", decrptionT2);
					String[] datas = TrackUtil.decodeCardInfo(null, decrptionT2, null);
					String CardNumber = datas[0];
					String CardHolder = datas[1];
					String CardEntryTime = datas[2];
					bundle.putString("CardNumber", CardNumber);
					bundle.putString("CardHolder", CardHolder);
					bundle.putString("ServerCode", datas[3]);
					bundle.putString("CardEntryTime", CardEntryTime);
				}

				listener.onCompelete(bundle);
			}
		}
	}

	private TLV generateNumber() {
		TLV tlv = new TLV();
		tlv.tag = "9F37";
		tlv.length = 4;
		Date date = new Date();
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDay();
		int hour = date.getHours();
		int min = date.getMinutes();
		int sec = date.getSeconds();
		byte[] bytes = new byte[4];
		new SecureRandom().nextBytes(bytes);
		tlv.value = DataUtil.ConverByteToHexString(bytes);
		tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
		tlv.generateData();

		return tlv;
	}

	/**
	 * Formats the current date as yyMMdd.
	 */
	private String onGenerateDealDate() {
		Date date = new Date();
		String str = sf.format(date);
		return str;
	}

	private String onGenerateDealTime() {
		Date date = new Date();
		String str = sf1.format(date);
		return str;
	}

	@Override
	public void onStart() {
		log(Tag, "start .....");
		// Builds terminal tags and a new map before the counters are reset. setDevice and setSN
		// must already have been called, since both are used here.
		initTermalData();
		state = State.IDLE;
		aidIndex = 0;
		ICCARD_INSERT = false;
		stop = false;
		cvr = 0x30;
		tsi = new byte[2];
		scr = null;
		isTC = false;
		scriptTLVSIndex = 0;
		recordDatas = new ArrayList<String>();
		// Starts the flow: the detect reply comes back through notifyData in IDLE state.
		device.onDetectIC();
	}

	@Override
	public void onStop() {

	}

	@Override
	public void notifyData(Object o) {
		log(Tag, "state --------" + state);
		// Each device reply is handled as a string. States with no case here ignore replies.
		String msg = o.toString();
		switch (state) {
		case IDLE:
			onParseDetectICInsert(msg);
			break;
		case POWERON:
			onSelectFile();
			break;
		case SELECT_AID:
			onParseSelectAID(msg);
			break;
		case GPO:
			onParseGPO(msg);
			break;
		case READ_RECODER:
			onParseReadRecord(msg);
			break;
		case GAC_ARQC:
		case GAC_TC:
			onParseGAC(msg);
			break;
		case EXTERNALAUTHENTICATE:
			onParseExternalAuthenificate(msg);
			break;
		case DOISSUERSCRIPT:
			onParseDoExcuteIssuerScript(msg);
			break;
		}

	}

	/**
	 * Each value is set just before its command is sent, so notifyData knows which reply it
	 * receives.
	 */
	enum State {
		IDLE, // 空闲
		POWERON, // 上电初始化
		SELECT_PSE, // PSE 选择
		SELECT_AID, // AID 选择
		GPO, // GPO
		GET_DATA_ATC, // GetDataATC
		READ_RECODER, // 获取记录
		GAC_ARQC, // 认证
		EXTERNALAUTHENTICATE, // EXTERNALAUTHENTICATE
		GAC_TC, // GAC 二次认证
		DOISSUERSCRIPT // 执行发卡行脚本
	}

}
