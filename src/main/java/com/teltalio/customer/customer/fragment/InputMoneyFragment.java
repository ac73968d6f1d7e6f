/*
 * Amount-entry page driven by a custom KeyBoard. Key presses update the displayed amount. The
 * delete button and every resume reset both the display and the keyboard. ok validates the amount
 * before passing the amount string to the listener given through setListener.
 */
package com.teltalio.customer.customer.fragment;

import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseSubFragment;
import com.teltalio.fastpayment.R;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.util.StringUtil;

public class InputMoneyFragment extends BaseSubFragment implements KeyBoard.KeyBoradListener, View.OnClickListener {

	private KeyBoard mKeyBoradView = null;
	private TextView tvPayMoney;
	private String amountStr;
	private OnCompeleteLisener listener;

	@Override
	protected void init() {
		mKeyBoradView = (KeyBoard) view.findViewById(R.id.keyboard);
		tvPayMoney = (TextView) view.findViewById(R.id.money);
		view.findViewById(com.teltalio.customer.zykj.R.id.del).setOnClickListener(this);
		mKeyBoradView.setListener(this);
	}
	
	private void reset(){
		tvPayMoney.setText("");
		mKeyBoradView.reset();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reset();
	}

	@Override
	protected int getLayoutId() {
		return com.teltalio.customer.zykj.R.layout.inputmoney;
	}

	@Override
	public void onKeyBoardClick(String inputStr, String resultString) {
		// Empty input clears the display but keeps amountStr, so ok's check of the trimmed display
		// text is what rejects that case.
		if (StringUtil.isEmpty(inputStr)) {
			tvPayMoney.setText("");
		} else {
			amountStr = resultString;
			tvPayMoney.setText(amountStr);
		}
	}

	@Override
	public void ok(Object data) {
		// A null or non-numeric amountStr leaves amount at 0, which is rejected. Example: "0.00"
		// is rejected, while "12.5" is passed on as the string "12.5".
		double amount = 0;
		try {
			amount = Double.parseDouble(amountStr);
		} catch (Exception e) {

		}
		if (amount <= 0 || StringUtil.isEmpty(tvPayMoney.getText().toString().trim())) {
			showMsg("金额必须大于0!");
			return;
		}
		// With no listener set, a valid amount is validated and then dropped.
		if(listener != null){
			listener.onCompelete(amountStr);
		}
	}

	@Override
	public void cancel() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teltalio.customer.zykj.R.id.del) {
			reset();
		}
	}

	public void setListener(OnCompeleteLisener listener) {
		this.listener = listener;
	}

	public static interface OnCompeleteLisener {
		public void onCompelete(String result);
	}
}
