/*
 * Game top-up: it shows the chosen game product's name and unit price, takes a game account and a
 * quantity, and keeps a live total of price times quantity. Confirm checks both inputs before the
 * pay-password dialog opens. The password hook buys that quantity for the account through the
 * inherited buyProduct, and showResult switches to the result area.
 */
package com.teltalio.customer.tools.gamecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.enty.GameProduct;
import com.teltalio.customer.tools.PayPasswdActivity;
import com.teltalio.customer.zykj.R;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

/**
 * 游戏充值: 输入游戏账号和购买数量, 输入支付密码后购买(productrecharge), 成功后显示充值结果。
 * 购买数量即接口的amount, 应付金额 = 单价 x 数量。
 */
public class GameChargeActivity extends PayPasswdActivity implements View.OnClickListener {
	private GameProduct product;
	private EditText etTarget;
	private EditText etNum;
	private TextView tvTotal;
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	/**
	 * The product travels as a serializable extra under "product". It must be non-null, because
	 * onCreate reads its name and price.
	 */
	public static void open(Context context, GameProduct product, List<Object> params) {
		Intent intent = new Intent(context, GameChargeActivity.class);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_charge);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("游戏充值");
		product = (GameProduct) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.game_pname)).setText(product.getpName());
		((TextView) findViewById(R.id.game_psize)).setText("￥" + product.getPrice());
		etTarget = (EditText) findViewById(R.id.game_target);
		etNum = (EditText) findViewById(R.id.game_num);
		tvTotal = (TextView) findViewById(R.id.game_total);
		// The watcher recomputes the total on every edit. The extra call after it fills the total
		// once for the initial field, which shows ￥0.00 when the price parses and the field is
		// empty.
		etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showTotal();
			}
		});
		showTotal();
		findViewById(R.id.game_confim).setOnClickListener(this);
	}

	/** 购买数量, 输入无效时为0 */
	private int getNum() {
		// Trimmed text that is empty, non-numeric or beyond int range gives 0, which onClick
		// rejects. Negative numbers do parse, and the <= 0 check in onClick rejects them.
		try {
			return Integer.parseInt(etNum.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showTotal() {
		try {
			// Example: price "12.5" with quantity 3 gives 37.5, shown as ￥37.50 by the 0.00
			// pattern. A price that cannot be parsed clears the total instead.
			tvTotal.setText("￥" + moneyFormat.format(Double.parseDouble(product.getPrice()) * getNum()));
		} catch (NumberFormatException e) {
			tvTotal.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_confim) {
			if (TextUtils.isEmpty(etTarget.getText().toString().trim())) {
				etTarget.setError("请输入游戏账号");
				etTarget.requestFocus();
				return;
			}
			if (getNum() <= 0) {
				etNum.setError("请输入购买数量");
				etNum.requestFocus();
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
		findViewById(R.id.game_input_layout).setVisibility(View.GONE);
		findViewById(R.id.game_result_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.game_result_target)).setText(data.optString("target"));
		((TextView) findViewById(R.id.game_result_flowid)).setText(data.optString("flowId"));
		((TextView) findViewById(R.id.game_result_money)).setText("￥" + data.optString("money"));
		((TextView) findViewById(R.id.game_result_date)).setText(data.optString("createTime"));
		showToast("充值成功");
	}

	@Override
	protected void onPayPasswd(String passwd) {
		// The quantity is read again here, so the amount sent matches the field at password time.
		buyProduct(etTarget.getText().toString().trim(), product.getPID(), getNum(), passwd);
	}
}
