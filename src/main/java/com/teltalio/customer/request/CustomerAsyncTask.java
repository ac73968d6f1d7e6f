/*
 * Runs doInBack on a new background thread and sends the start and finish callbacks through a
 * Handler, so onPrepare and onPosExcute run on the thread whose Looper that Handler bound to when
 * the task was built. excute queues the prepare state, flags any earlier thread so that its finish
 * callback is skipped, and then starts a new thread. onPrepare shows a progress dialog only once
 * setMessage has supplied a message, and onPosExcute dismisses that dialog.
 */
package com.teltalio.customer.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class CustomerAsyncTask {

	private final int STATE_PREPARE = 1;
	private final int STATE_INBACK = 2;
	private final int STATE_POSTEXCUTE = 3;

	private ExcuteThread mExcuteThread;

	private ProgressDialog dialog;
	private Context mContext;
	private String msg;
	private String tag;

	public CustomerAsyncTask(Context c) {
		mContext = c;
	}

	public void onPrepare() {
		if (msg != null) {
			showDialog();
		}
	}

	public abstract void doInBack();

	public void onPosExcute() {
		if (dialog != null)
			dialog.dismiss();
	}

	public void excute() {
		// The prepare state is only queued here, so doInBack on the new thread may start before
		// onPrepare runs.
		sendState(STATE_PREPARE);
		if (mExcuteThread != null) {
			// The earlier thread still runs doInBack to the end; the flag only keeps it from
			// posting the finish state.
			mExcuteThread.setStop(true);
		}
		mExcuteThread = null;
		mExcuteThread = new ExcuteThread();
		mExcuteThread.start();

	}

	private class ExcuteThread extends Thread {
		boolean stop = false;

		@Override
		public void run() {
			// No case in mHandler handles this state, so posting it has no effect.
			sendState(STATE_INBACK);
			doInBack();
			if (!stop)
				sendState(STATE_POSTEXCUTE);

		}

		public void setStop(boolean stop) {
			this.stop = stop;
		}
	}

	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread that constructs the
	 * task.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case STATE_PREPARE:
				onPrepare();
				break;

			case STATE_POSTEXCUTE:
				onPosExcute();
				break;
			}
		}
	};

	private void sendState(int state) {
		sendState(state, null);
	}

	private void sendState(int state, Object o) {
		Message msg = new Message();
		msg.what = state;
		msg.obj = o;
		mHandler.sendMessage(msg);
	}

	private void getDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		// An empty string sets no text, so a reused dialog keeps its earlier message.
		if (msg != null && msg.length() > 0) {
			dialog.setMessage(msg);
		}
	}

	private void showDialog() {
		getDialog();
		try {
			// Any exception from show is dropped, and the task carries on without a dialog.
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
