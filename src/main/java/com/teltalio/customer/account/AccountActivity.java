/*
 * Account home screen: it shows the logged-in user's balance and sends four entries to the
 * withdrawal products, payment history, transfer detail and expense history screens.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.SystemConfig.ProductCode;

/** 
 * <p>Title: 账户页面</p> 
 * <p>Description: 我的账户主页</p> 
 */ 
public class AccountActivity extends WeijinBaseActivity implements View.OnClickListener{
	
	/**
	 * The layout must be set before initView, because initView looks up views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		initView();
	}
	
	private void initView(){
		setLeft(R.drawable.icon_arrow_left,"");		//设置左
		//当前账户余额显示
		TextView tv = (TextView) findViewById(R.id.account_money);
		// The balance is read from the login user once, in onCreate, so it does not refresh on
		// returning from a child screen.
		tv.setText(BaseApplication.getLoginUser().getBalance()+" 元");
		
		findViewById(R.id.account_tixian).setOnClickListener(this);			//提现
		findViewById(R.id.account_payhistory).setOnClickListener(this);		//我的充值记录
		findViewById(R.id.account_accountdetail).setOnClickListener(this);	//调入调出明细
		findViewById(R.id.account_consumehistory).setOnClickListener(this);	//消费记录
	}

	@Override
	public void onClick(View v) {
		// Every entry except withdrawal starts its history screen directly; ids not listed fall
		// through and do nothing.
		switch (v.getId()) {
		case R.id.account_tixian:	//提现
			getTiXian();
			break;
		case R.id.account_payhistory:	//我的充值记录
			Intent acountHistoryIntent = new Intent(this, PaymentHistoryActivity.class);
			startActivity(acountHistoryIntent);
			break;
		case R.id.account_accountdetail:	//调入调出明细
			Intent accountDetailIntent = new Intent(this, AccountDetialActivity.class);
			startActivity(accountDetailIntent);
			break;
		case R.id.account_consumehistory:	//消费记录
			Intent consumeIntent = new Intent(this,ExpenseHistoryActivity.class);
			startActivity(consumeIntent);
			break;
		}
	}
	
	/** 获取提现产品列表 */
	private void getTiXian(){
		// The withdrawal entry opens ProductsActivity with the DepositCode product tag and the
		// title 提现.
		String tixianTag = ProductCode.DepositCode;
		ProductsActivity.open(this, tixianTag, "提现");
	}
}
