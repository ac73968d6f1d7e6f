/*
 * Splash screen that waits for two things before opening MainActivity: a minimum display time, and
 * an update check followed by a system config fetch. A CountDownTimer of minTime milliseconds and
 * the config request each call end(), and the isEnd flag lets only the second of those calls
 * navigate. The update listener starts the config fetch on either error or completion, and shows
 * or hides the progress bar. The back key is swallowed so the user cannot leave while this runs.
 */
package com.teltalio.customer.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.util.LogUtil;

import org.json.JSONObject;

public class StartCover extends Activity {
	private final int minTime = 2000;
	private boolean isEnd = false;
	private CountDownTimer timer = null;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		// Interval equals duration, so only onFinish matters: it counts as one of the two
		// completions end() waits for.
		timer = new MyCounter(minTime, minTime);
		timer.start();
		Update mUpdate = new Update(StartCover.this);
		mUpdate.upgrade(mUpdatListener);
	}

	private Update.UpdatListener mUpdatListener = new Update.UpdatListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onError() {
			initSystemConfig();
		}

		@Override
		public void onCompelete() {
			LogUtil.log("UpdatListener", "onCompelete ....");
			mProgressBar.setVisibility(View.VISIBLE);
			initSystemConfig();
		}

		@Override
		public void onPause() {
			mProgressBar.setVisibility(View.GONE);
		}
	};

	private void initSystemConfig() {
		new CustomerAsyncTask(StartCover.this) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					// An exception becomes a Response with flag 0, so onPosExcute takes the
					// failure path instead of skipping end().
					res = PayManager.getInstance(BaseApplication.baseUrl).getSystemConfig(StartCover.this);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				// The config is saved only on flag 1, but end() runs either way, so a failed fetch
				// still counts as finished.
				if (res.flag == 1) {
					BaseApplication.onSaveSystemConfig((JSONObject) res.data);
				}
				end();
			}
		}.excute();
	}

	@Override
	protected void onDestroy() {
		mProgressBar.setVisibility(View.GONE);
		timer.cancel();
		super.onDestroy();
	}

	class MyCounter extends CountDownTimer {
		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			end();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	// Opens the main screen only once both the timer and the config request have finished
	private void end() {
		synchronized (this) {
			// The first caller only sets the flag and the second navigates. Example: the timer
			// finishes at 2000 ms and sets isEnd; the config returns at 3000 ms, sees true and
			// opens MainActivity.
			if (isEnd) {
				isEnd = false;
				startActivity(new Intent(StartCover.this, MainActivity.class));
				finish();
			} else {
				isEnd = true;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the splash cannot be dismissed by the user.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
