/*
 * Collects the details for binding a bank card, fills one shared BindBankCard with them and
 * submits it. Tapping the bank or area labels opens picker screens (request codes 1 and 2), and
 * onActivityResult writes the choice back. Tapping a card side sets ImageFlag and opens the
 * camera, and setImage compresses and uploads the photo. The upload listener routes each callback
 * by its tag to the matching progress view and stores the returned file name on bankcard. doRegist
 * validates the form and runs a CustomerAsyncTask that calls bindBankCard; on success it leaves
 * for LoginActivity.
 */
package com.teltalio.customer.regist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.customer.BankActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Bank;
import com.teltalio.customer.enty.BindBankCard;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ImageHelper;
import com.teltalio.customer.utils.ui.CameraUtil;
import com.teltalio.customer.utils.ui.DropDownPopupWindow;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.Response;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class RegistBankActivity extends WeijinBaseActivity implements
		View.OnClickListener {

	/**
	 * action 启动
	 * 
	 * @param context
	 */
	public static void lanuch(Context context, Customer customer) {
		// The customer is passed as a Serializable extra under "customer", the key initView reads
		// back; its ID is later sent with the binding request.
		Intent i = new Intent(context, RegistBankActivity.class);
		i.putExtra("customer", customer);
		context.startActivity(i);
	}

	/**
	 * Selects which card side the next camera result belongs to: 0 is the front, 1 is the back.
	 * onClick sets it before opening the camera and setImage reads it when the photo arrives, so
	 * only one capture can be pending at a time.
	 */
	private int ImageFlag = 0;
	private EditText etCardNumber, etHolderName, etBankFenName, etBankZhiName,
			etHolderPhone;
	private EditText etHolderIDs;

	private ImageView ivBankFont, ivBankBack;

	private TextView tvBankName, tvBankArea;

	/**
	 * Accumulates fields from several sources before submission: province and city from the area
	 * picker, photo file names from upload callbacks, and the form values from doRegist.
	 */
	private BindBankCard bankcard;

	private Customer customer;
	private View pbBankFont, pbBankBack;
	private RadioGroup rgAccountTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_bank);
		setLeft(R.drawable.icon_arrow_left, "");
		setCenter("绑定银行卡");
		initView();

	}

	private void initView() {

		customer = (Customer) getIntent().getSerializableExtra("customer");

		etCardNumber = (EditText) findViewById(R.id.et_cardNumber);
		etHolderName = (EditText) findViewById(R.id.et_holderName);
		etHolderPhone = (EditText) findViewById(R.id.holderPhone);
		etHolderIDs = (EditText) findViewById(R.id.et_holderIds);
		etBankFenName = (EditText) findViewById(R.id.et_fenhangname);
		etBankZhiName = (EditText) findViewById(R.id.et_zhihangname);

		tvBankName = (TextView) findViewById(R.id.tv_bankname);
		tvBankArea = (TextView) findViewById(R.id.tv_area);
		rgAccountTypes = (RadioGroup) findViewById(R.id.rgAccountType);

		tvBankArea.setOnClickListener(this);
		tvBankName.setOnClickListener(this);
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);

		if (bankcard == null) {
			bankcard = new BindBankCard();
		}
		findViewById(R.id.bankfont).setOnClickListener(this);
		findViewById(R.id.bankback).setOnClickListener(this);
		pbBankFont = findViewById(R.id.pbBankFont);
		pbBankBack = findViewById(R.id.pbBankBack);
		ivBankFont = (ImageView) findViewById(R.id.ivBankFont);
		ivBankBack = (ImageView) findViewById(R.id.ivBankBack);

		// Measures the front image view with unspecified specs to get its natural size, then pins
		// both views' layout params to that size. Later thumbnails then do not resize them, and
		// the back view is always given the front view's dimensions.
		int ivW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int ivH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ivBankFont.measure(ivW, ivH);
		int height = ivBankFont.getMeasuredHeight();
		int width = ivBankFont.getMeasuredWidth();
		ivBankFont.getLayoutParams().width = width;
		ivBankFont.getLayoutParams().height = height;
      ivBankBack.getLayoutParams().width = width;
      ivBankBack.getLayoutParams().height = height;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bankfont) {
			ImageFlag = 0;
			CameraUtil.startCamera(this);
		} else if (id == R.id.bankback) {
			ImageFlag = 1;
			CameraUtil.startCamera(this);

		} else if (id == R.id.tv_bankname) {
			// Request codes 1 and 2 must match the bank and area branches in onActivityResult.
			startActivityForResult(new Intent(this, BankActivity.class), 1);

		} else if (id == com.teltalio.p2p.R.id.confirm) {
			doRegist();

		} else if (id == R.id.tv_area) {
			startActivityForResult(new Intent(this, ProviceActivity.class), 2);

		}

	}
   

   @Override    
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request code 0 is handled as a camera result holding the photo in the "data" extra.
      if (requestCode == 0) {
			if (resultCode == RESULT_OK && data != null) {

				Bitmap photo = (Bitmap) data.getExtras().get("data");
				setImage(photo);
			}
      }else if (requestCode == 1) {  //选择银行
         if (resultCode == RESULT_OK && data != null) {
				Bank bank = (Bank) data.getSerializableExtra("result");
				// Only the label is set here; doRegist later reads the bank name back from this
				// TextView's text.
				tvBankName.setText(bank.getName());
         }
      }
      else if (requestCode == 2) { //选择城市
         if (resultCode == RESULT_OK && data != null) {
				Province province = (Province) data
						.getSerializableExtra("province");
				City city = (City) data.getSerializableExtra("city");
				// The label shows the chosen area as "province-city".
				tvBankArea.setText(province.getName() + "-" + city.getName());
				// Province and city are stored as separate names on bankcard; the combined label
				// is only for display.
				bankcard.setBankProvince(province.getName());
				bankcard.setBankCity(city.getName());
         }
      }
   }

	private void setImage(final Bitmap bitmap) {
		ImageView iv;
		String type;
		String tag;
		switch (ImageFlag) {
		case 0:
			iv = ivBankFont;
			type = "BankCard";
			tag = "ivBankFontPhoto";
			break;

		case 1:
			iv = ivBankBack;
			type = "BankCard";
			tag = "ivBankBackPhoto";
			break;

		default:
			return;
		}
		//上传图片到文件服务器
		uploadPhoto(tag, type, bitmap);
		// The full-size bitmap goes to the upload; only the on-screen preview uses the reduced
		// thumbnail.
		Bitmap thumbBitmap = ImageHelper.getThumbBitmap(bitmap, 80);
		iv.setImageBitmap(thumbBitmap);
	}

	/**
	 * 上传图片到文件服务器
	 * @param tag 上传文件标志
	 * @param oType  文件类型
	 * @param bitmap 文件
	 */
	private void uploadPhoto(String tag, String oType, final Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] datas = baos.toByteArray();
			// The upload runs asynchronously and reports back through mUploadListener, carrying
			// the same tag so each callback can find its side.
			getApi().uploadPhoto(this, oType, datas, tag, mUploadListener);

		} catch (Exception e) {
			e.printStackTrace();
			// Failures thrown before the upload starts use the same error path as the listener's
			// onError; a null exception message becomes an empty string.
			putUploadError(tag, e.getMessage() == null ? "" : e.getMessage());
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {

		@Override
		public void onTransferred(String tag, long transferedBytes) {
			// Sizes are passed through but putUploadProgress only uses the tag, so the -1 total
			// here has no effect.
			putUploadProgress(tag, -1, transferedBytes);
		}

		@Override
		public void onStart(String tag, long totalSize) {
			putUploadProgress(tag, totalSize, 0);
		}

		@Override
		public void onError(String tag, String msg) {
			putUploadError(tag, msg);
		}

		@Override
		public void onCompelete(String tag, Response response) {
			putUploadCompelete(tag, response);
		}
	};

	private void putUploadProgress(String tag, long totalSize,
			long transferedBytes) {
		View pb = null;
		if (tag.equals("ivBankFontPhoto")) {
			pb = pbBankFont;
		} else if (tag.equals("ivBankBackPhoto")) {
			pb = pbBankBack;
		}
		if (pb == null) {
			return;
		}
		// The progress view appears on the first progress callback and stays until putUploadError
		// or putUploadCompelete hides it.
		if (pb.getVisibility() == View.GONE) {
			pb.setVisibility(View.VISIBLE);
		}
	}

	private void putUploadError(String tag, String msg) {
		View pb = null;
		String errorMsg = null;
		if (tag.equals("ivBankFontPhoto")) {
			pb = pbBankFont;
			errorMsg = "银行卡正面";
		} else if (tag.equals("ivBankBackPhoto")) {
			pb = pbBankBack;
			errorMsg = "银行卡反面";
		}
		// Unknown tags are ignored, so errorMsg is never null when the message is shown.
		if (pb == null) {
			return;
		}
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + "上传失败！" + msg);
	}

	private void putUploadCompelete(String tag, Response response) {
		// A flag of 0 marks a failed upload, and the stored photo name is then set to "". On
		// success the name comes from the "name" field of the JSON data, and optString gives "" if
		// that field is absent.
		String fileName = response.flag == 0 ? "" : ((JSONObject) response.data)
				.optString("name");

		View pb = null;
		String errorMsg = null;
		if (tag.equals("ivBankFontPhoto")) {
			pb = pbBankFont;
			errorMsg = "银行卡正面照片";
			bankcard.setBankFontPhoto(fileName);
		} else if (tag.equals("ivBankBackPhoto")) {
			pb = pbBankBack;
			bankcard.setBankBackPhoto(fileName);
			errorMsg = "银行卡反面照片";
		} else {
			return;
		}
		// pb cannot be null here because the else branch above returns for any other tag.
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + (response.flag == 0 ? "上传失败！" : "上传成功！"));
	}
   
	DropDownPopupWindow mPopupWindow = null;
	/**
	 * The task is created on the first confirm and then reused, so later confirms call excute on
	 * the same object and its res field.
	 */
	private CustomerAsyncTask mRegistTask = null;
   /** 绑定银行卡*/
	private void doRegist() {
		// Fields are checked in the order bank name, card number, ID number, holder name, phone.
		// The first failure stops the method, but values that already passed stay written to
		// bankcard. Branch and sub-branch names are taken without any check, even if empty.
		String bankName = tvBankName.getText().toString();
		if (StringUtil.isEmpty(bankName)) {
			showToast("请选择银行名称");
			return;
		}
		this.bankcard.setBankName(bankName);

		String bankCardNumber = etCardNumber.getText().toString();
		if (StringUtil.isEmpty(bankCardNumber)) {
			showEditTextErrorMsg(etCardNumber, "请输入银行卡号");
			return;
		}
		this.bankcard.setCardNumber(bankCardNumber);

		String holderIDs = etHolderIDs.getText().toString();
		if (!StringUtil.isIDs(holderIDs)) {
			showEditTextErrorMsg(etHolderIDs, "您输入的持卡人证件号格式不正确");
			return;
		}
		this.bankcard.setHolderIDs(holderIDs);

		String fenHangName = etBankFenName.getText().toString();
		this.bankcard.setFenHangName(fenHangName);

		String zhiHangName = etBankZhiName.getText().toString();
		this.bankcard.setZhiHangName(zhiHangName);

		String holdName = etHolderName.getText().toString();
		if (StringUtil.isEmpty(holdName)) {
			showEditTextErrorMsg(etHolderName, "请输入持卡人名称");
			return;
		}
		this.bankcard.setHolderName(holdName);

		String holdPhone = etHolderPhone.getText().toString();
		if (StringUtil.isEmpty(holdPhone)) {
			showEditTextErrorMsg(etHolderPhone, "请输入开卡绑定手机号");
			return;
		}
		// Only the length is checked: a phone number must be exactly 11 characters, so a 10-digit
		// number is rejected.
		if (etHolderPhone.length() != 11) {
			showEditTextErrorMsg(etHolderPhone, "您输入的开卡绑定手机号格式不正确");
			return;
		}
		this.bankcard.setBankMobilePhone(holdPhone);

		Define.AccountType accountType;
		// The group's first child is treated as the public-account button; any other choice, or
		// none, gives PRIVATE.
		RadioButton btnPublic = (RadioButton) rgAccountTypes.getChildAt(0);
      //记录账户类型
		if (btnPublic.isChecked()) {
			accountType = Define.AccountType.PUBLIC;
		} else {
			accountType = Define.AccountType.PRIVATE;
		}
      //设置账户类型
		bankcard.setAccountType(Define.getBankAccountType(accountType));

      //绑定银行卡
		if (mRegistTask == null) {
			mRegistTask = new CustomerAsyncTask(this) {
				// Filled in doInBack and read in onPosExcute.
				Response res = null;

				private String getPhotoName(String image) {
					// A non-empty name containing "http" is sent as ""; any other value, empty
					// included, is sent unchanged.
					if (!StringUtil.isEmpty(image) && image.contains("http")) {
						return "";
					} else {
						return image;
					}
				}

				@Override
				public void onPrepare() {
					setMessage("正在绑定...请稍后");
					super.onPrepare();
				}

				@Override
				public void doInBack() {

					try {
						// The customer ID is passed as both the first and the second identifier
						// argument.
						res = RegistBankActivity.this.getApi().bindBankCard(
								RegistBankActivity.this,
								customer.getCustomerID(),
								customer.getCustomerID(),

								bankcard.getCardNumber(),
								bankcard.getHolderName(),
								bankcard.getHolderIDs(),

								bankcard.getAccountType(),
								bankcard.getBankMobilePhone(),

								bankcard.getBankProvince(),
								bankcard.getBankCity(),

								bankcard.getBankName(),
								bankcard.getBankAllName(),
								bankcard.getFenHangName(),
								bankcard.getZhiHangName(),
								bankcard.getUnionNumber(),

								getPhotoName(bankcard.getBankFontPhoto()),
								getPhotoName(bankcard.getBankBackPhoto()));

					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a failed Response with flag 0 and the exception's
						// message, so onPosExcute shows that message instead of finding res null.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						RegistBankActivity.this.showMsg(res.errorMsg);
					} else {
						RegistBankActivity.this.showMsg("绑定成功!");
						// On success this screen finishes and LoginActivity is started with
						// FLAG_ACTIVITY_NEW_TASK.
						RegistBankActivity.this.finish();
						Intent intent = new Intent(RegistBankActivity.this,
								LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						RegistBankActivity.this.startActivity(intent);
					}
				}

			};
		}

		mRegistTask.excute();
	}

	/** 设置错误提示 */
	private void showEditTextErrorMsg(EditText et, String msg) {
		et.setError(msg);
		// Requesting focus brings the invalid field into view, with its error icon shown.
		et.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcess = false;
		// While the popup is showing, back only dismisses it and the key is consumed; otherwise
		// the default back handling runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mPopupWindow != null)) {

			if (mPopupWindow.isShowing()) {
				isProcess = true;
				mPopupWindow.dismiss();
			}
		}
		if (isProcess) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
