/*
 * Drives one point-of-sale device chosen by model name. init resolves the driver class through
 * DeviceConfig, creates it by reflection, registers itself as its listener and connects it. The
 * card, PIN, print and result methods forward to the driver only when it implements the matching
 * interface, and do nothing otherwise. Driver callbacks reach onResponse, which packs them into a
 * Bundle and posts them to a Handler, so the DeviceControllListener runs on that Handler's thread.
 * onDestory disconnects the driver and clears it along with the listener.
 */
package com.teltalio.devicecontroll;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.teltalio.device.DeviceBase;
import com.teltalio.device.DeviceListener;
import com.teltalio.device.define.DeviceState;
import com.teltalio.device.define.PrintContent;
import com.teltalio.device.interf.PosInterface;
import com.teltalio.device.interf.PrinterInterface;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

public class DeviceController implements DeviceListener {

    private final String TAG = "DeviceController";
    private Context context;
    private DeviceControllListener listener;
    private DeviceBase mPosDevice;
    /**
     * Created with no arguments, so it is bound to the Looper of the thread that constructs this
     * controller. The listener is read only when a message is handled, so messages handled after
     * onDestory are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = (Bundle) msg.obj;
            DeviceState state = (DeviceState) bundle.getSerializable("DeviceState");
            // Null when onResponse received a null object, or one that is neither a String nor a
            // Bundle, since only those two types are put under "obj".
            Object o = bundle.get("obj");
            if (listener != null) {
                listener.onResponse(state, o);
            }
        }
    };

    public DeviceController(Context context) {
        this.context = context;
    }

    public void setListener(DeviceControllListener listener) {
        this.listener = listener;
    }

    /**
     * Must run before the other device methods, which otherwise find no driver and do nothing, or
     * return "" or false. An unsupported model throws before any class lookup. Class lookup,
     * creation and access failures are rethrown as a plain Exception with one message. Other
     * exceptions propagate unchanged, such as one from connect or a ClassCastException when the
     * class does not extend DeviceBase.
     */
    public void init(String deviceModel, WorkingKey workingKey, ICParams params) throws Exception {
        try {
            String deviceName = DeviceConfig.getDeviceDriverName(deviceModel);
            if (StringUtil.isEmpty(deviceName)) {
                throw new Exception("当前不支持该类型的设备");
            }
            Class<?> dClass = Class.forName(deviceName);
            mPosDevice = (DeviceBase) dClass.newInstance();
            mPosDevice.setListener(this);
            // Only drivers implementing PosInterface receive the working key and IC parameters;
            // other drivers are connected without them.
            if (mPosDevice instanceof PosInterface) {
                //设置工作密钥
                ((PosInterface) mPosDevice).setWorkingKey(workingKey);
                //设置IC卡信息
                ((PosInterface) mPosDevice).setICParam(params);
            }
            mPosDevice.connect(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            log("初始化指定的设备失败");
            throw new Exception("初始化指定的设备失败");
        } catch (InstantiationException e) {
            e.printStackTrace();
            log("初始化指定的设备失败");
            throw new Exception("初始化指定的设备失败");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            log("初始化指定的设备失败");
            throw new Exception("初始化指定的设备失败");
        }

    }

    public void readMagData() {
        if (mPosDevice instanceof PosInterface) {
            ((PosInterface) mPosDevice).readMagCard();
        }
    }

    public void readICData(String amt) {
        if (mPosDevice instanceof PosInterface) {
            ((PosInterface) mPosDevice).readICCard(amt);
        }
    }

    public String getDeviceSN() {
        return mPosDevice != null ? mPosDevice.getDeviceSN() : "";
    }

    /**
     * Leaves the controller with no driver, so later calls behave as they do before init until
     * init is called again.
     */
    public void onDestory() {
        if (mPosDevice != null) {
            mPosDevice.disconnect(context);
        }

        listener = null;
        mPosDevice = null;
    }

    public void doPosResult(String ResCode) {
        if (mPosDevice instanceof PosInterface) {
            ((PosInterface) mPosDevice).doDealICResult(ResCode);
        }
    }

    private void log(String msg) {
        LogUtil.log(TAG, msg);
    }

    @Override
    public void onResponse(DeviceState state, Object object) {
        if (object != null) {
            log("state:" + state + ",response:" + object.toString());
        } else {
            log("state:" + state);
        }

        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DeviceState", state);
        // Only String and Bundle payloads are carried; any other type is logged above but not
        // forwarded.
        if (object != null) {
            if (object instanceof String) {
                bundle.putString("obj", object.toString());
            } else if (object instanceof Bundle) {
                bundle.putBundle("obj", (Bundle) object);
            }
        }

        msg.obj = bundle;
        handler.sendMessage(msg);
    }

    /**
     * Returns true only when the content was passed to a driver implementing PrinterInterface. It
     * says nothing about whether printing later succeeds.
     */
    public boolean onPutPrintBuff(PrintContent mPrintContent) {
        boolean flag = false;
        if (mPosDevice != null && mPosDevice instanceof PrinterInterface) {
            ((PrinterInterface) mPosDevice).onPutPrintBuffer(mPrintContent);
            flag = true;
        }
        return flag;
    }

    public void onPrint() {
        if (mPosDevice != null && mPosDevice instanceof PrinterInterface) {
            ((PrinterInterface) mPosDevice).onPrint();
        }
    }

    /**
     * Returns true only when a driver implementing PosInterface was asked to encrypt the PIN; it
     * returns false before init or for other drivers.
     */
    public boolean onEncrptPin(String bankCardNum) {
        boolean flag = false;
        if (mPosDevice != null && mPosDevice instanceof PosInterface) {
            ((PosInterface) mPosDevice).encrptPin(bankCardNum);
            flag = true;
        }
        return flag;
    }
}
