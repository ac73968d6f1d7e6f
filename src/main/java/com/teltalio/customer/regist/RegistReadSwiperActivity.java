/*
 * Finds a working card reader by initializing each supported device model in turn through
 * DeviceController. Device callbacks arrive in onResponse. An error or timeout moves the scan to
 * the next model, and a success reads the device serial and opens RegistActivity with it.
 * initIndex and reTryCount hold the scan position; they are reset on every resume and on every
 * retry click.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.device.define.DeviceState;
import com.teltalio.devicecontroll.DeviceConfig;
import com.teltalio.devicecontroll.DeviceControllListener;
import com.teltalio.devicecontroll.DeviceController;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.List;

/**
 * 刷卡商户注册
 *
 */
public class RegistReadSwiperActivity extends WeijinBaseActivity implements
		View.OnClickListener, DeviceControllListener {

	private TextView tvMessgae;
	private Button btnReTry;

	// 设备控制器
	private DeviceController mDeviceController;
	private List<String> devices = null;
	private int initIndex = 0;
	/**
	 * With a limit of 0, connectOneError never retries the same model and moves straight to the
	 * next one.
	 */
	private final int RETRYCOUNT = 0;
	private int reTryCount = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_readswiper);
		setCenter("商户注册");
		setLeft(R.drawable.icon_arrow_left);

		tvMessgae = (TextView) findViewById(R.id.tvMessage);

		btnReTry = (Button) findViewById(R.id.reTry);
		btnReTry.setOnClickListener(this);

		//设备控制器
		devices = DeviceConfig.getSupportDeviceModels();
		mDeviceController = new DeviceController(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		reTryCount = 0;
		initIndex = 0;
		initDevice();
	}

	@Override
	protected void onPause() {
		super.onPause();
      // Releases the controller whenever the screen leaves the foreground; onResume starts a fresh
      // scan.
      mDeviceController.onDestory();
	}

	/** 初始化设备 */
	private void initDevice() {

		// Tears down any previous attempt and reattaches the listener before each model is
		// initialized.
		mDeviceController.onDestory();
		mDeviceController.setListener(this);
		btnReTry.setVisibility(View.GONE);

		if (devices != null && devices.size() > 0) {
			String model = devices.get(initIndex);

			LogUtil.log("RegistReadSwiperActivity", "开始初始" + model + "设备,"
					+ reTryCount);
			try {
            mDeviceController.init(model, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				// An exception thrown by init counts as that model failing, the same as an error
				// callback.
				reTryCount = 0;
				connectOneError();
			}

		} else {
			connectError();
		}

	}

	/** 初始化其中一个类型的设备失败 */
	private void connectOneError() {
		if (reTryCount < RETRYCOUNT) {
			reTryCount++;
			initDevice();

		} else {
			reTryCount = 0;
			initIndex += 1;
			// Example: with 3 models, a failure at index 2 makes initIndex 3, which is not below
			// 3, so the overall error is shown.
			if (initIndex < devices.size()) {
				initDevice();
			} else {
				connectError();
			}
		}
	}

	/** 设备初始化错误 */
	private void connectError() {
		putReceiveMessage("设备初始化失败，请联系设备提供方");
		btnReTry.setVisibility(View.VISIBLE);
	}

	/** 设备初始化成功 */
	private void connectSuccess() {
		String mPOSSerial = mDeviceController.getDeviceSN();
		// Without a serial the screen stays here and the retry button is shown.
		if (StringUtil.isEmpty(mPOSSerial)) {
			putReceiveMessage("设备初始化异常，未找到设备标识");
			btnReTry.setVisibility(View.VISIBLE);
		} else {
			showMsg("设备初始成功");
			Intent intent = new Intent(this, RegistActivity.class);
			intent.putExtra("POSSerial", mPOSSerial);
			startActivity(intent);

		}

	}

	private void putReceiveMessage(String msg) {
		tvMessgae.setText(msg);
	}

	@Override
	public void onClick(View v) {
		// The retry button is the only click target registered, and it restarts the scan from the
		// first model.
		initIndex = 0;
		reTryCount = 0;
		initDevice();
	}

	@Override
	public void onResponse(DeviceState state, Object data) {
		switch (state) {
		case CONNECTING:
			putReceiveMessage("正在初始设备");
			break;

		case CONNECT_SUCCESS:
			connectSuccess();
			break;

		case CONNECT_ERROR:
			connectOneError();
			break;

		// A timeout is handled the same way as a connection error.
		case TIMEOUT:
			connectOneError();
			break;
		}
	}
}
