/*
 * Lets a logged-in customer withdraw an amount for the product passed in through open. onCreate
 * loads the balance and deposit card in a background task. Typing an amount updates size_standard
 * through the text watcher, and the button opens a payment password keyboard only when that amount
 * is positive. The keyboard calls back onCompelete with the password, which runs the deposit call
 * on a plain thread and posts the Response to mTixianHandler. The handler opens either the error
 * screen or ExtractionSuccessActivity, then hides the progress indicator.
 */
package com.teltalio.customer.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseActivity;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.SearchResultErrorActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import org.json.JSONObject;

public class ExtractionActivity extends ProcessBaseActivity implements
		OnClickListener, BaseViewListener {

	public static final int PAGE_INDEX_TIXIAN = 3;
	/**
	 * Static, so the last fetched balance is shared by every instance and outlives this activity;
	 * it holds the raw string of the "balance" JSON field.
	 */
	public static String balance=null;
	protected BaseActivity activity;
	private Button tixian_now;
	private InputPayPasswd keyBoard;
	private AlertDialog pwd;
	private String pid;
	private EditText tixian_size;
	private TextView mBalance;
	private TextView ToCard;
	/**
	 * Amount in whole units parsed from the input; -1 marks empty or unparseable text, and onClick
	 * only goes on when it is above 0.
	 */
	private int size_standard = -1;
	private SharedPreferences sp;
	private ResponseDepositCard mToCardText;
	
	private Product product=null;
	private CustomerAsyncTask mTask=null;

	/**
	 * The product travels as a Serializable extra under "product", the same key onCreate reads it
	 * back with.
	 */
	public static void open(Context context,Product p) {
		Intent intent = new Intent(context, ExtractionActivity.class);
		intent.putExtra("product", p);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		product=(Product) getIntent().getSerializableExtra("product");
		BaseApplication.instance.addActivity(this);
		// requestWindowFeature has to come before setContentView, which Android enforces by
		// throwing if the order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian);

		sp = getSharedPreferences("pre_setting", MODE_PRIVATE);

		tixian_now = (Button) findViewById(R.id.tixian_now);
		tixian_now.setOnClickListener(this);

		ToCard = (TextView) findViewById(R.id.tixian_tocard);
		mBalance = (TextView) findViewById(R.id.mbalance);
		
		getAccountBalance();

		tixian_size = (EditText) findViewById(R.id.tixian_size_edit);
		tixian_size.addTextChangedListener(mTextWatcher);
		Product p = (Product) getIntent().getSerializableExtra("product");
		pid = p.getPID();
		
		setLeft(R.drawable.icon_arrow_left);
		setCenter(product.getpName());
	}
	/**
	 * The task is built only while mTask is null and kept in the field; each call then executes
	 * the stored task.
	 */
	private void getAccountBalance(){
		if(mTask==null){
			mTask=new CustomerAsyncTask(ExtractionActivity.this){
				Response res;

				@Override
				public void doInBack() {
					try {
						// Balance and card are fetched in one background pass; a PayException from
						// either call replaces res with a flag-0 response carrying its message.
						res=ExtractionActivity.this.getApi().getAccountBalance(ExtractionActivity.this, BaseApplication.getLoginUser().getCustomerID());
						balance=((JSONObject) res.data).optString("balance");
						
						res=ExtractionActivity.this.getApi().getDepositBankcard(ExtractionActivity.this, BaseApplication.getLoginUser().getCustomerID());
						mToCardText=new ResponseDepositCard(res);
					} catch (PayException e) {
						e.printStackTrace();
						res= new Response();
						res.flag=0;
						res.errorMsg=e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// By now res holds the bank card response, so this flag is the one from the
					// second call; on flag 0 both views keep their layout text and no message is
					// shown.
					if(res.flag==1){
						mBalance.setText(balance);
						ToCard.setText(mToCardText.getCardNum());
					}
				}
				
			};
		}
		mTask.excute();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 取消提现
	 */
	@Override
	public void onCancel(Object o) {
		try {
			pwd.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * 提现输入密码完成，调用提现接口
	 */
	@Override
	public void onCompelete(Object o) {
		try {
			pwd.dismiss();
		} catch (Exception e) {

		}
		// The keyboard hands over the entered password as o; it is captured as final for the
		// worker thread.
		final String passwd = o.toString();
		showProgress("正在提交申请...");
		// The deposit call blocks on the network, so it runs off the UI thread and reports through
		// mTixianHandler instead of touching views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Response res = getApi().deposit(
							ExtractionActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),pid, passwd,
							size_standard + "");
					Message msg = new Message();
					msg.what = res.flag;
					msg.obj = res;
					mTixianHandler.sendMessage(msg);
				} catch (PayException e) {
					Message msg = new Message();
					Response res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
					msg.what = res.flag;
					msg.obj = res;
					mTixianHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}
	@Override
	public void onError(Object o) {
		showToast(o.toString());
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so messages run on
	 * that thread's looper, where view updates and starting activities are allowed; msg.what
	 * carries Response.flag.
	 */
	private Handler mTixianHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				SearchResultErrorActivity.open(ExtractionActivity.this, (Response)msg.obj);
				break;

			case 1:
				ResponseDeposit result = new ResponseDeposit((Response)msg.obj);
				ExtractionSuccessActivity.open(ExtractionActivity.this, result);
				break;

			// Any other flag opens no screen, but the progress indicator is still cancelled below.
			default:
				break;
			}
			cancelProgress();
		};
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,

		int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Example: "150" sets 150 and colors the button with the theme color. "", "abc" or
				// a value beyond int range such as "3000000000" throws, grays the button and
				// resets the amount to -1. "-5" parses, and onClick then rejects it.
				size_standard = Integer.parseInt(s.toString());
				tixian_now.setEnabled(s.length() > 0);
				tixian_now.setBackgroundColor(getResources().getColor(R.color.theme_color));
			} catch (Exception e) {
				tixian_now.setBackgroundColor(getResources().getColor(R.color.gray));
				size_standard = -1;
			}

		}
	};

	/**
	 * Shows a one-button message dialog whose custom layout is set on the window after show();
	 * tapping the OK text view cancels it.
	 */
	private void showHintDialog(Context context, String hint) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_2);
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText(hint);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tixian_now:
			// Only a positive amount reaches the password dialog; 0 or -1 shows the message
			// instead.
			if (size_standard > 0) {
				showInputPwdDialog(ExtractionActivity.this, "");
			} else {
				showMsg("提现金额大于0!");
			}

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// keyBoard is set only once the password dialog has been shown, so it can still be null
		// here.
		if (keyBoard != null) {
			keyBoard.onDestory();
		}
		super.onDestroy();

	}

	/**
	 * Re-fetches only the deposit card; a flag of 0 shows the error message, and anything else
	 * updates the card text.
	 */
	private void getDepositPidAndCard() {
		CustomerAsyncTask task = new CustomerAsyncTask(
				ExtractionActivity.this) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = ExtractionActivity.this.getApi().getDepositBankcard(ExtractionActivity.this,
							BaseApplication.getLoginUser().getCustomerID());
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					ExtractionActivity.this.showMsg(res.errorMsg);
				} else {
					mToCardText = new ResponseDepositCard(res);
					ToCard.setText(mToCardText.getCardNum());
				}
			}
		};
		task.excute();
	}

	/**
	 * 弹出密码输入框
	 */
	private void showInputPwdDialog(Context context, String inputItem) {
		pwd = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window gets content. The keyboard view is added with this
		// activity as its listener, so its results arrive in onCompelete, onCancel or onError.
		pwd.show();
		Window window = pwd.getWindow();
		// 初始化键盘
		keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(context, this);
		// Size comes from the stored screen size: on a 1080x1920 screen the keyboard is 1030 wide
		// and 1080 high.
		window.addContentView(
				this.keyBoard.getContentView(),
				new RelativeLayout.LayoutParams(Config._ScreenWidth - 50,
						Config._ScreenHeight / 2 + 120));
		// 设置居中显示
		window.setGravity(Gravity.CENTER);
	}
}
