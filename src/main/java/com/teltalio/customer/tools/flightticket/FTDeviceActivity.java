/*
 * Shows a voucher-printing screen with a back arrow and a pay button, and registers itself in the
 * application's activity list on creation. Going back calls the base doLeft and then the
 * application's exit five times in a row. Its BaseViewListener callbacks have empty bodies.
 */
package com.teltalio.customer.tools.flightticket;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.payplugin.ui.BaseViewListener;

public class FTDeviceActivity extends WeijinBaseActivity implements
		View.OnClickListener, BaseViewListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		// 关闭标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ft_device);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		findViewById(R.id.pay).setOnClickListener(this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("打印凭证");
	}


	/**
	 * Appends ":  " plus the value in grey HTML to the label's current text, so label "A" with "B"
	 * becomes "A:  B" with B in grey. A null value leaves the label as it is. The value is not
	 * escaped, so HTML in it is interpreted.
	 */
	private void setContent(int textViewId, String appcontent) {
		if (appcontent != null) {
			TextView vw = (TextView) findViewById(textViewId);
			String temp = vw.getText().toString();
			temp += ":  <font color=#909090>" + appcontent + "</font>";
			vw.setText(Html.fromHtml(temp));
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		BaseApplication.instance.exit();
		BaseApplication.instance.exit();
		BaseApplication.instance.exit();
		BaseApplication.instance.exit();
		BaseApplication.instance.exit();
	}

	@Override
	public void onCompelete(Object data) {

	}

	@Override
	public void onError(Object data) {
	}

	@Override
	public void onCancel(Object data) {
	}


}
