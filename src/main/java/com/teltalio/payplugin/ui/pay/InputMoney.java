/*
 * Amount entry screen. KeyBoard reports each key press with the raw input and a formatted result;
 * the raw text goes to pay_show and the formatted one to pay_money. ok reports the pay_money text
 * to the listener. init wires the views and must run before any key or click callback, since both
 * use the fields it sets.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.util.StringUtil;

public class InputMoney extends BaseView implements View.OnClickListener,KeyBoard.KeyBoradListener{
	private KeyBoard mKeyBoradView = null;
	private TextView tvPayMoney;
	private TextView tvPayShow;
	
	private Button btnDel;
	
	public InputMoney(Context context) {
		super(context);
	}

	@Override
	public void init() {
		mKeyBoradView = (KeyBoard)getContentView().findViewById(R.id.keyboard);
		tvPayMoney = (TextView)getContentView().findViewById(R.id.pay_money);
		tvPayShow = (TextView)getContentView().findViewById(R.id.pay_show);
		btnDel = (Button)getContentView().findViewById(R.id.pay_del);
		btnDel.setOnClickListener(this);
		mKeyBoradView.setListener(this);
	}

	@Override
	public void onKeyBoardClick(String inputStr, String resultString) {
		tvPayShow.setText(inputStr);
		// Empty input clears pay_money, so ok would then report an empty string.
		if(StringUtil.isEmpty(inputStr)){
			tvPayMoney.setText("");
		}else{
			tvPayMoney.setText(resultString);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.pay_del){
			// pay_show goes back to "0" while pay_money is emptied, the same state as an empty
			// input.
			mKeyBoradView.reset();
			tvPayShow.setText("0");
			tvPayMoney.setText("");
		}
	}
	
	@Override
	public void onDestory() {
		// Drops the view references before the base cleanup.
		mKeyBoradView = null;
		tvPayMoney = null;
		tvPayShow = null;
		btnDel = null;
		super.onDestory();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_account_recharge_inputmoney;
	}

	@Override
	public void ok(Object result) {
		// The result argument is ignored; the amount is whatever formatted text pay_money shows.
		String amount = tvPayMoney.getText().toString();
		if(mBaseViewListener != null){
			mBaseViewListener.onCompelete(amount);
		}
	}

	@Override
	public void cancel() {
		if(mBaseViewListener != null){
			mBaseViewListener.onCancel(null);
		}
	}

}
