/*
 * Collects bank card details for a fast payment, checks them, and sends a make-order request. The
 * user picks a bank in SupportBankActivity, and that result arrives in onActivityResult. The
 * debit/credit radio group shows or hides the credit-only fields, and two checkboxes pick the
 * account type. On next, packageMakeParam validates the form and copies the values into the order
 * parameters kept on Global.mGlobal. channelMakeOrder is then called with this activity as
 * listener, so onStart, onCompelete and onError drive the progress dialog, the move to YJPayOrder
 * or an error message.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;
import com.teltalio.systemdefine.Item;
import com.teltalio.util.StringUtil;

import java.util.List;

public class YJBankCardInfoActivity extends BaseActivity implements
		View.OnClickListener, BeanListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener {
	private TextView tvBankName;
	private TextView tvCardNumber;
	private EditText etValidateMonth;
	private EditText etValidateYear;
	private EditText etCardHolder;
	private EditText etCVV2;
	private EditText etIDs;
	private EditText etMobilePhone;

	private Bank selectedBank;
	private ViewGroup creditInfo;
	private RadioGroup rg;
	/**
	 * Card type last picked in the radio group; it is passed to SupportBankActivity along with the
	 * current bank.
	 */
	private Define.BankCardType type;
	/**
	 * rbAccountType carries the account type that is submitted. rbAccountType1 holds the other
	 * choice and is visible only while the choice is expanded. setAccountType swaps their tags and
	 * labels.
	 */
	private CheckBox rbAccountType;
	private CheckBox rbAccountType1;
	private List<Object> mAccountTypes;
	/**
	 * Starts the screen with request code 0, so the result goes to the caller's onActivityResult.
	 */
	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, YJBankCardInfoActivity.class);
		context.startActivityForResult(intent, 0);
	}
	@Override
	protected void initView() {
		super.initView();
		setCenter("填写银行卡信息");
		setLeft(R.drawable.yj_icon_header_back);
		tvBankName = (TextView) findViewById(R.id.bankName);
		tvBankName.setOnClickListener(this);
		tvCardNumber = (TextView) findViewById(R.id.cardnumber);
		etValidateMonth=(EditText) findViewById(R.id.validate_month);
		etValidateYear=(EditText) findViewById(R.id.validate_year);
		etCardHolder=(EditText) findViewById(R.id.cardHolder);
		etCVV2=(EditText) findViewById(R.id.cvv2);
		etIDs=(EditText) findViewById(R.id.ids);
		etMobilePhone=(EditText) findViewById(R.id.mobile);
		creditInfo=(ViewGroup) findViewById(R.id.creditInfo);
		rg = (RadioGroup) findViewById(R.id.rgCardType);
		rg.setOnCheckedChangeListener(this);
		
		// The tags carry the card type, so getBankCardType can read it straight from the checked
		// button.
		findViewById(R.id.rbDebit).setTag(Define.BankCardType.DEBIT);
		findViewById(R.id.rbCredit).setTag(Define.BankCardType.CREDIT);
		
		// The listener is already set, so this call runs onCheckedChanged, which records DEBIT and
		// hides the credit fields before the user sees the form.
		rg.check(R.id.rbDebit);
		
		
		findViewById(R.id.next).setOnClickListener(this);
		
		rbAccountType=(CheckBox) findViewById(R.id.accountType);
		rbAccountType1=(CheckBox) findViewById(R.id.accountType1);
		rbAccountType1.setOnClickListener(this);
		rbAccountType.setOnClickListener(this);
		
		// The first Item becomes the alternate choice and the second the primary. Their keys are
		// later cast to Define.AccountType, so the list needs at least two entries whose keys are
		// of that type.
		mAccountTypes=Define.getAccountTypes();
		Item item1=(Item) mAccountTypes.get(0);
		Item item2=(Item) mAccountTypes.get(1);
		rbAccountType1.setTag(item1.key);
		rbAccountType.setTag(item2.key);
		rbAccountType.setText(item2.value);
		rbAccountType1.setText(item1.value);
		
	}
	
	private void setDebugInfo(){
		tvCardNumber.setText("6200000000000000000");
		etCardHolder.setText("李四");
		etIDs.setText("110101190001010000");
		etMobilePhone.setText("13800000000");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.yj_bankcardinfo;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bankName) {
			SupportBankActivity.lanuch(this, selectedBank, type);
		}else if(id==R.id.accountType1){
			setAccountType(true);
		}else if(id==R.id.accountType){
			setAccountType(false);
		}else if (id == R.id.next) {
			next();
		}
	}

	private void setBankName() {
		tvBankName.setText(selectedBank.getName());
	}
	private FastPaymentMakeOrderParam makeOrderParams = null;
	/**
	 * Checks the form in a fixed order and stops at the first failure, showing an error message
	 * and returning false. The order is: bank chosen, then the CVV2 and the expiry for credit
	 * cards only, then card number, holder name, ID number and mobile number. Expiry is the year
	 * text followed by the month text and must be two digits plus a month 01 to 12. Year 12 with
	 * month 09 gives 1209, which passes; month 9 gives 129, which fails.
	 */
	private boolean packageMakeParam() {
		boolean flag = false;
		if (selectedBank == null) {
			showErrorMsg("银行名称");
			return flag;
		}
		Define.BankCardType cardType = getBankCardType();

		// CVV2 and expiry are read for debit cards too and stored without any check.
		String cvv2 = etCVV2.getText().toString();
		String validate=etValidateYear.getText().toString()+etValidateMonth.getText().toString();
		if(cardType==Define.BankCardType.CREDIT){
			if(!StringUtil.isCVV2(cvv2)){
				showErrorMsg("请输入正确的CVV2");	
				return flag;
			}
			if(!validate.matches("\\d{2}(0[1-9]|1[0-2])")){
				showErrorMsg("信用卡有效期不正确，请按格式输入正确的有效期");
				return flag;
			}
		}
		
		
		String cardNumber = tvCardNumber.getText().toString();
		if(!StringUtil.isBankCardNumber(cardNumber)){
			showErrorMsg("银行卡号不正确，请输入正确的银行卡号");
			return flag;
		}
		Define.AccountType accountType=getAccountType();

		String cardHolder=etCardHolder.getText().toString();
		if(StringUtil.isEmpty(cardHolder)){
			showErrorMsg("请输入持卡人姓名");
			return flag;
		}
		String ids=etIDs.getText().toString();
		if(!StringUtil.isIDs(ids)){
			showErrorMsg("请输入正确的身份证号码");
			return flag;
		}
		
		String mobilePhone=etMobilePhone.getText().toString();
		if(!StringUtil.isPhoneNumber(mobilePhone)){
			showErrorMsg("请输入正确的手机号码");
			return flag;
		}
		
		
		// Reuses the order parameters already on the global object, so fields not set here are
		// kept; the object is stored back before returning true.
		makeOrderParams=Global.mGlobal.getMakeOrderParams();
		if(makeOrderParams==null){
			makeOrderParams=new FastPaymentMakeOrderParam();
		}
		makeOrderParams.bankName=selectedBank.getName();
		makeOrderParams.bankCode=selectedBank.getCode();
		makeOrderParams.accountType=accountType;
		makeOrderParams.cardHolder=cardHolder;
		makeOrderParams.cardNumber=cardNumber;
		makeOrderParams.cardType=cardType;
		makeOrderParams.cvv2=cvv2;
		makeOrderParams.ids=ids;
		makeOrderParams.mobilePhone=mobilePhone;
		makeOrderParams.validate=validate;
		Global.mGlobal.setMakeOrderParams(makeOrderParams);
		flag=true;
		return flag;
	}

	private Define.BankCardType getBankCardType(){
		Define.BankCardType cardType=Define.BankCardType.DEBIT;
		// Relies on a button being checked, which initView ensures by checking the debit button;
		// the DEBIT default above is replaced by the tag.
		RadioButton rbType = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		 cardType=(Define.BankCardType)rbType.getTag();
		return cardType;
	}
	
	private Define.AccountType getAccountType(){
		return (Define.AccountType) rbAccountType.getTag();
	}

	private void next() {
		if (packageMakeParam()) {
			// Runs only after validation passes. The order id comes from the global object, and
			// the reply arrives through this activity's BeanListener methods.
			Global.mGlobal.getFastPaymentBean(this,this)
					.channelMakeOrder("", Global.mGlobal.getOrderID(), makeOrderParams);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result is taken as a bank choice, whatever the request code, so the returned
		// Intent must carry a Bank under selectedBank.
		if (resultCode == RESULT_OK) {
			selectedBank = (Bank) data.getSerializableExtra("selectedBank");
			setBankName();
		}
	}

	@Override
	public void onStart(String arg0) {
		showProgressDialog("正在处理...");

	}

	@Override
	public void onCompelete(String arg0, Object arg1) {
		cancelProgressDialog();
		// The result object is not used; a completed request simply opens the payment order
		// screen.
		YJPayOrder.lanuch(this);
	}

	@Override
	public void onError(String arg0, String arg1, String arg2) {
		cancelProgressDialog();
		// The third argument is the text the user sees.
		showErrorMsg(arg2);	
	}
	
	
	private void selectCreditCard(Define.BankCardType type){
		this.type=type;
		switch (type) {
		case DEBIT://借记卡
			creditInfo.setVisibility(View.GONE);
			break;
		case CREDIT://信用卡
			creditInfo.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}
	
	private boolean isShow=false;
	/**
	 * Each click toggles between collapsed and expanded. Expanding shows the alternate box and
	 * checks the primary one; collapsing hides the alternate and unchecks the primary. When the
	 * alternate box was the one clicked, labels and tags are swapped so the picked type becomes
	 * the primary, which getAccountType reads. Example: primary A, alternate B. Clicking A
	 * expands; clicking B then collapses and leaves B as primary and A as alternate.
	 */
	private void setAccountType(boolean selected){
		isShow=!isShow;
		rbAccountType1.setVisibility(isShow?View.VISIBLE:View.GONE);
		rbAccountType.setChecked(isShow);
		
		if(selected){
			String textZ=rbAccountType.getText().toString();
			String textF=rbAccountType1.getText().toString();
			
			Define.AccountType tagZ=(Define.AccountType) rbAccountType.getTag();
			Define.AccountType tagF=(Define.AccountType) rbAccountType1.getTag();
			
			rbAccountType.setTag(tagF);
			rbAccountType1.setTag(tagZ);
			
			rbAccountType.setText(textF);
			rbAccountType1.setText(textZ);
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==R.id.rbDebit){
			selectCreditCard(Define.BankCardType.DEBIT);
		}else if(checkedId==R.id.rbCredit){
			selectCreditCard(Define.BankCardType.CREDIT);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id=v.getId();
		if(id==R.id.accountType){
			
		}
	}

}
