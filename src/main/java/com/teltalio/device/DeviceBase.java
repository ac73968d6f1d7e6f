/*
 * Base for devices that holds a single listener and a serial number, and forwards state changes
 * with optional data to that listener.
 */
package com.teltalio.device;

import com.teltalio.device.define.DeviceState;
import com.teltalio.device.interf.DeviceInterface;

public abstract class DeviceBase implements DeviceInterface {
    //定义一个成员变量,用于保存回调方法.
    private DeviceListener listener;

    protected String deviceSN;

    @Override
    public void setListener(DeviceListener response) {
        this.listener = response;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    //通知上层
    public void notifyResponse(DeviceState deviceState, Object data) {
        // Events raised before setListener has been called are dropped, not queued.
        if (listener != null) {
            listener.onResponse(deviceState, data);
        }
    }
}
