package com.teltalio.device.interf;

import android.content.Context;

import com.teltalio.device.DeviceListener;

/**
 * connect starts the device and disconnect stops it.
 */
public interface DeviceInterface {

    void connect(Context context);//this method to start device

    void disconnect(Context context);//this method to stop device

    void setListener(DeviceListener listener);
}
