/*
 * Drives an audio-port card reader through one shared device controller. Connecting initialises
 * the controller. Once the connection is up, a background thread loads IC parameters and CA keys,
 * reads the device serial and installs the PIN working key, and only then reports success.
 * Magnetic and IC reads each run on their own thread, wait for a card, and retry up to the count
 * in SwipeTryCount. An IC read hands control to the EMV run, whose callbacks in the inner listener
 * pack the chip data into a TLV hex string, keep the transaction controller and report through
 * notifyResponse; doDealICResult later feeds the host reply back for second issuance. The PAN
 * saved by either read and the serial saved at connect time are reused later, so calls go connect,
 * then read, then encrypt or deal.
 */
package com.teltalio.device.newland;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.newland.controller.DeviceController;
import com.newland.controller.TransferListener;
import com.newland.impl.DeviceControllerImpl;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.teltalio.device.AudioDeviceBase;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.interf.PosInterface;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.TLV;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.DataUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;
import com.teltalio.util.TrackUtil;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ME11 extends AudioDeviceBase implements PosInterface {

    /**
     * Shared controller from getInstance; the constructor fetches it again, and every init,
     * connect, read, key and encrypt step below goes through this one object.
     */
    private DeviceController controller = DeviceControllerImpl.getInstance();

    /**
     * Number of attempts each read loop makes before giving up. connect sets it to 3. A card
     * presented the wrong way does not use up an attempt, because the loops step i back.
     */
    private int SwipeTryCount = 3;

    /**
     * Read only by getSN, so a key set after the connection is up takes effect at the next
     * connect.
     */
    private WorkingKey mWorkingKey;

    /**
     * Loaded into the EMV module by putICParams during getSN; like the working key, it is only
     * applied at connect time.
     */
    private ICParams params;



    @Override
    public void setWorkingKey(WorkingKey workingKey) {
        this.mWorkingKey = workingKey;
    }

    @Override
    public void setICParam(ICParams params) {
        this.params = params;
    }



    private Context mContext;

    @Override
    public void connect(Context context) {
        super.connect(context);
        mContext = context;
        // Resetting the count undoes the zero that disconnect leaves, so reads work again after a
        // reconnect.
        SwipeTryCount = 3;
        // init registers the driver class and audio-port parameters only; each worker thread below
        // still calls controller.connect before it talks to the device.
        controller.init(mContext, ME11_DRIVER_NAME, new AudioPortV100ConnParams(), new DeviceEventListener<ConnectionCloseEvent>() {
            @Override
            public void onEvent(ConnectionCloseEvent event, Handler handler) {
                event.isSuccess();
                event.isFailed();
            }

            @Override
            public Handler getUIHandler() {
                return null;
            }
        });
    }

    @Override
    public void disconnect(Context context) {
        super.disconnect(context);
        // With the count at 0, read loops after this make no attempts until connect resets
        // it. A magnetic read then reports failure at once; an IC read reports nothing.
        SwipeTryCount = 0;
        if (controller != null) {
            // destroy releases the controller; connect calls init on it again before it is used.
            controller.destroy();
        }
    }

    /**
     * Reports CONNECTING only; CONNECT_SUCCESS or CONNECT_ERROR follows later from the getSN
     * thread, once parameters, serial and key are in place.
     */
    @Override
    protected void connected() {
        notifyResponse(DeviceState.CONNECTING, "");
        getSN();
    }

    @Override
    protected void disconnected() {
        notifyResponse(DeviceState.DISCONNECT, "");
    }

    /**
     * Returns at once. The worker thread reports COMPELETED with a bundle of card fields, or
     * ERROR, through notifyResponse, and saves the PAN that encrptPin later needs.
     */
    @Override
    public void readMagCard() {
        log("readMagCard。。。。。。。。。。。");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                Bundle bundle = new Bundle();
                // Each pass connects and waits up to 30 seconds for a card. An exception, such as
                // an empty track 2 or a failed connect, uses up one attempt; after the last one,
                // ret stays false and ERROR is sent.
                for (int i = 0; i < SwipeTryCount; i++) {
                    try {
                        controller.connect();

                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        // Dropping the century leaves 12 digits in yyMMddHHmmss order, which the
                        // hex conversion packs two per byte into the 6 bytes passed to the swipe
                        // call.
                        String strDate = formatter.format(curDate);
                        ME11SwipResult swipRslt = controller.swipCardForPlain_me11(DataUtil.ConverHexStringToByteArray(strDate.substring(2)),
                                30000, TimeUnit.MILLISECONDS);
                        // A null result is treated as a cancel: the thread reports it and ends
                        // without trying again or sending the final failure message.
                        if (swipRslt == null) {
                            notifyResponse(DeviceState.ERROR, "取消刷卡");
                            return;
                        }
                        ModuleType[] moduleType = swipRslt.getReadModels();
                        // Only the first reported module decides the branch; a module that is
                        // neither swiper nor IC card falls through and uses up an attempt.
                        if (moduleType[0] == ModuleType.COMMON_SWIPER) {
                            byte[] firstTrack = swipRslt.getFirstTrackData();
                            byte[] secondTrack = swipRslt.getSecondTrackData();
                            byte[] thirdTrack = swipRslt.getThirdTrackData();
                            if (secondTrack != null && secondTrack.length > 0) {
                                // Tracks 1 and 3 may be missing and become empty strings; track 2
                                // is required by the check above.
                                String decrptionT1 = firstTrack == null ? "" : new String(firstTrack, "ASCII");
                                String decrptionT2 = new String(secondTrack, "ASCII");
                                String decrptionT3 = thirdTrack == null ? "" : new String(thirdTrack, "ASCII");

                                // Track 1 is not passed in. The returned array is read by position
                                // as card number, holder, entry time and service code.
                                String[] datas = TrackUtil.decodeCardInfo(null, decrptionT2, decrptionT3);

                                String CardNumber = datas[0];
                                String CardHolder = datas[1];
                                String CardEntryTime = datas[2];
                                String serverCode = datas[3];
                                log("ServerCode:" + serverCode);
                                // Both track 2 and a decoded card number are needed; otherwise the
                                // throw is caught below and counted as a failed attempt.
                                if(decrptionT2 != null && decrptionT2.length()>0 && CardNumber!=null && CardNumber.length()>0){
                                    // Clearing keeps fields from an earlier pass out of the
                                    // result.
                                    bundle.clear();
                                    bundle.putString("CardNumber", CardNumber);
                                    bundle.putString("CardHolder", CardHolder);
                                    bundle.putString("CardEntryTime", CardEntryTime);
                                    bundle.putString("ServerCode", serverCode);
                                    bundle.putString("Track1", decrptionT1);
                                    bundle.putString("Track2", decrptionT2);
                                    bundle.putString("Track3", decrptionT3);
                                    ret = true;
                                }else{
                                    throw new Exception("磁道数据异常");
                                }

                            } else {
                                throw new Exception("读取磁道数据错误.磁道二数据为空");
                            }
                            // Success leaves the loop; ret becomes true only on this path.
                            break;

                        } else if (moduleType[0] == ModuleType.COMMON_ICCARD) {
                            notifyResponse(DeviceState.ERROR, "请在刷卡口刷磁条");
                            SystemClock.sleep(200);
                            // Stepping i back means an inserted IC card costs no attempt, so the
                            // loop keeps prompting until a card is swiped, the wait is cancelled
                            // or an exception uses up the attempts.
                            i--;
                        }
                    } catch (Exception e) {
                        log("读取磁条数据异常。" + e.getMessage());
                        continue;
                    }
                }

                if (ret) {
                    String CardNumber = bundle.getString("CardNumber");
                    // pan is kept for encrptPin, which pads it to 16 digits and XORs it with the
                    // PIN block.
                    pan = TrackUtil.getPanFromCardNumber(CardNumber);
                    // The bundle carries CardNumber, CardHolder, CardEntryTime, ServerCode and
                    // Track1 to Track3.
                    notifyResponse(DeviceState.COMPELETED, bundle);
                } else {
                    notifyResponse(DeviceState.ERROR, "读取磁条卡数据失败");
                }
            }}).start();
    }

    /**
     * Receives EMV callbacks for an IC read started by readICCard. DoOnLine separates errors
     * before the online step, sent as ERROR, from outcomes after it, sent as COMPELETED with an
     * IVR code.
     */
    private class SimpleTransferListener implements TransferListener {

        @Override
        public void onSwipMagneticCard(SwipResult swipRslt) {

        }

        /**
         * Application selection, confirmation and PIN entry are not handled by this reader flow;
         * each of these callbacks cancels the EMV run.
         */
        @Override
        public void onRequestSelectApplication(EmvTransController transController, EmvTransInfo transInfo) throws Exception {
            System.out.println("错误的事件返回，不可能要求应用选择！");
            transController.cancelEmv();
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController transController, EmvTransInfo transInfo) throws Exception {
            transController.cancelEmv();
        }

        @Override
        public void onRequestPinEntry(EmvTransController transController, EmvTransInfo transInfo) throws Exception {
            System.out.println("错误的事件返回，不可能要求密码输入");
            transController.cancelEmv();
        }

        @Override
        public void onError(EmvTransController transController, Exception e) {
            // After onRequestOnline has reported card data, a later error still completes the
            // transaction, with IVR 48 and the other result fields empty.
            if (DoOnLine) {
                Bundle bundle = new Bundle();
                log("onError :" + e.getMessage());
                bundle.putString("IVR", "48");
                bundle.putString("TSI", "");
                bundle.putString("TC", "");
                bundle.putString("ATC", "");
                bundle.putString("ScriptResult", "");
                notifyResponse(DeviceState.COMPELETED, bundle);
            } else {
                notifyResponse(DeviceState.ERROR, "读卡数据失败，请重试");
            }
        }

        @Override
        public void onOpenCardreaderCanceled() {

        }

        /**
         * Builds the online request data as one hex string of TLV elements in a fixed tag order
         * and reports it under Track together with the decoded card fields. It also keeps the
         * controller for doDealICResult. DoOnLine is set last, so an exception here leaves it
         * false and later errors are reported as ERROR.
         */
        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo mEmvTransInfo) throws Exception {
            log("EMV 数据读取完成");
            try {
                StringBuilder sb = new StringBuilder();
                byte[] datas = mEmvTransInfo.getAppCryptogram();// 应用密文
                // One TLV object is reused: each block overwrites tag, length, length byte and
                // value, calls generateData and appends data. The length is written as a single
                // byte in hex, e.g. an 8-byte value gets 08.
                TLV tlv = new TLV();
                tlv.tag = "9F26";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                // 9F27 comes back as a single byte, so its length is fixed at 1 rather than taken
                // from an array.
                byte data = mEmvTransInfo.getCryptogramInformationData();//密文信息数据(Tag9F27)

                tlv.tag = "9F27";
                tlv.length = 1;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(data);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getIssuerApplicationData();//获取发卡行应用数据
                tlv.tag = "9F10";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getUnpredictableNumber();//获取不可预知数
                tlv.tag = "9F37";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getAppTransactionCounter();//获取交易计数器
                tlv.tag = "9F36";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getTerminalVerificationResults();//获取TVR值
                tlv.tag = "95";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                String dataString = mEmvTransInfo.getTransactionDate();//获取交易日期
                tlv.tag = "9A";
                tlv.length = 3;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                int totalLength = tlv.length * 2;
                // String values are left-padded with 0 to twice the byte length, so a 3-byte date
                // becomes 6 hex characters.
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);

                tlv.generateData();
                sb.append(tlv.data);

                int dataInt = mEmvTransInfo.getTransactionType();//交易类型
                tlv.tag = "9C";
                tlv.length = 1;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                // The int transaction type is narrowed to one byte before conversion.
                tlv.value = DataUtil.ConverByteToHexString((byte) dataInt);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getAmountAuthorisedNumeric();
                tlv.tag = "9F02";
                tlv.length = 6;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                // The amount fills 6 bytes, e.g. 100 becomes 000000000100.
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);

                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getTransactionCurrencyCode();
                tlv.tag = "5F2A";
                tlv.length = 2;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);

                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getApplicationInterchangeProfile();
                tlv.tag = "82";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getTerminalCountryCode();
                tlv.tag = "9F1A";
                tlv.length = 2;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getAmountOtherNumeric();
                tlv.tag = "9F03";
                tlv.length = 6;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getTerminal_capabilities();
                tlv.tag = "9F33";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getTerminalType();
                tlv.tag = "9F35";
                tlv.length = 1;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getTrack_2_eqv_data();
                tlv.tag = "57";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getCardNo();
                // An odd-length card number gets one trailing F so it packs into whole bytes: 19
                // digits become 20 characters and a length of 10, while 16 digits stay as they
                // are.
                dataString = StringUtil.rightPad("F", dataString, dataString.length() + dataString.length() % 2);
                tlv.tag = "5A";
                tlv.length = DataUtil.ConverHexStringToByteArray(dataString).length; // 参数长度
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);
                tlv.generateData();
                sb.append(tlv.data);

                dataString = mEmvTransInfo.getCardSequenceNumber();
                // An odd-length sequence number gets a leading 0, e.g. 1 becomes 01, a 1-byte
                // value.
                dataString = StringUtil.leftPad("0", dataString, dataString.length() + dataString.length() % 2);
                tlv.tag = "5F34";
                tlv.length = DataUtil.ConverHexStringToByteArray(dataString).length; // 参数长度
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                totalLength = tlv.length * 2;
                tlv.value = StringUtil.leftPad("0", dataString, totalLength);
                tlv.generateData();
                sb.append(tlv.data);

                tlv.tag = "9F1E";
                tlv.length = 8; // 参数长度
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                //--------补齐长度
                if(StringUtil.isEmpty(deviceSN)){
                    deviceSN = "";
                }
                // deviceSN is fitted to 16 hex characters: an empty serial becomes 16 zeros, a
                // shorter one is left-padded with 0, and a longer one keeps its last 16. The
                // fitted value is written back to deviceSN, so later calls see the padded form.
                int length = deviceSN.length();

                if (length < tlv.length * 2) {
                    deviceSN = StringUtil.leftPad("0", deviceSN, tlv.length * 2);
                } else {
                    deviceSN = deviceSN.substring(length - tlv.length * 2, length);
                }

                tlv.value = deviceSN;
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getTransactionSequenceCounter();
                tlv.tag = "9F41";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getCvmRslt();
                tlv.tag = "9F34";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getDedicatedFileName();//获取专用文件名
                tlv.tag = "84";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                datas = mEmvTransInfo.getAppVersionNumberTerminal();//应用版本号
                tlv.tag = "9F09";
                tlv.length = datas.length;
                tlv.lengthString = DataUtil.ConverByteToHexString((byte) tlv.length);
                tlv.value = DataUtil.ConverByteToHexString(datas);
                tlv.generateData();
                sb.append(tlv.data);

                log("reusult length : " + sb.length());

                Bundle bundle = new Bundle();
                bundle.putString("Track", sb.toString());
                // Track 2 equivalent data uses D as its field separator; turning it into = gives
                // the magnetic track 2 form that decodeCardInfo parses.
                String decrptionT2 = DataUtil.ConverByteToHexString(mEmvTransInfo.getTrack_2_eqv_data()).replace("D", "=");
                bundle.putString("Track2", decrptionT2);
                // Only track 2 is passed; strs is read by the same positions as in readMagCard.
                String[] strs = TrackUtil.decodeCardInfo(null, decrptionT2, null);
                String CardNumber = strs[0];
                String CardHolder = strs[1];
                String CardEntryTime = strs[2];
                String serverCode = strs[3];

                bundle.putString("CardNumber", CardNumber);
                bundle.putString("CardHolder", CardHolder);
                bundle.putString("CardEntryTime", CardEntryTime);
                bundle.putString("ServerCode", serverCode);
                // Stored for doDealICResult, which passes the host reply back through this
                // controller.
                mEmvTransController = controller;
                pan = TrackUtil.getPanFromCardNumber(CardNumber);
                notifyResponse(DeviceState.COMPELETED, bundle);
                DoOnLine = true;
            } catch (Exception e) {
                // Any exception while reading a field, such as a null value, ends the build with
                // ERROR and leaves DoOnLine false.
                notifyResponse(DeviceState.ERROR, "解析IC卡交易数据时出错");
            }
        }

        @Override
        public void onEmvFinished(boolean arg0, EmvTransInfo context) throws Exception {
            // Runs only after onRequestOnline succeeded; otherwise the end of the run is not
            // reported here.
            if (DoOnLine) {
                Bundle bundle = new Bundle();
                System.out.println("emv交易结束:arg0：" + arg0 + ",result：" + context.getExecuteRslt());
                // A true result sends IVR 30 with TSI, the cryptogram as TC, ATC and the session
                // key data as ScriptResult; false sends only IVR 48.
                if (arg0) {
                    bundle.putString("IVR", "30");
                    bundle.putString("TSI", DataUtil.ConverByteToHexString(context.getTransaction_status_information()));
                    bundle.putString("TC", DataUtil.ConverByteToHexString(context.getAppCryptogram()));
                    bundle.putString("ATC", DataUtil.ConverByteToHexString(context.getAppTransactionCounter()));
                    bundle.putString("ScriptResult", DataUtil.ConverByteToHexString(context.getSessionKeyData()));
                } else {
                    bundle.putString("IVR", "48");
                }
                notifyResponse(DeviceState.COMPELETED, bundle);
            }


        }

        @Override
        public void onFallback(EmvTransInfo arg0) throws Exception {
            System.out.println("交易降级");
        }
    }

    /**
     * Amount string for startEmv; it must parse as a BigDecimal, or the exception is counted as a
     * failed attempt.
     */
    private String dealMoney = "";

    @Override
    public void readICCard(String money) {
        log("readICCard。。。。。。。。。。。,money:" + money);
        dealMoney = money;
        DoOnLine = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.connect();
                } catch (Exception e) {
                    // A failed connect ends the read at once, without entering the retry loop.
                    notifyResponse(DeviceState.ERROR, "读取IC卡交易数据失败");
                    return;
                }
                new Bundle();
                for (int i = 0; i < SwipeTryCount; i++) {
                    try {
                        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                        String strDate = formatter.format(curDate);
                        ME11SwipResult swipRslt = controller.swipCardForPlain_me11(DataUtil.ConverHexStringToByteArray(strDate.substring(2)),
                                30000, TimeUnit.MILLISECONDS);
                        // A cancel breaks out of the loop, so the thread ends after this one
                        // message.
                        if (swipRslt == null) {
                            notifyResponse(DeviceState.ERROR, "取消交易");
                            break;
                        }
                        ModuleType[] moduleType = swipRslt.getReadModels();
                        if (moduleType[0] == ModuleType.COMMON_SWIPER) {
                            notifyResponse(DeviceState.ERROR, "请将IC卡插入卡槽");
                            SystemClock.sleep(200);
                            // A swiped card costs no attempt; the user is prompted and the loop
                            // waits again.
                            i--;
                        } else if (moduleType[0] == ModuleType.COMMON_ICCARD) {
                            // One listener is created on first use and reused for every IC read;
                            // its per-run state lives in outer fields such as DoOnLine.
                            if (mSimpleTransferListener == null) {
                                mSimpleTransferListener = new SimpleTransferListener();
                            }
                            // READING tells the caller a card is in the slot before the EMV run
                            // begins.
                            notifyResponse(DeviceState.READING, null);
                            // startEmv takes over from here; the break stops the loop so no second
                            // card wait starts.
                            controller.startEmv(new BigDecimal(dealMoney), mSimpleTransferListener);
                            break;
                        }
                    } catch (Exception e) {
                        log("读取IC卡交易数据异常。" + e.getMessage());
                        // Errors are reported only after the final attempt; earlier ones are
                        // logged and retried.
                        if (i == SwipeTryCount - 1) {
                            notifyResponse(DeviceState.ERROR, "读取IC卡交易数据失败");
                        }
                        continue;

                    }
                }
            }}).start();
    }

    /**
     * Loads AIDs and CA public keys from params into the EMV module and returns false on the first
     * AID or key the module rejects, leaving the rest unloaded. Null params, or params that report
     * isUsed, return true without touching the module.
     */
    private boolean putICParams() {
        boolean ret = true;
        EmvModule mEmvModule = null;
        if (params != null ) {
            if ( !params.isUsed() ) {
                List<ICAID> aids = params.getAids();
                List<ICCA> cas = params.getCas();
                if (aids != null && aids.size() > 0) {
                    log("AIDs Size " + aids.size());
                    mEmvModule = controller.getEmvModule();
                    // Every stored AID is removed first, so the module then holds only the list
                    // given here.
                    mEmvModule.clearAllAID();

                    // Each AID gets a fresh AIDConfig, so an optional tag that an AID lacks
                    // keeps its default value.
                    String rid = null;
                    for (int n = 0; n < aids.size(); n++) {
                        StringBuilder sb = new StringBuilder();
                        ICAID aid = aids.get(n);
                        AIDConfig aidConfig = new AIDConfig();

                        // ICAID.Key holds the AID itself as hex; it has to be present and at least
                        // 10 characters long, since the RID is cut from it.
                        String tag = ICAID.Key;
                        String value = aid.getValueByTag(tag);
                        aidConfig.setAid(DataUtil.ConverHexStringToByteArray(value));
                        // The RID is the first 10 hex characters, 5 bytes, of the AID. Its CA keys
                        // are cleared when it differs from the previous AID's RID, so consecutive
                        // AIDs under one RID clear it once. The CA keys are added only after all
                        // AIDs, so this clearing cannot remove them.
                        if (StringUtil.isEmpty(rid) || !value.startsWith(rid)) {
                            rid = value.substring(0, 10);
                            boolean cleared = mEmvModule.clearAllCAPublicKey(DataUtil.ConverHexStringToByteArray(rid));
                            log("清除一组公钥" + (cleared ? "成功" : "失败") + ",RID" + rid);
                        }

                        tag = ICAID.ASI;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            // Single-value settings such as this one convert hex to int; the
                            // others pass raw bytes.
                            aidConfig.setAppSelectIndicator(DataUtil.ConverHexStringToInt(value));
                        }



                        tag = ICAID.AppVersion;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setAppVersionNumberTerminal(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.TACDefault;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setTacDefault(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.TACInternet;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setTacOnLine(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.TACRefuse;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setTacDenial(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.MinLimit;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setTerminalFloorLimit(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.DDOLDefault;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setDefaultDDOL(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.RoundMaxValue;
                        aidConfig.setMaxTargetPercentageForBiasedRandomSelection(DataUtil.ConverHexStringToInt(aid.getValueByTag(tag)));



                        tag = ICAID.RoundTargetValue;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setTargetPercentageForRandomSelection(DataUtil.ConverHexStringToInt(value));
                        }



                        tag = ICAID.PINInternet;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setOnLinePinCapability(DataUtil.ConverHexStringToInt(value));
                        }


                        tag = ICAID.PBOCMinLimit;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setEcTransLimit(DataUtil.ConverHexStringToByteArray(value));
                        }


                        tag = ICAID.NOTouchMinLimit;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setNciccOffLineFloorLimit(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.NOTouchMaxLimit;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setNciccTransLimit(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.CVM;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setNciccCVMLimit(DataUtil.ConverHexStringToByteArray(value));
                        }



                        tag = ICAID.RoundValue;
                        value = aid.getValueByTag(tag);
                        if (!StringUtil.isEmpty(value)) {
                            aidConfig.setThresholdValueForBiasedRandomSelection(DataUtil.ConverHexStringToByteArray(value));
                        }


                        // These two settings are fixed for every AID, not read from the
                        // parameters.
                        aidConfig.setEcCapability(1);
                        aidConfig.setCoreConfigType(1);

                        boolean ret1 = mEmvModule.addAID(aidConfig);
                        log("更新一组参数" + sb.toString() + (ret1 ? "   成功" : "失败"));
                        if (!ret1) {
                            // Returning here skips the remaining AIDs and all CA keys.
                            return false;
                        }
                    }
                }

                // Adds keys through the mEmvModule obtained in the AID block above.
                if( cas != null && cas.size()>0 ){
                    log("CA Size "+cas.size() );
                    for(int n=0;n<cas.size();n++){
                        ICCA ca = cas.get(n);
                        String tag = ICCA.CAKey;
                        // Each key is stored under the RID from its own CAKey entry, not one taken
                        // from the AIDs.
                        byte[] rid = DataUtil.ConverHexStringToByteArray(ca.getValueByTag(tag));

                        tag = ICCA.Index;
                        int keyIndex = DataUtil.ConverHexStringToInt(ca.getValueByTag(tag)) ;

                        tag = ICCA.HashTag;
                        int HashTag = DataUtil.ConverHexStringToInt(ca.getValueByTag(tag)) ;

                        tag = ICCA.CAAlgorithm;
                        int CAAlgorithm = DataUtil.ConverHexStringToInt(ca.getValueByTag(tag)) ;

                        tag = ICCA.CAModel;
                        byte[] models = DataUtil.ConverHexStringToByteArray(ca.getValueByTag(tag));

                        tag = ICCA.CAInde;
                        byte[] exponet = DataUtil.ConverHexStringToByteArray(ca.getValueByTag(tag));

                        tag = ICCA.CACheck;
                        byte[] CACheck = DataUtil.ConverHexStringToByteArray(ca.getValueByTag(tag));

                        tag = ICCA.EndDate;
                        String value = ca.getValueByTag(tag);

                        // The end date goes in as the raw string; the other fields were converted
                        // from hex, either to int or to bytes.
                        CAPublicKey caKey = new CAPublicKey(keyIndex,HashTag,CAAlgorithm,models,exponet,CACheck,value);
                        boolean ret1 = mEmvModule.addCAPublicKey(rid,caKey);
                        log("更新一组公钥"+ (ret1?"成功":"失败") );
                        if( !ret1 ){
                            return false;
                        }
                    }
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Set by onRequestOnline and taken once by doDealICResult; null means no EMV run is waiting
     * for a host reply.
     */
    private EmvTransController mEmvTransController = null;
    private SimpleTransferListener mSimpleTransferListener;

    @Override
    public void doDealICResult(Object result) {
        log("交易返回的認證信息:" + result);
        if (mEmvTransController != null) {
            final EmvTransController transController = mEmvTransController;
            // Clearing the field first means a repeated call cannot send a second request to the
            // same run.
            mEmvTransController = null;
            final SecondIssuanceRequest request = new SecondIssuanceRequest();
            Map<String, TLV> tlvsResult = TLVUtil.parseTLVdata(result.toString());
            // Only one script template is sent: 71 is used when both are present.
            if (tlvsResult.containsKey("71")) {
                TLV scriptTLV = tlvsResult.get("71");
                request.setIssuerScriptTemplate1(DataUtil.ConverHexStringToByteArray(scriptTLV.value));
            } else if (tlvsResult.containsKey("72")) {
                TLV scriptTLV = tlvsResult.get("72");
                request.setIssuerScriptTemplate2(DataUtil.ConverHexStringToByteArray(scriptTLV.value));
            }

            String arc = null;
            if (tlvsResult.containsKey("8A")) {
                // 8A holds the response code as ASCII written in hex; toResponseCode turns it into
                // text.
                arc = toResponseCode(tlvsResult.get("8A").value);
            }

            // The last 2 bytes (4 hex characters) of 91, after the 8-byte ARPC, are used as the
            // response code only when the response has no 8A.
            if (tlvsResult.containsKey("91")) {
                TLV tlv91 = tlvsResult.get("91");
                TLV tlv8A = new TLV();
                tlv8A.tag = "8A";
                tlv8A.length = 2;
                tlv8A.value = tlv91.value.substring(tlv91.value.length() - 4);
                tlv8A.generateData();
                if (arc == null) {
                    arc = toResponseCode(tlv8A.value);
                }
                // The full 91 value, not just its last 4 characters, goes in as issuer
                // authentication data.
                request.setIssuerAuthenticationData(DataUtil.ConverHexStringToByteArray(tlv91.value));

            }

            if (arc != null) {
                // The request carries a response code only if 8A or 91 supplied one.
                request.setAuthorisationResponseCode(arc);
            }

            if (tlvsResult.containsKey("89")) {
                TLV tlv89 = tlvsResult.get("89");
                // The authorisation code is passed as its hex value string, without ASCII
                // conversion.
                request.setAuthorisationCode(tlv89.value);
            }

            log("AuthorisationResponseCode:" + request.getAuthorisationResponseCode());
            log("AuthorisationCode" + request.getAuthorisationCode());
            log("IssuerAuthenticationData" + DataUtil.ConverByteToHexString(request.getIssuerAuthenticationData()));
            log("IssuerScriptTemplate1:" + DataUtil.ConverByteToHexString(request.getIssuerScriptTemplate1()));
            log("IssuerScriptTemplate2:" + DataUtil.ConverByteToHexString(request.getIssuerScriptTemplate2()));

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Running secondIssuance on its own thread lets this method return before the
                    // card finishes.
                    transController.secondIssuance(request);
                }
            }).start();

        } else {
            // A reply with nothing pending, such as after a magnetic read, completes at once with
            // a null bundle.
            notifyResponse(DeviceState.COMPELETED, null);
        }

    }


    /**
     * Runs the setup after connection in order: connect, load IC params, read the serial into
     * deviceSN, then install the PIN working key if one is set. CONNECT_SUCCESS is sent only when
     * every step passes; a parameter failure or any exception sends CONNECT_ERROR and skips what
     * follows.
     */
    private void getSN() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    controller.connect();
                    if (!putICParams()) {
                        notifyResponse(DeviceState.CONNECT_ERROR, "");
                        log("更新IC参数失败");
                    } else {
                        // Read after the parameters load, so deviceSN is set before any IC read
                        // builds tag 9F1E.
                        DeviceInfo deviceInfo = controller.getDeviceInfo_me11();
                        deviceSN = deviceInfo.getCSN();
                        log("deviceSN " + deviceSN);
                        log("getSN mWorkingKey:" + mWorkingKey);
                        if (mWorkingKey != null) {
                            String PinKey = mWorkingKey.getPin();
                            // Only the first 8 hex characters, 4 bytes, of the check value are
                            // sent with the key.
                            String PKCkeckValue = mWorkingKey.getPincv().substring(0, 8);
                            log("更新工作密钥 ,PKCkeckValue:" + PKCkeckValue);
                            // Both hex strings go to the device as bytes, for the PIN-input key
                            // type.
                            controller.updateWorkingKey(WorkingKeyType.PININPUT, ISOUtils.hex2byte(PinKey),
                                    ISOUtils.hex2byte(PKCkeckValue));
                            log("更新工作密钥完成");
                        }
                        notifyResponse(DeviceState.CONNECT_SUCCESS, "");
                    }


                } catch (Exception e) {
                    log("getSN 失败" + e.getMessage());
                    notifyResponse(DeviceState.CONNECT_ERROR, "");
                }
            }
        }).start();
    }

    /**
     * Produces the 14-digit timestamp that the read loops trim to 12 digits for the swipe call.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    private final String ME11_DRIVER_NAME = "com.newland.me.ME11Driver";

    private void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    /**
     * Turns a hex string into its ASCII text, e.g. 3030 into 00; used for the 8A response code.
     */
    private static String toResponseCode(String hex) {
        return new String(DataUtil.ConverHexStringToByteArray(hex), Charset.forName("US-ASCII"));
    }

    private final String TAG = "ME11";

    private String pin;
    /**
     * PAN from the last magnetic or IC read; encrptPin pads it in place.
     */
    private String pan;

    @Override
    public boolean encrptPin(String pin1) {
        pin = pin1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds the clear PIN block from a fixed 06 prefix, the digits and F padding
                    // to 16 hex characters, e.g. 123456 becomes 06123456FFFFFFFF. It is then XORed
                    // byte by byte with the PAN, left-padded with 0 to 16 digits.
                    pin = "06" + pin;
                    pin = StringUtil.rightPad("F", pin, 16);
                    pan = StringUtil.leftPad("0", pan, 16);
                    byte[] pans = DataUtil.ConverHexStringToByteArray(pan);

                    byte[] pins = DataUtil.ConverHexStringToByteArray(pin);

                    byte[] datas = DataUtil.bytesOXR(pans, pins);
                    controller.connect();
                    com.newland.mtype.module.common.pin.WorkingKey wk = new com.newland.mtype.module.common.pin.WorkingKey(2);
                    // The 8 XORed bytes are encrypted on the device with the key the WorkingKey
                    // object selects; the hex result is what gets reported.
                    byte[] bKey = controller.encrypt(wk, datas);
                    String result = DataUtil.ConverByteToHexString(bKey);

                    log("加密后的PIN：" + result);
                    notifyResponse(DeviceState.ENCRPTPIN_SUCESS, result);
                } catch (Exception ex) {
                    notifyResponse(DeviceState.ERROR, "交易失败，请手动签到");
                    log("加密PIN失败！" + ex.getMessage());
                }
            }
        }).start();
        // The true return only means the thread started, not that encryption succeeded.
        return true;
    }


    /**
     * Fetches the same shared controller that the field initialiser already holds.
     */
    public ME11() {
        controller = DeviceControllerImpl.getInstance();
    }

    /**
     * True once onRequestOnline has reported card data; readICCard resets it. It decides whether
     * onError and onEmvFinished report a completed transaction.
     */
    private boolean DoOnLine = false;
}
