/*
 * Collects a merchant registration form and three identity photos taken with the camera, and
 * submits them together. Each photo button records in ImageFlag which slot it is for. The camera
 * result is shown in that slot and uploaded under a fixed key, and the upload listener's callbacks
 * use that key to toggle the slot's progress view and to store the server's file name on the
 * shared Customer. onConfirm validates the fields in order, copies them into the same Customer,
 * and runs the registration task, which sends the fields, the POS serial from the intent, and the
 * stored photo names.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.CameraUtil;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class RegistActivity extends WeijinBaseActivity implements View.OnClickListener {

	private EditText etCustomerName, etLoginPasswd, etLoginPasswd2, etMobilePhone,etPromotionMobilePhone,
			etIDs;
	private ImageView ivFondIdsPhoto, ivBackIdsPhoto, ivHolderIds;
	private View pbFondIds, pbBackIds, pbHolderIds;
	/**
	 * The value 0 is the holder photo, 1 the front and 2 the back. setImage reads it later to pick
	 * the slot, so it must be set before the camera starts.
	 */
	private int ImageFlag = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.regist);
		setLeft(R.drawable.icon_arrow_left, "");
		setCenter("商户注册");
		initView();
		// This Customer is filled both by the photo upload callbacks and by onConfirm, and it is
		// replaced after a successful registration.
		customer = new Customer();
	}

	private void initView() {
		mPOSSerail = getIntent().getStringExtra("POSSerial");
		etCustomerName = (EditText) findViewById(R.id.et_customerName);
		etLoginPasswd = (EditText) findViewById(R.id.et_passwd);
		etLoginPasswd2 = (EditText) findViewById(R.id.et_passwd2);
		etMobilePhone = (EditText) findViewById(R.id.et_mobilePhone);
		etIDs = (EditText) findViewById(R.id.et_ids);
		etPromotionMobilePhone = (EditText) findViewById(R.id.et_PromotionMobilePhone);

		findViewById(R.id.holderid).setOnClickListener(this);
		findViewById(R.id.idsfont).setOnClickListener(this);
		findViewById(R.id.idsback).setOnClickListener(this);

		ivFondIdsPhoto = (ImageView) findViewById(R.id.ivIdsFont);
		ivBackIdsPhoto = (ImageView) findViewById(R.id.ivIdsBack);
		ivHolderIds = (ImageView) findViewById(R.id.ivHoldIds);

		// An unspecified spec lets the front image view report its natural size from the layout.
		// All three views are then fixed to that size.
		int ivW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int ivh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ivFondIdsPhoto.measure(ivW, ivW);

		int height = ivFondIdsPhoto.getMeasuredHeight();
		int width = ivFondIdsPhoto.getMeasuredWidth();

		ivFondIdsPhoto.getLayoutParams().width = width;
		ivFondIdsPhoto.getLayoutParams().height = height;
		ivBackIdsPhoto.getLayoutParams().width = width;
		ivBackIdsPhoto.getLayoutParams().height = height;
		ivHolderIds.getLayoutParams().width = width;
		ivHolderIds.getLayoutParams().height = height;

		pbFondIds = findViewById(R.id.pbIdsFont);
		pbBackIds = findViewById(R.id.pbIdsBack);
		pbHolderIds = findViewById(R.id.pbHolderIds);

		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.holderid) {
			ImageFlag = 0;
			CameraUtil.startCamera(this);
		} else if (id == R.id.idsfont) {
			ImageFlag = 1;
			CameraUtil.startCamera(this);
		} else if (id == R.id.idsback) {
			ImageFlag = 2;
			CameraUtil.startCamera(this);
		} else if (id == com.teltalio.p2p.R.id.confirm) {
			onConfirm();
		}
	}

	private Customer customer;
	private String mPOSSerail;

	/**
	 * Checks the fields from top to bottom and stops at the first failure, marking that field with
	 * an error and focusing it. The Customer is filled only once every check passes, and the
	 * promotion phone must also be a valid number.
	 */
	private void onConfirm() {
		String customerName = etCustomerName.getText().toString();
		if (StringUtil.isEmpty(customerName)) {
			showEditTextErrorMsg(etCustomerName, "商户名称不能为空");
			return;
		}
		String passwd = etLoginPasswd.getText().toString();
		if (StringUtil.isEmpty(passwd)) {
			showEditTextErrorMsg(etLoginPasswd, "请输入登录密码");
			return;
		} else if (!StringUtil.isLoginPasswd(passwd)) {
			showEditTextErrorMsg(etLoginPasswd, "请输入正确的登录密码");
			return;
		}

		String passwd2 = etLoginPasswd2.getText().toString();
		if (StringUtil.isEmpty(passwd2)) {
			showEditTextErrorMsg(etLoginPasswd2, "请再次输入的登录密码");
			return;
		} else if (!passwd.equals(passwd2)) {
			showEditTextErrorMsg(etLoginPasswd2, "两次输入的登录密码不一致");
			return;
		}
		String mobilePhone = etMobilePhone.getText().toString();
		if (!StringUtil.isPhoneNumber(mobilePhone)) {
			showEditTextErrorMsg(etMobilePhone, "请输入登录手机号");
			return;
		}
		String ids = etIDs.getText().toString();
		if (!StringUtil.isIDs(ids)) {
			showEditTextErrorMsg(etIDs, "请输入正确的身份证号");
			return;
		}
		String promotionMobilePhone = etPromotionMobilePhone.getText().toString();
		if (!StringUtil.isPhoneNumber(promotionMobilePhone)) {
			showEditTextErrorMsg(etPromotionMobilePhone, "请输入正确的推广人手机号");
			return;
		}
		customer.setPromotionMobilePhone(promotionMobilePhone);
		customer.setCustomerName(customerName);
		customer.setLoginPasswd(passwd);
		customer.setMobilePhone(mobilePhone);
		customer.setIDs(ids);
		doRegist();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result with request code 0, RESULT_OK and a non-null Intent is used, and the
		// bitmap comes from its "data" extra.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			Bitmap photo = (Bitmap) data.getExtras().get("data");
			setImage(photo);
		}
	}

	private void setImage(Bitmap bm) {
		String filetype = "Customer";
		ImageView iv = null;
		String filename = "";
		// Any flag other than 0, 1 or 2 drops the bitmap without showing or uploading it.
		switch (ImageFlag) {
		case 0:
			iv = ivHolderIds;
			filename = "ivHolderCardPhoto";
			break;
		case 1:
			iv = ivFondIdsPhoto;
			filename = "ivIDsFontPhoto";
			break;
		case 2:
			iv = ivBackIdsPhoto;
			filename = "ivIDsBackPhoto";
			break;
		default:
			return;
		}
		// The upload starts before the bitmap is shown in the slot.
		uploadPhoto(filename,filetype, bm);
		int width = iv.getWidth();
		int height = iv.getWidth();
		iv.setImageBitmap(bm);
	}
	CameraUtil mCameraUtil = new CameraUtil();
	private void uploadPhoto(String key, String filetype, Bitmap photo) {
		// The bitmap is encoded to PNG bytes in memory, and those bytes are handed to the upload
		// call along with the slot's key.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] datas = baos.toByteArray();
			getApi().uploadPhoto(this, filetype, datas, key, mUploadListener);
		} catch (Exception e) {
			// failures to encode or start the upload are reported like upload errors
			putUploadError(key, e.getMessage() == null ? "" : e.getMessage());
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				// A failure to close the in-memory stream is only logged.
				e.printStackTrace();
			}
		}

	}
	/**
	 * Each callback passes on the file name it receives, which the put methods below match against
	 * the three slot keys.
	 */
	private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {

		@Override
		public void onTransferred(String filename, long length) {
			putUploadProgress(filename, -1, length);
		}

		@Override
		public void onStart(String filename, long length) {
			putUploadProgress(filename, length, 0);
		}

		@Override
		public void onError(String filename, String error) {
			putUploadError(filename, error);
		}

		@Override
		public void onCompelete(String filename, Response res) {
			putUploadCompelete(filename, res);
		}
	};

	/**
	 * Only shows the slot's progress view; keys other than the three slot names are ignored.
	 */
	private void putUploadProgress(String tag, long filesize, long length) {
		View pb = null;
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
		} else {
			return;
		}

		if (pb.getVisibility() == View.GONE) {
			pb.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the slot's progress view and shows which photo failed along with the error text; an
	 * unknown key does nothing.
	 */
	private void putUploadError(String tag, String msg) {
		View pb = null;
		String errorMsg = "";
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
			errorMsg = "手持身份证照片";
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
			errorMsg = "身份证正面照片";
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
			errorMsg = "身份证反面照片";
		} else {
			return;
		}
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + "上传失败！" + msg);
	}

	private void putUploadCompelete(String tag, Response res) {

		String name = "";
		// A flag of 0 means failure, so name stays empty and the slot's photo name on the Customer
		// is cleared. Otherwise optString returns the "name" field, or an empty string if that
		// field is absent.
		if (res.flag != 0) {
			name = ((JSONObject) res.data).optString("name");
		}
		View pb = null;
		String errorMsg = "";
		if (tag.equals("ivHolderCardPhoto")) {
			pb = pbHolderIds;
			errorMsg = "手持身份证照片";
			customer.setHolderCardPhoto(name);
		} else if (tag.equals("ivIDsFontPhoto")) {
			pb = pbFondIds;
			errorMsg = "身份证正面照片";
			customer.setIDsFontPhoto(name);
		} else if (tag.equals("ivIDsBackPhoto")) {
			pb = pbBackIds;
			errorMsg = "身份证反面照片";
			customer.setIDsBackPhoto(name);
		} else {
			return;
		}
		pb.setVisibility(View.GONE);
		showMsg(errorMsg + (res.flag == 0 ? "上传失败！" : "上传成功！"));
	}

	private void showEditTextErrorMsg(EditText et, String msg) {
		et.setError(msg);
		et.requestFocus();
	}

	private CustomerAsyncTask mRegistTask = null;

	/**
	 * The task is created on the first confirm, and the same instance is run on later confirms.
	 * Each run reads the Customer fields as they stand at that moment.
	 */
	private void doRegist() {
		if (mRegistTask == null) {
			mRegistTask = new CustomerAsyncTask(this) {
				Response res = null;

				// names that are already full URLs are sent as empty
				private String getPhotoName(String name) {
					if (!StringUtil.isEmpty(name)
							&& name.contains("http")) {
						return "";
					} else {
						return name;
					}
				}

				@Override
				public void onPrepare() {
					setMessage("正在注册,请稍等...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					// A PayException is turned into a failed Response with flag 0, so onPosExcute
					// only has to check the flag.
					try {
						res = RegistActivity.this.getApi()
								.regist(
										RegistActivity.this,
										mPOSSerail,
										customer.getCustomerName(),
										customer.getLoginPasswd(),
										customer.getMobilePhone(),
										customer.getIDs(),
										customer.getPromotionMobilePhone(),
										getPhotoName(customer
												.getHolderCardPhoto()),
										getPhotoName(customer.getIDsFontPhoto()),
										getPhotoName(customer.getIDsBackPhoto()));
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
					// On failure res.errorMsg is shown and the form stays open for another try.
					if (res.flag == 0) {
						RegistActivity.this.showMsg(res.errorMsg);
					} else {
						RegistActivity.this.showMsg("注册成功!绑定银行卡");
						// The Customer is rebuilt from the server's JSON before it is handed to
						// RegistBankActivity.lanuch.
						customer = new Customer((JSONObject) res.data);
						RegistActivity.this.finish();
						RegistBankActivity.lanuch(RegistActivity.this, customer);
					}
				}
			};
		}
		mRegistTask.excute();
	}

}
