/*
 * Phone top-up screen: it shows the chosen face-value product's name and price, fills the recharge
 * number with the logged-in user's mobile, and checks the number when confirm is pressed before
 * opening the pay-password dialog. The password hook buys one unit of the product for that number
 * through the inherited buyProduct. showResult then swaps the input area for a result area filled
 * from the response fields.
 */
package com.teltalio.customer.tools.charge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.enty.PhoneRechargeProduct;
import com.teltalio.customer.tools.PayPasswdActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 手机充值: 所选产品为一种面值, 输入充值号码(默认本人手机号)和支付密码后购买一份(productrecharge,
 * amount为1), 成功后显示充值结果。
 */
public class ChargeInputActivity extends PayPasswdActivity implements View.OnClickListener {
	private PhoneRechargeProduct product;
	private EditText etPhone;

	/**
	 * The product travels as a serializable extra under "product", which onCreate reads back. It
	 * must be non-null, because onCreate reads its name and price directly.
	 */
	public static void open(Context context, PhoneRechargeProduct product) {
		Intent intent = new Intent(context, ChargeInputActivity.class);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_input);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("手机充值");
		product = (PhoneRechargeProduct) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.charge_pname)).setText(product.getpName());
		((TextView) findViewById(R.id.charge_pnum)).setText("￥" + product.getPrice());
		etPhone = (EditText) findViewById(R.id.charge_num);
		// This is only a default. The user may overwrite it, and both onClick and onPayPasswd
		// re-read and trim the field.
		etPhone.setText(BaseApplication.getLoginUser().getMobilePhone());
		findViewById(R.id.charge_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.charge_confirm) {
			String phone = etPhone.getText().toString().trim();
			// A number that StringUtil.isPhoneNumber rejects gets an inline error and focus, and
			// the password dialog never opens.
			if (!StringUtil.isPhoneNumber(phone)) {
				etPhone.setError("请输入正确的手机号码");
				etPhone.requestFocus();
				return;
			}
			showInputPwdDialog();
		}
	}

	/**
	 * 充值成功: 隐藏输入区, 显示交易结果
	 */
	@Override
	protected void showResult(JSONObject data) {
		findViewById(R.id.charge_input_layout).setVisibility(View.GONE);
		findViewById(R.id.charge_result_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.charge_result_name)).setText(data.optString("customerName"));
		((TextView) findViewById(R.id.charge_result_customerid)).setText(data.optString("customerID"));
		((TextView) findViewById(R.id.charge_result_target)).setText(data.optString("target"));
		((TextView) findViewById(R.id.charge_result_size)).setText("￥" + data.optString("money"));
		((TextView) findViewById(R.id.charge_result_dealtype)).setText(data.optString("dealType"));
		((TextView) findViewById(R.id.charge_result_flowid)).setText(data.optString("flowId"));
		((TextView) findViewById(R.id.charge_result_date)).setText(data.optString("createTime"));
		showToast("充值成功");
	}

	@Override
	protected void onPayPasswd(String passwd) {
		// The field is read again here instead of reusing the value checked in onClick, so the
		// trimmed text at password time is what gets sent. The amount is fixed at 1.
		buyProduct(etPhone.getText().toString().trim(), product.getPID(), 1, passwd);
	}
}
