/*
 * Collects a bank card's details and places a fast-payment order with them. Setup loads shared
 * parameters from the launching intent, wires the form and starts a card reader. The reader
 * reports its states through onResponse; once connected, the user picks chip or magnetic-stripe
 * reading, and the result lands in the card number view. The bank comes back from
 * SupportBankActivity through onActivityResult. Tapping next checks the form, stores the order
 * parameters in Global and sends the order through FastPaymentBean, whose callbacks show progress,
 * open the pay-order screen on success, or show an error dialog whose OK exits with that error.
 */
package com.teltalio.chinabankfastpayment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.chinabankfastpayment.ui.DialogLinstener;
import com.teltalio.device.define.DeviceState;
import com.teltalio.devicecontroll.DeviceControllListener;
import com.teltalio.devicecontroll.DeviceController;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.pay.config.FileServer;
import com.teltalio.systemdefine.Define;
import com.teltalio.systemdefine.Item;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.yjfastpayment.Global;

import java.util.List;

public class ChinaBankActivity extends BaseActivity implements View.OnClickListener,BeanListener,
DeviceControllListener,RadioGroup.OnCheckedChangeListener,View.OnFocusChangeListener{
	
	private EditText etCardHolder;
	private EditText etCVV2;
	private EditText etValidateYear;
	private EditText etValidateMonth;
	private EditText etIDs;
	private ViewGroup creditInfo;
	private EditText etMobilePhone;
	private CheckBox rbAccountType;
	private CheckBox rbAccountType1;
	private RadioGroup rg;
	private TextView tvCardNumber;
	private TextView tvBankName;
	
	private List<Object> mAccountTypes;
	private FastPaymentBean bean;
	
	private Bank selectedBank;
	private Define.BankCardType type;
	
	private FastPaymentMakeOrderParam makeOrderParams = null;//下单参数
	private DeviceController dc = null;
	
	/**
	 * Index picked in the card-mode dialog: 0 reads a chip card, any other value reads the
	 * magnetic stripe. It starts at 0 to match the dialog's preselected first item.
	 */
	private int selectMode = 0;
	private Dialog alterDialog = null;
	
	/**
	 * Toggled on every account-type tap; true while the second account-type box is shown and the
	 * first is checked.
	 */
	private boolean isShow = false;
	
	/**
	 * Kept from the last onError so the dialog's OK handler can exit with the same code and
	 * message.
	 */
	private String errorCode;
	private String errorMsg;
	
	
	/**
	 * OK on the error dialog ends the flow through Global.exit with the stored error. Cancel does
	 * nothing, leaving the user on the form.
	 */
	private DialogLinstener mDialogLinstener = new DialogLinstener() {
		
		@Override
		public void ok(String tag) {
			Global.exit(false,errorCode,errorMsg);
		}
		
		@Override
		public void cancel(String tag) {
			
		}
	};
	
	
	@Override
	protected void initView() {
		super.initView();
		// Global must be filled from the intent before anything reads Global.mGlobal. If it is
		// incomplete, the screen exits with code -1 and nothing else is set up, so dc stays null.
		Global.initGlobal(getIntent());
		if(!Global.globalIsOk()){
			LogUtil.log("ChinaBankFastPayment", "param is not compelete");
			Global.exit(false, "-1", "系统所需参数不全");
		}else{
			setCenter("填写银行卡信息");
			setLeft(R.drawable.chinabank_icon_header_back);
			
			tvBankName = (TextView)findViewById(R.id.bankName);
			tvBankName.setOnClickListener(this);
			tvCardNumber = (TextView)findViewById(R.id.cardnumber);
			etValidateMonth = (EditText)findViewById(R.id.validate_month);
			etValidateYear = (EditText)findViewById(R.id.validate_year);
			etCardHolder = (EditText)findViewById(R.id.cardHolder);
			etCVV2 = (EditText)findViewById(R.id.cvv2);
			etIDs = (EditText)findViewById(R.id.ids);
			etMobilePhone = (EditText)findViewById(R.id.mobile);
			creditInfo = (ViewGroup)findViewById(R.id.creditInfo);
			rg = (RadioGroup)findViewById(R.id.rgCardType);
			
			// The listener is attached before rg.check below, so checking debit also runs
			// selectCreditCard. That hides the credit fields and sets the type field.
			rg.setOnCheckedChangeListener(this);
			
			// The radio buttons carry their card type as a tag, which getBankCardType reads back
			// when the order is packaged.
			findViewById(R.id.rbDebit).setTag(Define.BankCardType.DEBIT);
			findViewById(R.id.rbCredit).setTag(Define.BankCardType.CREDIT);
			
			rg.check(R.id.rbDebit);//设为借记卡
			findViewById(R.id.next).setOnClickListener(this);
			
			rbAccountType = (CheckBox)findViewById(R.id.accountType);
			rbAccountType1 = (CheckBox)findViewById(R.id.accountType1);
			rbAccountType1.setOnClickListener(this);
			
			rbAccountType.setOnClickListener(this);
			mAccountTypes = Define.getAccountTypes();
			dc = new DeviceController(this);
			dc.setListener(this);
			// Item 0 goes to the second box and item 1 to the first. getAccountType reads only the
			// first box's tag, so item 1 is the default account type.
			Item item1 = (Item)mAccountTypes.get(0);
			Item item2 = (Item)mAccountTypes.get(1);
			rbAccountType1.setTag(item1.key);
			rbAccountType1.setText(item1.value);
			
			rbAccountType.setTag(item2.key);
			rbAccountType.setText(item2.value);
			
			//-- 初始化读卡器
			WorkingKey wk = null;
			try{
				//-- 读IC卡参数
				String aids = FileServer.getInstance(this).getICAID();
				String cas = FileServer.getInstance(this).getICCA();
				
				ICParams params = null;
				List<ICAID> icaids = null;
				List<ICCA> iccas = null;
				if(!StringUtil.isEmpty(aids)){
					icaids = ICAID.ICAID(aids);
				}
				if(!StringUtil.isEmpty(cas)){
					iccas = ICCA.ICCA(cas);
				}
				boolean flag = FileServer.getInstance(this).ICConfigIsUsed();
				// IC parameters are built only when both the AID and CA lists parse to non-empty
				// lists; otherwise the reader is initialized with null params.
				if(iccas != null && icaids != null && iccas.size() > 0 && icaids.size() > 0){
					params = new ICParams(iccas, icaids, flag);
				}
				dc.init(Global.mGlobal.getDeviceModel(),wk,params);
				
			}catch(Exception ex){
				ex.printStackTrace();
				// Any failure while reading the IC config or initializing the reader exits with
				// code -2.
				Global.exit(false, "-2", "系统不支持当前用户");
			}
		}
	}
	
	private void setDebugInfo(){
		tvCardNumber.setText("6214000000000000");
		etCardHolder.setText("李四");
		etIDs.setText("110101199001011234");
		etMobilePhone.setText("13800000000");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chinabank_order;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.bankName){
			//-- 跳转到选择银行界面
			SupportBankActivity.lanuch(this, selectedBank,type);
		}else if(id == R.id.accountType1){
			setAccountType(true);
		}else if(id == R.id.accountType){
			setAccountType(false);
		}else if(id == R.id.next){
			next();
		}
	}
	
	private void setBankName(){
		tvBankName.setText(selectedBank.getName());
	}
	/**
	 * 封装下单参数
	 * @return
	 */
	private boolean packageMakeParam(){
		boolean ret = false;
		if(selectedBank == null){
			showErrorMsg("请选择银行名称");
		}else{
			//-- 判断信用卡或是借记卡
			Define.BankCardType type = getBankCardType();
			String cvv2 = etCVV2.getText().toString();
			String validateYear = etValidateYear.getText().toString();
			String validateMonth = etValidateMonth.getText().toString();
			// The expiry is year then month: year "27" and month "05" give "2705". It is built for
			// debit cards too, where the fields may be empty.
			String validate = validateYear+validateMonth;
			
			// Only credit cards need a valid CVV2 and a two-digit year and month, with the month
			// from 01 to 12. The first failing check shows its message and returns false.
			if(type == Define.BankCardType.CREDIT){
				if(!StringUtil.isCVV2(cvv2)){
					showErrorMsg("请输入正确的CVV2码");
					return ret;
				}
				if(!validateYear.matches("\\d{2}") || !validateMonth.matches("\\d{2}")
						|| Integer.parseInt(validateMonth) < 1 || Integer.parseInt(validateMonth) > 12){
					showErrorMsg("信用卡有效期不正确，请按格式输入正确的有效期");
					return ret;
				}
				
			}
			// The number is read from the displayed text, not from the tag set on a completed
			// read, so whatever putSwipeCardResult last showed is what gets validated.
			String cardNumber = tvCardNumber.getText().toString();
			if(!StringUtil.isBankCardNumber(cardNumber)){
				showErrorMsg("银行卡号不正确，请通过刷卡获取正确的银行卡号");
			}else{
				Define.AccountType accountType = getAccountType();
				
				String cardHolderName = etCardHolder.getText().toString();
				if(StringUtil.isEmpty(cardHolderName)){
					showErrorMsg("请输入持卡人姓名");
					return ret;
				}
				
				String ids = etIDs.getText().toString();
				if(!StringUtil.isIDs(ids)){
					showErrorMsg("请输入正确的身份证号码");
					return ret;
				}
				String phone = etMobilePhone.getText().toString();
				if(!StringUtil.isPhoneNumber(phone)){
					showErrorMsg("请输入正确的手机号码");
					return ret;
				}
				// An order parameter object already held by Global is reused and overwritten field
				// by field, then stored back. A new one is made only when Global has none.
				makeOrderParams = Global.mGlobal.getMakeOrderParams();
				
				
				if(makeOrderParams == null){
					makeOrderParams = new FastPaymentMakeOrderParam();
				}
				
				makeOrderParams.bankName = selectedBank.getName();
				makeOrderParams.bankCode = selectedBank.getCode();
				makeOrderParams.accountType = accountType;
				makeOrderParams.cardHolder = cardHolderName;
				makeOrderParams.cardNumber = cardNumber;
				makeOrderParams.cardType = type;
				makeOrderParams.cvv2 = cvv2;
				makeOrderParams.ids = ids;
				makeOrderParams.mobilePhone = phone;
				makeOrderParams.validate = validate;
				Global.mGlobal.setMakeOrderParams(makeOrderParams);
				ret = true;
			}
		}
		
		return ret;
	}
	
	private Define.BankCardType getBankCardType(){
		Define.BankCardType type = Define.BankCardType.DEBIT;
		// Relies on a checked button; initView checks debit, and a RadioGroup cannot be unchecked
		// by tapping.
		RadioButton rb = (RadioButton)findViewById(rg.getCheckedRadioButtonId());
		type = (Define.BankCardType)rb.getTag();
		return type;
	}
	
	private Define.AccountType getAccountType(){
		return (Define.AccountType)rbAccountType.getTag();
	}
	
	private void next(){
		// The bean is made once and reused for later attempts, with this activity as both context
		// and listener.
		if(bean == null){
			bean = new FastPaymentBean(this, this, Global.mGlobal.getUserAccountID(), Global.mGlobal.getUrl());
		}
		if(packageMakeParam()){
			//-- 下单
			bean.channelMakeOrder("", Global.mGlobal.getOrderID(), makeOrderParams);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any OK result is treated as a bank choice and must carry a
		// "selectedBank" extra.
		if(resultCode == RESULT_OK){
			selectedBank = (Bank)data.getSerializableExtra("selectedBank");
			setBankName();
		}
	}

	@Override
	public void onCompelete(String tag, Object result) {
		cancelProgressDialog();
		// The order parameters already sit in Global, so the next screen needs nothing passed to
		// it.
		ChinaBankPayOrder.lanuch(this);
	}

	@Override
	public void onError(String tag, String errorCode, String errorMsg) {
		cancelProgressDialog();
		setTipDialogListener(mDialogLinstener);
		// The code and message are stored before the dialog shows, so its OK handler exits with
		// this error.
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		showTipDialog(tag, errorMsg);
		
	}

	@Override
	public void onStart(String tag) {
		showProgressDialog("正在处理...");
	}

	@Override
	public void onResponse(DeviceState state, Object cardInfo) {
		switch(state){
			case CONNECTING:
				//正在连接设备
				putSwipeCardResult(false, "设备连接中...");
				break;
			case CONNECT_SUCCESS:
				//-- 设备连接成功
				putSwipeCardResult(false, "设备连接成功");
				//选择 卡 还是磁条
				showSelectModeDialog();
				break;
			case CONNECT_ERROR:
				//设备连接失败
				putSwipeCardResult(false, "连接设备出错,请重新插入设备");
				break;
			case READING:
				//-- 正在读取卡号
				putSwipeCardResult(false, "正在读取卡数据...");
				break;
			case DECODING_ERROR:
				putSwipeCardResult(false, "读取数据失败");
				break;
			case TIMEOUT:
				putSwipeCardResult(false, "操作超时");
				break;
			case COMPELETED:
				// On completion the card info is a Bundle whose "CardNumber" entry is shown and
				// also saved as the view's tag.
				Bundle bundle = (Bundle) cardInfo;
				String cardNumber = bundle.getString("CardNumber");
				putSwipeCardResult(true,cardNumber);
				break;
			case ERROR:
				putSwipeCardResult(false, "连接设备出错,请重新插入设备");
				break;
		}
	}
	
	/**
	 * Status messages and card numbers share the same view. Only a completed read (saveCardNumber
	 * true) also updates the tag, so the tag keeps the last read number while status text replaces
	 * the shown one.
	 */
	private void putSwipeCardResult(boolean saveCardNumber,String msg){
		tvCardNumber.setText(msg);
		if(saveCardNumber)
			tvCardNumber.setTag(msg);
	}
	
	public void showSelectModeDialog(){
		// The dialog is built once and reused on later connections, and selectMode keeps its last
		// choice. It cannot be dismissed by back or an outside touch, so one of its buttons must
		// be pressed. Cancel dismisses without reading.
		if(alterDialog == null){
			alterDialog = new AlertDialog.Builder(this)
									.setNegativeButton("取消", null)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											selectMode();
										}
									})
									.setSingleChoiceItems(new String[]{"芯片卡","磁条卡"}, 0, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											selectMode = which;
										}
									})
									.create();
			alterDialog.setTitle("设备初始成功,请选择卡片类型");
			alterDialog.setCancelable(false);
			alterDialog.setCanceledOnTouchOutside(false);
		}
		alterDialog.show();
	}
	
	private void selectMode() {
		if(selectMode != 0){
			dc.readMagData();
		}else{
			// Chip reading is started with the argument "0"; any other mode reads the magnetic
			// stripe.
			dc.readICData("0");
		}
		String cardNumber = "请开始刷卡";
		if(selectMode == 0)
			cardNumber = "请插入芯片卡";
		putSwipeCardResult(false, cardNumber);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dc is null when initView exited early on missing parameters.
		if(dc != null)
			dc.onDestory();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.rbDebit){
			selectCreditCard(Define.BankCardType.DEBIT);
		}else if(checkedId == R.id.rbCredit){
			selectCreditCard(Define.BankCardType.CREDIT);
		}
	}
	
	private void selectCreditCard(Define.BankCardType type){
		// The type field is what SupportBankActivity receives when the bank list is opened.
		this.type = type;
		switch(type){
			case DEBIT:
				creditInfo.setVisibility(View.GONE);
				break;
			case CREDIT:
				creditInfo.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Each tap flips isShow, which shows the second box and checks the first. Tapping the second
	 * box (change true) also swaps both boxes' texts and tags. Example: the first box holds item
	 * 1, and a tap on it shows the second box, which holds item 0. Tapping that box hides it again
	 * and swaps, so the first box now holds item 0, which getAccountType returns.
	 */
	private void setAccountType(boolean change){
		isShow = !isShow;
		rbAccountType1.setVisibility(isShow ? View.VISIBLE : View.GONE);
		rbAccountType.setChecked(isShow);
		
		if(change){
			String text = rbAccountType.getText().toString();
			String text1 = rbAccountType1.getText().toString();
			
			Define.AccountType key = (Define.AccountType)rbAccountType.getTag();
			Define.AccountType key1 = (Define.AccountType)rbAccountType1.getTag();
			
			rbAccountType.setTag(key1);
			rbAccountType1.setTag(key);
			
			rbAccountType.setText(text1);
			rbAccountType1.setText(text);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.accountType){
		}
	}
	
}
