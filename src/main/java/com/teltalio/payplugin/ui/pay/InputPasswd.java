/*
 * Password entry screen. init shows a summary of the customer name, amount and card number set
 * beforehand, and limits the PasswdKeyBoard to six characters. Each key press stores the raw input
 * in passwd and shows one asterisk per character. ok checks the length before reporting to the
 * listener.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.payplugin.view.PasswdKeyBoard;
import com.teltalio.util.StringUtil;

public class InputPasswd extends BaseView{
	private TextView tvContent;
	private TextView tvPasswd;
	private PasswdKeyBoard mKeyBoard;
	private String cardNumber;
	private String amount;
	private String customerName;
	private String pid;
	private String track;
	private String userAccount;
	private String passwd;
	
	public InputPasswd(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_account_recharge_inputpasswd;
	}
	
	
	
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	
	

	@Override
	public void init() {
		mKeyBoard = (PasswdKeyBoard)getContentView().findViewById(R.id.keyboard);
		tvContent = (TextView)getContentView().findViewById(R.id.inputpasswd_content);
		tvPasswd = (TextView)getContentView().findViewById(R.id.inputpasswd_passwd);
		mKeyBoard.setListener(mKeyBoradListener);
		mKeyBoard.setMaxlength(6);

		// Each part is added only when it is non-empty, and the later parts start with a newline.
		// For example, name "A", amount "10" and an empty card number give 商户名称:A\n交易金额:10 元. With
		// an empty name, the text begins with a newline.
		String content = "";
		content += StringUtil.isEmpty(customerName)?"":"商户名称:"+customerName;//商户名称
		content += StringUtil.isEmpty(amount)?"":"\n交易金额:"+amount+" 元";//交易金额
		content += StringUtil.isEmpty(cardNumber)?"":"\n银行卡号:"+cardNumber;//银行卡号
		
		
		tvContent.setText(content);
	}
	
	private KeyBoard.KeyBoradListener mKeyBoradListener = new KeyBoard.KeyBoradListener() {
		
		@Override
		public void onKeyBoardClick(String inputStr,
				String resultString) {
			passwd = inputStr;
			StringBuilder sb = new StringBuilder();
			// One asterisk per entered character; for example, "1234" shows ****.
			for(int i=0;i<inputStr.length();i++){
				sb.append("*");
			}
			tvPasswd.setText(sb.toString());
		}
		
		@Override
		public void ok(Object result) {
			// Null, empty or six-character results go to onCompelete, and any other length goes to
			// onError; for example, "123" is rejected and "123456" passes.
			if(result != null && (result.toString().length()!=6) && (result.toString().length()!=0))
				mBaseViewListener.onError("请输入正确的银行卡密码");
			else
				if(mBaseViewListener != null){
					mBaseViewListener.onCompelete(result);
				}
		}
		
		@Override
		public void cancel() {
			if(mBaseViewListener != null){
				// Cancel passes the error-prompt text as the message; BindCardRecharge's listener
				// ignores it and removes the screen.
				mBaseViewListener.onCancel("请输入正确的银行卡密码");
			}
		}
	};

	@Override
	public void onDestory() {
		// Only the keyboard reference is cleared before the base cleanup.
		mKeyBoard = null;
		super.onDestory();
	}

}
