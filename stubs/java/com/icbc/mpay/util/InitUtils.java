/*
 * Stand-in for com.icbc.mpay.util.InitUtils of the ICBC audio-jack card reader SDK (a vendor jar that
 * no package registry serves). It listens to the audio jack (ACTION_HEADSET_PLUG): a plug with a
 * microphone is the reader; it is checked at once (the stand-in reader always answers), initState is
 * set and the handler hears plug-on and the check result; unplugging tells plug-off.
 */
package com.icbc.mpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public class InitUtils {
	private Context context;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1) {
				handler.sendEmptyMessage(InitHandler.PLUG_ON);
				ExtReaderFactory.initState = 1;
				handler.sendMessage(handler.obtainMessage(InitHandler.CHECK_OK, ExtReaderFactory.SERIAL));
			} else {
				handler.sendEmptyMessage(InitHandler.PLUG_OFF);
			}
		}
	};
	private Handler handler;

	public InitUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	public void unRegisteReceiver() {
		context.unregisterReceiver(receiver);
	}
}
