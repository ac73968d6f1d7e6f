/*
 * Stand-in for com.icbc.mpay.util.InitHandler of the ICBC audio-jack card reader SDK (a vendor jar that
 * no package registry serves): the Handler that hears of the reader being plugged in, checked and
 * plugged off, sent by InitUtils.
 */
package com.icbc.mpay.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class InitHandler extends Handler {
	static final int PLUG_ON = 1;
	static final int PLUG_OFF = 2;
	static final int CHECK_OK = 3;
	static final int CHECK_FAILED = 4;

	public InitHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case PLUG_ON:
			onPlugOn();
			break;
		case PLUG_OFF:
			onPlugOff();
			break;
		case CHECK_OK:
			onCheckDovilaSuccess((String) msg.obj);
			break;
		case CHECK_FAILED:
			onCheckDovilaFailed();
			break;
		}
	}

	public abstract void onCheckDovilaFailed();

	public abstract void onCheckDovilaSuccess(String serial);

	public abstract void onPlugOff();

	public abstract void onPlugOn();
}
