/*
 * Reader event callbacks that update static state read by the card APIs. A plug-off clears
 * ExtReaderFactory.initState, a plug-on sets ExtReaderApi.isRestart to false, and
 * onCheckDovilaSuccess sets it back to true.
 */
package com.melmerio.trans.api.vd10i;

import android.app.ProgressDialog;

import com.icbc.mpay.util.ExtReaderFactory;
import com.icbc.mpay.util.InitHandler;

public class ListenerHandle extends InitHandler{
	ProgressDialog pd;
	public ListenerHandle(ProgressDialog pdialog) {
		pd = pdialog;
	}

	@Override
	public void onCheckDovilaFailed() {
	}

	@Override
	public void onCheckDovilaSuccess(String arg0) {
		ExtReaderApi.isRestart = true;
	}

	@Override
	public void onPlugOff() {
    	ExtReaderFactory.initState = 0;
	}

	@Override
	public void onPlugOn() {
		ExtReaderApi.isRestart = false;
	}
}
