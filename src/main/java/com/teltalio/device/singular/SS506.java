/*
 * Drives a card reader attached through the headset jack by way of SingularLib. connect builds the
 * audio link, and a plug event starts a handshake on background threads. A successful handshake
 * loads the working keys and the serial before reporting a connected state. Card reads are handed
 * to a Model (magnetic or IC), which sends commands back through this class and gets reader
 * responses through notifyData. IC command exchanges are guarded by a five-second timer with
 * resends, and the flags isPlugin, nowCount, re_init and stop_init are written by SDK callbacks
 * and read by the init threads.
 */
package com.teltalio.device.singular;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;

import com.teltalio.device.DeviceBase;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.interf.PBOCInterface;
import com.teltalio.device.interf.PosInterface;
import com.teltalio.device.model.Model;
import com.teltalio.device.model.ModelListener;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.DataUtil;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TrackUtil;

import java.util.List;

import tw.com.melvono.singularsdk.lib2.MainRecorder;
import tw.com.melvono.singularsdk.lib2.SingularLib;
import tw.com.melvono.singularsdk.lib2.interfaces.CommandListener;

public class SS506 extends DeviceBase implements
		PBOCInterface, PosInterface, CommandListener, ModelListener {

	private static final int SLEEP_TIME = 5;
	/**
	 * Slot indexes for the reader's customer-information commands: "01" is read to get the main
	 * key, "02" is written and read for the PIN key, and "00" is read to get the serial.
	 */
	private static final String WorkingKey_MAIN_Index = "01";
	private static final String WorkingKey_PIN_Index = "02";
	private static final String WorkingKey_DATA_Index = "03";
	private static final String WorkingKey_MAC_Index = "04";

	private WorkingKey mWorkingKey;
	/**
	 * Null until loadWorkingKey writes the PIN key; once set, the next loadWorkingKey call only
	 * reads slots back instead of writing again.
	 */
	private String workeyIndex;
	private String MainKey;
	private String PinKey;

	private SingularLib singularLIB;

	private final String TAG = "SS506";

	private Model model = null;

	/**
	 * Resends allowed after the first send of a command, so one command goes out at most four
	 * times.
	 */
	private int ReTryCount = 3;
	private String currentCommand = null;
	private int ReTryIndex = 0;
	/**
	 * re_init stays true until initialisation succeeds; stop_init is set by success or unplug, and
	 * both flags gate the second init pass and its error report.
	 */
	boolean re_init = true;
	boolean stop_init = false;

	/**
	 * Init attempts per pass, 2 s apart, so one pass takes about 10 s.
	 */
	private final int INIT_COUNT = 5;

	private int nowCount = 0;

	private Context mContext;

	private boolean connected = false;

	/**
	 * Remembers which slot the last read asked for, because onReadCustomerInformation decides what
	 * the returned data means from it.
	 */
	private String readerCustomerInfoIndex = "00";

	private boolean isPlugin = false;

	private String Pan;

	private ICParams params;


	/**
	 * Picks the recording sample rate from the phone model: 11025 Hz for two models, 22050 Hz for
	 * the listed group, 44100 Hz otherwise, then registers this class for SDK callbacks.
	 */
	private void createAudio() {
		String brand = Build.MODEL;
		int SAMPLE_RATE = 44100;
		if (brand.equalsIgnoreCase("LT22i")
				|| brand.equalsIgnoreCase("X9007")) {
			SAMPLE_RATE = 11025;
		} else if (brand.equalsIgnoreCase("LG-E975")
				|| brand.equalsIgnoreCase("PadFone 2")
				|| brand.equalsIgnoreCase("LG-F240L")
				|| brand.equalsIgnoreCase("LG-F320L")
				|| brand.equalsIgnoreCase("LG-F180L")
				|| brand.equalsIgnoreCase("LG-F200L")
				|| brand.equalsIgnoreCase("IM-A890L")
				|| brand.equalsIgnoreCase("IM-A820L")
				|| brand.equalsIgnoreCase("IM-A910L")
				|| brand.equalsIgnoreCase("IM-A900L")
				|| brand.equalsIgnoreCase("SCH-P709")) {
			SAMPLE_RATE = 22050;
		} else {
			SAMPLE_RATE = 44100;
		}
		singularLIB = new SingularLib(mContext, true, SAMPLE_RATE);
		singularLIB.setCommandListener(this);
		singularLIB.initRecord();
	}

	/**
	 * A null library here means createAudio threw in connect, so the handshake is reported as a
	 * connection error at once.
	 */
	private void onInit() {
		if (singularLIB == null) {
			notifyResponse(DeviceState.CONNECT_ERROR, "设备连接失败！");
			return;
		}
		nowCount = 0;
		re_init = true;
		stop_init = false;
		// The first pass uses negative sync; the second pass switches to positive.
		singularLIB.setSyncMode(MainRecorder.SYNC_MODE_NEGATIVE);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					singularLIB.startTracking();
					// Sends cmdInitial every 2 s until unplugged or five attempts are made;
					// onInitialSuccess sets nowCount to INIT_COUNT, which ends this loop early.
					while (isPlugin && nowCount < INIT_COUNT) {

						singularLIB.cmdInitial();
						SystemClock.sleep(2000);
						nowCount ++;
					}
					// After a success nowCount is also 5, but re_init is false, so the second pass
					// only runs when all five attempts got no answer.
					if (isPlugin && nowCount == INIT_COUNT && re_init && !stop_init) {
						log("start reinit ,re_init:" +re_init + ",stop_init:"
								+stop_init);
						nowCount = 0;
						singularLIB.setSyncMode(MainRecorder.SYNC_MODE_POSITIVE);
						onReInit();
					}
				} catch (Exception e) {
					// An exception also falls through to the second pass, but nowCount is not
					// reset here, so that pass may make fewer than five attempts.
					onReInit();
				}
			}
		});
		t.start();
	}

	/**
	 * Second init pass; if it too runs out of attempts without success, the connection is reported
	 * failed, otherwise init is marked finished.
	 */
	private void onReInit() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					while (isPlugin && nowCount < INIT_COUNT) {
						singularLIB.cmdInitial();
						SystemClock.sleep(2000);
						nowCount ++;
					}
					if (isPlugin && nowCount == INIT_COUNT && re_init && !stop_init) {

						notifyResponse(DeviceState.CONNECT_ERROR, "设备连接失败！");
						log("reinit Fail!设备初始失败!");
					}else{
						re_init = false;
						stop_init = true;
					}
				} catch (Exception e) {

					notifyResponse(DeviceState.CONNECT_ERROR, "设备连接失败！");
				}
			}
		});
		t.start();
	}

	/**
	 * Runs as a step machine across callbacks. First call: no main key, so slot "01" is read and
	 * onReadCustomerInformation calls back here. Second call: the PIN working key is decrypted
	 * with the main key and written to slot "02", and onWriteCustomerInformation calls back. Third
	 * call: workeyIndex is set, so the slots are read back. Callers invoke it only when
	 * mWorkingKey is non-null.
	 */
	private void loadWorkingKey() {
		if (StringUtil.isEmpty(MainKey)) {
			readerCustomerInfo(WorkingKey_MAIN_Index);
		} else {
			if (StringUtil.isEmpty(workeyIndex)) {
				workeyIndex = WorkingKey_PIN_Index;
				try {
					String wk = EncrptUtil.DecodeWorkingKeyUseMainKey(MainKey,
							mWorkingKey.getPin());
					singularLIB.cmdWriteCustomerInformation(workeyIndex, wk);
					PinKey = wk;
				} catch (Exception e) {
					e.printStackTrace();
					notifyResponse(DeviceState.CONNECT_ERROR, "连接设备失败！");
					log("加密工作密钥时失败");
				}

			} else {
				readerCustomerInfo();
			}

		}
	}

	@Override
	public void setWorkingKey(WorkingKey workingKey) {
		mWorkingKey = workingKey;
	}

	private void readerCustomerInfo(String index) {
		readerCustomerInfoIndex = index;
		singularLIB.cmdReadCustomerInformation(readerCustomerInfoIndex);
	}

	/**
	 * Reads the PIN slot while PinKey is empty, else the serial slot; after the write step PinKey
	 * is already set, so this goes straight to the serial.
	 */
	private void readerCustomerInfo() {
		if (StringUtil.isEmpty(PinKey)) {
			readerCustomerInfoIndex = WorkingKey_PIN_Index;
		} else {
			readerCustomerInfoIndex = "00";
		}

		singularLIB.cmdReadCustomerInformation(readerCustomerInfoIndex);
	}



	/**
	 * PASS forwards the reader's reply to the active model; any other status resends the same
	 * command until the retry budget is spent.
	 */
	@Override
	public void onAccessICC(String status, String data) {

		if (status.equals("PASS")) {
			model.notifyData(data);
		} else {
			if (ReTryIndex < ReTryCount) {
				onReSend();
			} else {
				onError("操作超时,请插拔设备重新操作！");
			}
		}
	}

	@Override
	public void onDetectBattery(String arg0, String arg1) {
	}

	@Override
	public void onDetectICCStatus(String status, String result) {
		log("onDetectICCStatus ..........." + status + ":" + result);
		model.notifyData(result);
	}

	@Override
	public void onGetEMVData(String arg0, String arg1) {
	}

	@Override
	public void onGetICCCardholderInfo(String arg0, String arg1) {
	}

	@Override
	public void onGetMagCardholderInfo(String arg0, String arg1) {
	}

	@Override
	public void onGetNextPackage() {
	}

	@Override
	public void onGetPINBlock(String arg0, String arg1) {
	}

	@Override
	public void onGetPINBlockwithPAN(String arg0, String arg1) {
	}

	@Override
	public void onGetPINBlockwithPAN12(String arg0, String arg1) {
	}

	@Override
	public void onGetPINPress(String arg0, String arg1) {
	}

	@Override
	public void onGetReaderSN(String arg0, String arg1) {
	}

	@Override
	public void onGetVersion(String arg0, String arg1) {
	}

	@Override
	public void onGiveUpAction(String arg0) {
	}

	@Override
	public void onHeadsetPlugged() {
		LogUtil.log("AudioSwipe", "设备已连接");
		isPlugin = true;
		notifyResponse(DeviceState.CONNECTING, "");
		onInit();		
	}

	@Override
	public void onHeadsetUnplug() {
		isPlugin = false;
		stop_init = true;
	
		notifyResponse(DeviceState.DISCONNECT, null);
		if (model != null) {
			model.onStop();
		}
		// Stops any pending command timeout so no resend fires against an unplugged reader.
		timer.cancel();
	}

	/**
	 * Clears the key state so each new handshake reloads the keys from the reader rather than
	 * reusing old values.
	 */
	@Override
	public void onInitialSuccess() {
		log("onInitialSuccess ........");
		re_init =false;
		stop_init =true;
		nowCount = INIT_COUNT;
		workeyIndex = null;
		MainKey = null;
		PinKey = null;
		if (mWorkingKey != null) {
			loadWorkingKey();
		} else {
			readerCustomerInfo();
		}
	}

	@Override
	public void onLoadInitialKeyDUKPT(String arg0) {
	}

	@Override
	public void onLoadRSAPublicKey(String arg0) {
	}

	@Override
	public void onLockWholeKey(String arg0) {
	}

	@Override
	public void onMagneticCardRSARead(String arg0, String arg1) {
	}

	@Override
	public void onMagneticCardRead(String arg0, String arg1) {
		log("------------" + arg0 + "," + arg1);
		model.notifyData(arg1);
	}

	@Override
	public void onMagneticCardReadInfo(String arg0, String arg1) {
	}

	@Override
	public void onMifareAuth(String arg0) {
	}

	@Override
	public void onMifareDecrement(String arg0) {
	}

	@Override
	public void onMifareIncrement(String arg0) {
	}

	@Override
	public void onMifareReadBlock(String arg0, String arg1) {
	}

	@Override
	public void onMifareWriteBlock(String arg0) {
	}

	@Override
	public void onPICCAccess(String arg0, String arg1) {
	}

	@Override
	public void onPICCActive(String arg0, String arg1) {
	}

	@Override
	public void onPICCDeactive(String arg0) {
	}

	@Override
	public void onPICCRate(String arg0, String arg1) {
	}

	@Override
	public void onPowerOffICC(String arg0) {
		model.notifyData(arg0);
	}

	@Override
	public void onPowerOnICC(String arg0, String arg1) {
		model.notifyData(arg1);
	}

	@Override
	public void onReadCustomerInformation(String arg0, String arg1) {
		log("Read CustomerInformation END arg0 :" + arg0
				+ ",readerCustomerInfoIndex:" + readerCustomerInfoIndex);
		// The meaning of arg1 depends on which slot was requested last: serial, main key or PIN
		// key.
		if (readerCustomerInfoIndex.equals("00")) {
			deviceSN = dealKSN(arg1);
			// An empty KSN aborts the connection.
			if (StringUtil.isEmpty(deviceSN)) {
				notifyResponse(DeviceState.CONNECT_ERROR, null);
				log("KSN is  Empty");
			} else {
				notifyResponse(DeviceState.CONNECT_SUCCESS, null);
				connected = true;
			}
		} else if (readerCustomerInfoIndex.equals(WorkingKey_MAIN_Index)) {
			// The main key is the first 32 hex characters; shorter data counts as a failed
			// connection.
			if (!StringUtil.isEmpty(arg1) && arg1.length() >= 32) {
				MainKey = arg1.substring(0, 32);
				loadWorkingKey();
			} else {
				notifyResponse(DeviceState.CONNECT_ERROR, null);
				log("获取主密钥失败。。。");
			}
		} else if (readerCustomerInfoIndex.equals(WorkingKey_PIN_Index)) {
			// With the PIN key stored, the serial read follows, and it completes the handshake.
			PinKey = arg1;
			readerCustomerInfo("00");
		}
	}

	@Override
	public void onResetWholeKey(String arg0) {
	}

	@Override
	public void onRestoreandUnlock(String arg0) {
	}

	@Override
	public void onSelectEncrptMethod(String arg0) {
	}

	@Override
	public void onSelectICC(String arg0) {
	}

	@Override
	public void onSelectPSAM(String arg0) {
	}

	@Override
	public void onSelectWorkingKey(String arg0) {
	}

	@Override
	public void onSetPinpadMode(String arg0) {
	}

	@Override
	public void onSetReaderSN(String arg0) {
	}

	@Override
	public void onSetSleepTimer(String arg0) {
	}

	@Override
	public void onUpdateMainKey(String arg0) {
	}

	@Override
	public void onUpdateWorkingKey(String arg0) {
	}

	@Override
	public void onVerifyPIN(String arg0, String arg1) {
	}

	@Override
	public void onWriteCustomerInformation(String arg0) {
		loadWorkingKey();
	}

	@Override
	public void readMagCard() {

		if (model != null) {
			model.onStop();
		}
		// Any running model is stopped first, so only one model drives the reader at a time.
		model = new S506MagModel(singularLIB);
		model.setListener(this);
		model.onStart();
	}

	@Override
	public void setICParam(ICParams params) {
		this.params = params;
	}

	/**
	 * setICParam must be called first; null params or a money string that Double.parseDouble
	 * rejects ends up in the catch and is reported as a read failure.
	 */
	@Override
	public void readICCard(String money) {
		try {
			List<ICAID> aids = params.getAids();
			if (aids != null && aids.size() > 0) {
				List<ICCA> cas = params.getCas();
				model = new ICModel();
				model.setListener(this);
				((ICModel) model).setAids(aids);
				((ICModel) model).setCas(cas);
				double m = Double.parseDouble(money);
				((ICModel) model).setMoney(m);
				((ICModel) model).setDevice(this);
				((ICModel) model).setSN(deviceSN);
				model.onStart();
			} else {
				notifyResponse(DeviceState.ERROR, "读卡失败");
				log("设备无应用列表");
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyResponse(DeviceState.ERROR, "读卡失败");
		}
	}

	@Override
	public void onPowerOn() {
		log("IC卡 插入，ICCPowerOn");
		notifyResponse(DeviceState.READING, null);
		singularLIB.cmdPowerOnICC();
	}

	@Override
	public void PowerDown() {
		singularLIB.cmdPowerOffICC();
	}

	@Override
	public void onDetectIC() {
		log("cmdDetectICCStatus ...........");
		singularLIB.cmdDetectICCStatus();
	}

	/**
	 * Each new command restarts the timeout and resets the retry count, so resends never carry
	 * over between commands.
	 */
	@Override
	public void onSendCommand(Object command) {
		startTimer();
		ReTryIndex = 0;
		currentCommand = command.toString();
		log("sendCommand : " + currentCommand);
		SystemClock.sleep(20);
		singularLIB.cmdAccessICC(currentCommand);
	}

	private void onReSend() {
		ReTryIndex += 1;
		singularLIB.cmdAccessICC(currentCommand);
		log("onReSend " + ReTryIndex + "  " + currentCommand);
	}

	/**
	 * Converts the raw reply to a hex string; a 32-character value keeps only its first 16
	 * characters, and any other length is returned unchanged.
	 */
	private String dealKSN(String infomation) {
		String value = DataUtil.ConverHexToHexString(infomation);
		if (value.length() == 32) {
			value = value.substring(0, 16);
		}
		return value;
	}
	/**
	 * One 5 s period; onTick does nothing, so only onFinish matters.
	 */
	private MyTimer timer = new MyTimer(
			5 * 1000, 5 * 1000);

	private class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (ReTryIndex < ReTryCount) {
				startTimer();
				onReSend();
			} else {
				onError("操作超时,请插拔设备重新操作！");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}

	/**
	 * While an IC model is active its result goes back to the model to continue the card flow;
	 * otherwise it is treated as the final result.
	 */
	@Override
	public void doDealICResult(Object arg) {
		if (model != null && model instanceof ICModel) {
			((ICModel) model).onExcuteResult(arg.toString());
		} else {
			onCompelete(arg);
		}
	}

	private void log(String msg) {
		if (!StringUtil.isEmpty(msg)) {
			LogUtil.log(TAG, msg);
		}
	}

	/**
	 * The PAN kept from a completed read is what encrptPin later combines with the PIN.
	 */
	@Override
	public void onCompelete(Object arg) {
		notifyResponse(DeviceState.COMPELETED, arg);
		if (arg instanceof Bundle) {
			String CardNumber = ((Bundle) arg).getString("CardNumber");
			Pan = TrackUtil.getPanFromCardNumber(CardNumber);
		}
		timer.cancel();
	}

	@Override
	public void onError(Object resean) {
		notifyResponse(DeviceState.ERROR, resean);
		timer.cancel();
	}

	/**
	 * Cancelling before starting restarts the full 5 s window instead of keeping the old deadline.
	 */
	private void startTimer() {
		timer.cancel();
		timer.start();
	}

	/**
	 * If building the audio link throws, singularLIB stays null, and the next plug event reports a
	 * connection error.
	 */
	@Override
	public void connect(Context context) {
		mContext = context;
		try {
			createAudio();
		} catch (Exception e) {
			singularLIB = null;
		}
	}

	@Override
	public void disconnect(Context context) {
		isPlugin = false;
		stop_init = true;
		notifyResponse( DeviceState.DISCONNECT, null);
		if (model != null) {
			model.onStop();
		}
		if(singularLIB != null){
			singularLIB.stop();
		}
		
		timer.cancel();
	}
	/**
	 * Needs both the PIN key from the handshake and the PAN from a completed read; if either is
	 * missing it returns false and sends no response.
	 */
	@Override
	public boolean encrptPin(String pin) {
		boolean b = false;
		if (!StringUtil.isEmpty(PinKey) && !StringUtil.isEmpty(Pan)) {
			try {
				String data = EncrptUtil.EncodePinWhithPan(PinKey, pin, Pan);
				notifyResponse(DeviceState.ENCRPTPIN_SUCESS, data);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				notifyResponse(DeviceState.ERROR, "密码加密失败");
			}
		}
		return b;
	
	}

}
