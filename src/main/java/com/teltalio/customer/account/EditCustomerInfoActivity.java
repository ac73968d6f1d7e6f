/*
 * Lets a user edit a customer's identity details and bound bank card, then submits both to the
 * server. onCreate builds the form from the Customer and BindBankCard extras, showing their remote
 * photos through ImageManager; the images map routes each loaded bitmap back to its view by URL. A
 * camera tap records a slot in ImageFlag, and the result is uploaded at once under a tag string
 * that the progress, error and completion handlers use to find their views and to store the
 * returned file name. A bank-name search, the province, city and account-type pickers all share
 * one drop-down popup and adapter, whose row clicks dispatch on the type of the chosen item.
 * onConfirm validates the fields in order, copies them into customer and bankcard, and only then
 * starts the submit task.
 */
package com.teltalio.customer.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.BankActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Bank;
import com.teltalio.customer.enty.BankName;
import com.teltalio.customer.enty.BindBankCard;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ImageHelper;
import com.teltalio.customer.utils.image.ImageManager;
import com.teltalio.customer.utils.ui.CameraUtil;
import com.teltalio.customer.utils.ui.DropDownPopupWindow;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LoadAssetUtil;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the form state for the edit screen; the customer and bankcard objects are edited in place
 * and are what the submit task sends.
 */
public class EditCustomerInfoActivity extends WeijinBaseActivity implements View.OnClickListener{
	
	
	private EditText etCustomerName;//商户名称
	private EditText etIDs;//身份证号
	/**
	 * Photo slots are TextViews: their placeholder text and compound drawable are cleared, and the
	 * photo is set as their background.
	 */
	private TextView ivHolderCardPhoto;//手持身份证照片
	private TextView ivIDsFontPhoto;//身份证正面照片
	private TextView ivIDsBackPhoto;//身份证反面照片
	
	private EditText etCardNumber;//银行卡号
	private EditText etHolderName;//持卡人姓名
	//查询银行名称
	private EditText etSearchName;//银行名称关键字查询
	
	private EditText etHolderPhone;//开卡绑定手机号
	
	private EditText etHolderIDs;//持卡人身份证号码
	
	private EditText etBankFenName;//开户分行名称
	private EditText etBankZhiName;//开户支行名称
	private TextView tvAccountType;//账户类型
	private TextView tvBankName;//银行名称
	private TextView tvBankAllName;//银行全名
	private TextView tvBankUnionNumber;//联行号
	private TextView tvBankProvice;//开户地区
	private TextView tvBankCity;//开户地区
	private TextView ivBankFontPhoto;//银行卡正面照
	private TextView ivBankBackPhoto;//银行卡反面照
	/**
	 * Each progress view's tag holds the current upload's file size as a Long, set when the upload
	 * starts and used to turn bytes into a percentage.
	 */
	private TextView tvHoldCardProgress;//手持证件进度
	private TextView tvIDsFontProgress;//身份证正面照进度
	private TextView tvIDsBackProgress;//身份证反面照进度
	private TextView tvBankFontProgress;//银行卡正面照进度
	private TextView tvBankBackProgress;//银行卡反面照进度
	
	
	//银行卡信息，用户信息
	private Customer customer;
	/**
	 * Both are read from the launching Intent; validation and upload results write into them, and
	 * doRegist reads them when it runs.
	 */
	private BindBankCard bankcard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_customerinfo);
		initView();
	}
	
	private void initView() {
		
		setLeft(R.drawable.icon_arrow_left, "");
		
		// The order and exact text of these two labels matter: putInfo and onConfirm map them to
		// the codes "2" and "1", and picking one puts the String itself into the account-type
		// view.
		accountTypes = new ArrayList<Object>();
		accountTypes.add("对私账户");
		accountTypes.add("对公账户");
		
		customer=	(Customer) getIntent().getSerializableExtra("customer");
		bankcard=	(BindBankCard) getIntent().getSerializableExtra("bankcard");
		
		etCustomerName = (EditText) findViewById(R.id.et_customerName);
		etIDs = (EditText) findViewById(R.id.et_ids);
		ivHolderCardPhoto = (TextView) findViewById(R.id.holderid);
		
		ivIDsFontPhoto = (TextView) findViewById(R.id.idsfont);
		ivIDsBackPhoto = (TextView) findViewById(R.id.idsback);
		
		ivHolderCardPhoto.setOnClickListener(this);
		ivIDsFontPhoto.setOnClickListener(this);
		ivIDsBackPhoto.setOnClickListener(this);
		
		tvHoldCardProgress = (TextView) findViewById(R.id.holderid_progress);
		tvIDsFontProgress = (TextView) findViewById(R.id.idsfont_progress);
		tvIDsBackProgress = (TextView) findViewById(R.id.idsback_progress);
		
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
		
		
		//银行信息
		etCardNumber = (EditText) findViewById(R.id.et_cardNumber);
		
		etHolderName = (EditText) findViewById(R.id.et_holderName);
		etSearchName = (EditText) findViewById(R.id.et_searchName);
		etHolderPhone = (EditText) findViewById(R.id.holderPhone);
		
		etHolderIDs = (EditText) findViewById(R.id.et_holderIds);
		etBankFenName = (EditText) findViewById(R.id.et_fenhangname);
		etBankZhiName = (EditText) findViewById(R.id.et_zhihangname);
		tvAccountType = (TextView) findViewById(com.teltalio.fastpayment.R.id.accountType);
		tvAccountType.setOnClickListener(this);
		
		tvBankName = (TextView) findViewById(com.teltalio.fastpayment.R.id.bankName);
		tvBankAllName = (TextView) findViewById(R.id.bankAllName);
		tvBankUnionNumber = (TextView) findViewById(R.id.bankUnionNumber);
		
		tvBankName.setOnClickListener(this);
		tvBankUnionNumber.setOnClickListener(this);
		
		// The full-name view stays disabled until a bank search returns results, because its
		// drop-down lists those results.
		tvBankAllName.setEnabled(false);
		tvBankAllName.setOnClickListener(this);
		
		tvBankProvice = (TextView) findViewById(com.teltalio.p2p.R.id.province);
		tvBankCity = (TextView) findViewById(com.teltalio.p2p.R.id.city);
		
		tvBankProvice.setOnClickListener(this);
		tvBankCity.setOnClickListener(this);
		
		tvBankFontProgress = (TextView) findViewById(R.id.bankfont_progress);
		tvBankBackProgress = (TextView) findViewById(R.id.bankback_progress);
		
		

		findViewById(R.id.searchName).setOnClickListener(this);
		
		ivBankFontPhoto = (TextView) findViewById(R.id.bankfont);
		ivBankBackPhoto = (TextView) findViewById(R.id.bankback);

		ivBankFontPhoto.setOnClickListener(this);
		ivBankBackPhoto.setOnClickListener(this);

		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
		
		//省市信息
		pcs = LoadAssetUtil.loadPC(this);
		if(pcs!=null&&pcs.size()>0)
			putProvince((Province)pcs.get(0));
		else
			putProvince(null);

		//获取控件的宽和高
		int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ivIDsFontPhoto.measure(w, h);
		int height =ivIDsFontPhoto.getMeasuredHeight();
		int width =ivIDsFontPhoto.getMeasuredWidth();

		//设置图片的宽和高
		ivHolderCardPhoto.getLayoutParams().width=width;
		ivHolderCardPhoto.getLayoutParams().height=height;
		ivIDsFontPhoto.getLayoutParams().width=width;
		ivIDsFontPhoto.getLayoutParams().height=height;
		ivIDsBackPhoto.getLayoutParams().width=width;
		ivIDsBackPhoto.getLayoutParams().height=height;
		ivBankBackPhoto.getLayoutParams().width=width;
		ivBankBackPhoto.getLayoutParams().height=height;
		ivBankFontPhoto.getLayoutParams().width=width;
		ivBankFontPhoto.getLayoutParams().height=height;
		// Runs last so that the default province chosen above can be overridden by the bank card's
		// saved province.
		putInfo();
	}
	
	private void putInfo(){
		if(customer!=null){
			etCustomerName.setText(customer.getCustomerName());
			etIDs.setText(customer.getIDs());
			
			// Keys are the remote photo URLs, so the listener can find the view from the request
			// URL. If two photos share a URL, the later put wins and only that view gets the
			// image.
			images.put(customer.getHolderCardPhoto(), ivHolderCardPhoto);
			images.put(customer.getIDsFontPhoto(), ivIDsFontPhoto);
			images.put(customer.getIDsBackPhoto(), ivIDsBackPhoto);
			
			ImageManager.getInstace(this).display(listener, customer.getHolderCardPhoto(), ivHolderCardPhoto.getWidth(), ivHolderCardPhoto.getHeight());
			ImageManager.getInstace(this).display(listener, customer.getIDsFontPhoto(), ivIDsFontPhoto.getWidth(), ivIDsFontPhoto.getHeight());
			ImageManager.getInstace(this).display(listener, customer.getIDsBackPhoto(), ivIDsBackPhoto.getWidth(), ivIDsBackPhoto.getHeight());
		}
		if(bankcard!=null){
			etCardNumber.setText(bankcard.getCardNumber());
			tvBankName.setText(bankcard.getBankName());
			tvBankUnionNumber.setText(bankcard.getUnionNumber());
			etHolderPhone.setText(bankcard.getBankMobilePhone());
			tvBankProvice.setText(bankcard.getBankProvince());
			// Sets the province view's tag to the saved province so the city picker lists its
			// cities. The loop does not stop at a match, so the last match wins. With no match,
			// the tag stays on the first province set in initView.
			for (int i = 0; pcs != null && i < pcs.size(); i++) {
				if (((Province) pcs.get(i)).getName().equals(bankcard.getBankProvince()))
					tvBankProvice.setTag(pcs.get(i));
			}
			tvBankCity.setText(bankcard.getBankCity());
			etHolderName.setText(bankcard.getHolderName());
			tvBankAllName.setText(bankcard.getBankAllName());
			etBankFenName.setText(bankcard.getFenHangName());
			etBankZhiName.setText(bankcard.getZhiHangName());
			etHolderIDs.setText(bankcard.getHolderIDs());
			
			String AccountType = "";
			// Only the code "2" shows the private-account label; any other value shows the public
			// one. onConfirm applies the reverse mapping.
			if(bankcard.getAccountType().equals("2")){
				AccountType = "对私账户";
			}else {
				AccountType = "对公账户";
			}
			tvAccountType.setText(AccountType);
			
			images.put(bankcard.getBankFontPhoto(), ivBankFontPhoto);
			images.put(bankcard.getBankBackPhoto(), ivBankBackPhoto);
			ImageManager.getInstace(this).display(listener, bankcard.getBankFontPhoto(), ivBankFontPhoto.getWidth(), ivBankFontPhoto.getHeight());
			ImageManager.getInstace(this).display(listener, bankcard.getBankBackPhoto(), ivBankBackPhoto.getWidth(), ivBankBackPhoto.getHeight());
		}
	}
	
	/**
	 * Which photo slot the next camera result fills: 0 holding-ID, 1 ID front, 2 ID back, 3 card
	 * front, 4 card back. It is set just before the camera opens and read in setImage.
	 */
	private int ImageFlag = 0;
	private List<Object> accountTypes = null;
	private Map<String, TextView> images = new HashMap<String, TextView>();
	
	private ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
		
		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			Bitmap bm = response.getBitmap();
			String url = response.getRequestUrl();
			if(bm!=null&&images.containsKey(url)){
				TextView tv = images.get(url);
				Drawable icon=new BitmapDrawable(bm);
				icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
				tv.setBackgroundDrawable(icon);
				tv.setCompoundDrawables(null, null, null, null);
				tv.setText("");
			}
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			
		}
	};
	
	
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

		} else if (id == R.id.searchName) {
			doSearch();

		} else if (id == R.id.bankfont) {
			ImageFlag = 3;
			CameraUtil.startCamera(this);

		} else if (id == R.id.bankback) {
			ImageFlag = 4;
			CameraUtil.startCamera(this);

		} else if (id == com.teltalio.fastpayment.R.id.bankName) {
			startActivityForResult(new Intent(this, BankActivity.class), 1);

		} else if (id == com.teltalio.p2p.R.id.province) {
			showDropDownPopupWindow(tvBankProvice,pcs);

		} else if (id == com.teltalio.p2p.R.id.city) {
			// The city list comes from the Province stored in the province view's tag. Without
			// one, tapping the city does nothing.
			Province p  = (Province) tvBankProvice.getTag();
			if(p!=null){
				showDropDownPopupWindow(tvBankCity,p.getCities());
			} 
			
		}else if (id == R.id.bankAllName) {
			showDropDownPopupWindow(tvBankAllName,banks);

		} else if (id == com.teltalio.fastpayment.R.id.accountType) {
			showDropDownPopupWindow(tvAccountType,accountTypes);

		} 
	}
	
	/**
	 * Checks fields top to bottom and stops at the first failure, showing an inline error or a
	 * message. Valid values are written into customer and bankcard as it goes, so a later failure
	 * leaves the earlier fields already changed. For example, a valid name and ID followed by an
	 * empty card number updates customer but does not submit.
	 */
	private void onConfirm(){
		//商户信息
		String customerName = etCustomerName.getText().toString();
		if(StringUtil.isEmpty(customerName)){
			showEditTextErrorMsg(etCustomerName, "商户名称不能为空");
			return;
		}
		
		String ids = etIDs.getText().toString();
		if(StringUtil.isEmpty(ids)){
			showEditTextErrorMsg(etIDs, "请输入身份证号");
			return;
		}

		// Only the length is checked here: an 18-character value passes, and a 15-character one is
		// rejected. The cardholder ID further down goes through StringUtil.isIDs instead.
		if (ids.length() != 18) {
			showEditTextErrorMsg(etIDs, "您输入的身份证号格式不正确");
			return;
		}

		customer.setCustomerName(customerName);
		customer.setIDs(ids);
		
		
		String bankCardNumber = etCardNumber.getText().toString();
		if(StringUtil.isEmpty(bankCardNumber)){
			showEditTextErrorMsg(etCardNumber, "请输入银行卡号");
			return;
		}
		bankcard.setCardNumber(bankCardNumber);
		
		String bankName = tvBankName.getText().toString();
		if(StringUtil.isEmpty(bankName)){
			showToast("请输入选择银行名称");
			return;
		}
		bankcard.setBankName(bankName);
		
		
		// The union number and full name are filled only by a bank search, so their errors point
		// the user at the search field.
		String unionNumber = tvBankUnionNumber.getText().toString();
		if(StringUtil.isEmpty(unionNumber)){
			showEditTextErrorMsg(etSearchName, "请输入关键字查询银行名称");
			return;
		}
		bankcard.setUnionNumber(unionNumber);
		
		String bankAllName = tvBankAllName.getText().toString();
		if(StringUtil.isEmpty(bankAllName)){
			showEditTextErrorMsg(etSearchName, "请输入关键字查询开户银行全称");
			return;
		}
		bankcard.setBankAllName(bankAllName);
		
		String holdName = etHolderName.getText().toString();
		if(StringUtil.isEmpty(holdName)){
			showEditTextErrorMsg(etHolderName, "请输入持卡人名称");
			return;
		}
		bankcard.setHolderName(holdName);
		
		
		String holderIDs = etHolderIDs.getText().toString();
		if(!StringUtil.isIDs(holderIDs)){
			showEditTextErrorMsg(etHolderIDs, "请输入正确的持卡人身份证号");
			return;
		}
		bankcard.setHolderIDs(holderIDs);
		
		// Any text other than the private label becomes "1", including an empty view.
		String accountType = tvAccountType.getText().toString();
		if(accountType.equals("对私账户")){
			accountType = "2";
		} else {
			accountType = "1";
		}
		bankcard.setAccountType(accountType);
		
		
		// Branch and sub-branch names are optional and are stored even when empty.
		String fenHangName = etBankFenName.getText().toString();
		bankcard.setFenHangName(fenHangName);
		
		String zhiHangName = etBankZhiName.getText().toString();
		bankcard.setZhiHangName(zhiHangName);
		
		String province = tvBankProvice.getText().toString();
		if(StringUtil.isEmpty(province)){
			showMsg("请选择开户省!");
			return;
		}
		bankcard.setBankProvince(province);
		
		String city = tvBankCity.getText().toString();
		if(StringUtil.isEmpty(city)){
			showMsg("请选择开户市!");
			return;
		}
		bankcard.setBankCity(city);
		
		String holdPhone = etHolderPhone.getText().toString();
		if(StringUtil.isEmpty(holdPhone)){
			showEditTextErrorMsg(etHolderPhone, "请输入开卡绑定手机号");
			return;
		}
		
		// Only length is checked: exactly 11 characters are required.
		if (holdPhone.length() != 11) {
			showEditTextErrorMsg(etHolderPhone, "您输入的开卡绑定手机号格式不正确");
			return;
		}
		bankcard.setBankMobilePhone(holdPhone);
		
		doRegist();
	}
	
	//照相机提供商
	CameraUtil mCameraUtil = new CameraUtil();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is treated as the camera result and reads the small bitmap from the
		// "data" extra. Request code 1 is the BankActivity result, whose Bank goes into the
		// bank-name view.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				if(data!=null){
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					// 显示图片
					setImage(bitmap);
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if(data!=null){
					Bank b = (Bank) data.getSerializableExtra("result");
					tvBankName.setText(b.getName());
				}
			}
		}
	}
	
	/**
	 * Maps ImageFlag to the target view, an upload type ("Customer" or "BankCard") and a tag
	 * string. The upload handlers match on that same tag. The full bitmap is uploaded and a
	 * thumbnail is shown, and any flag outside 0 to 4 does nothing.
	 */
	private void setImage(Bitmap bm) {
		String tag;
		String type;
		TextView iv;
		switch (ImageFlag) {
		case 0:
			iv=ivHolderCardPhoto;
			type = "Customer";
			tag= "ivHolderCardPhoto";
			break;
		case 1:
			iv=ivIDsFontPhoto;
			type = "Customer";
			tag= "ivIDsFontPhoto";
			break;
		case 2:
			iv=ivIDsBackPhoto;
			type = "Customer";
			tag= "ivIDsBackPhoto";
			break;
		case 3:
			iv=ivBankFontPhoto;
			type = "BankCard";
			tag= "ivBankFontPhoto";
			break;
		case 4:
			iv=ivBankBackPhoto;
			type = "BankCard";
			tag= "ivBankBackPhoto";
			break;
		default:
			return;
		}
		uploadPhoto(tag,type, bm);
		Bitmap bitmap = ImageHelper.getThumbBitmap(bm, 80);
		iv.setText("");
		iv.setCompoundDrawables(null, null, null, null);
		iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
	}
	
	
	/**
	 * The bitmap is encoded as PNG in memory and sent as bytes. PNG is lossless, so the quality
	 * value 100 has no effect. Any exception while encoding or starting the upload is reported
	 * through putUploadError, with an empty text when it has no message.
	 */
	private void uploadPhoto(String tag,String type,Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] datas = baos.toByteArray();
			getApi().uploadPhoto(this, type, datas,tag,mUploadListener);
			
		} catch (Exception e) {
			putUploadError(tag, e.getMessage() == null ? "" : e.getMessage());
		}
		finally{
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Every callback carries the tag given in uploadPhoto. onStart passes the file size, while
	 * onTransferred passes -1 so that the size stored by onStart is kept.
	 */
	private PayFileUpLoadListener mUploadListener = new PayFileUpLoadListener() {
		
		@Override
		public void onTransferred(String tag,long transferred) {
			putUploadProgress(tag,-1,transferred);
		}
		
		@Override
		public void onStart(String tag,long fileSize) {
			putUploadProgress(tag,fileSize,0);
		}
		
		@Override
		public void onError(String tag,String errorMessage) {
			putUploadError(tag,errorMessage);
		}
		
		@Override
		public void onCompelete(String tag,Response result) {
			putUploadCompelete(tag,result);
		}
	};
	
	/**
	 * Finds the progress view by tag and ignores unknown tags. A size above -1 is saved in the
	 * view's tag, and the percentage is computed in long arithmetic from that saved size. For
	 * example, a size of 2000 and 500 bytes transferred give 500*100/2000 = 25, shown as 25%.
	 */
	private void putUploadProgress(String tag,long fileSize,long length){
		TextView tv;
		if(tag.equals("ivHolderCardPhoto")){
			tv = tvHoldCardProgress;
		}
		else if(tag.equals("ivIDsFontPhoto")){
			tv = tvIDsFontProgress;
		}
		else if(tag.equals("ivIDsBackPhoto")){
			tv = tvIDsBackProgress;
		}
		else if(tag.equals("ivBankFontPhoto")){
			tv = tvBankFontProgress;
		}
		else if(tag.equals("ivBankBackPhoto")){
			tv = tvBankBackProgress;
		} else {
			return;
		}
		
		tv.setVisibility(View.VISIBLE);
		if(fileSize>-1){
			tv.setTag(Long.valueOf(fileSize));
		}
		int rate = (int)((length*100)/((Long)tv.getTag()).longValue());
		tv.setText("已完成 "+rate+"%");
	}
	
	/**
	 * Hides the slot's progress view and shows which photo failed along with the error text.
	 */
	private void putUploadError(String tag,String msg){
		TextView tv;
		String errorMsg = "";
		if(tag.equals("ivHolderCardPhoto")){
			tv = tvHoldCardProgress;
			errorMsg = "手持身份证照片";
		}
		else if(tag.equals("ivIDsFontPhoto")){
			tv = tvIDsFontProgress;
			errorMsg = "身份证正面照片";
		}
		else if(tag.equals("ivIDsBackPhoto")){
			tv = tvIDsBackProgress;
			errorMsg = "身份证反面照片";
		}
		else if(tag.equals("ivBankFontPhoto")){
			tv = tvBankFontProgress;
			errorMsg = "银行卡正面照片";
		}
		else if(tag.equals("ivBankBackPhoto")){
			tv = tvBankBackProgress;
			errorMsg = "银行卡反面照片";
		} else {
			return;
		}
		
		tv.setVisibility(View.GONE);
		showMsg(errorMsg+"上传失败！"+msg);
	}

	/**
	 * On failure (flag 0), the stored photo name becomes empty. On success, it is the "name" field
	 * of the returned JSON object. Either way the value is written into customer or bankcard and
	 * sent by doRegist.
	 */
	private void putUploadCompelete(String tag,Response result) {
		String name;
		if(result.flag == 0){
			name = "";
		}else {
			name = ((JSONObject)result.data).optString("name");
		}
	
		TextView tv;
		String errorMsg = "";
		if(tag.equals("ivHolderCardPhoto")){
			tv = tvHoldCardProgress;
			errorMsg = "手持身份证照片";
			customer.setHolderCardPhoto(name);
		}
		else if(tag.equals("ivIDsFontPhoto")){
			tv = tvIDsFontProgress;
			customer.setIDsFontPhoto(name);
			errorMsg = "身份证正面照片";
		}
		else if(tag.equals("ivIDsBackPhoto")){
			tv = tvIDsBackProgress;
			customer.setIDsBackPhoto(name);
			errorMsg = "身份证反面照片";
		}
		else if(tag.equals("ivBankFontPhoto")){
			tv = tvBankFontProgress;
			errorMsg = "银行卡正面照片";
			bankcard.setBankFontPhoto(name);
		}
		else if(tag.equals("ivBankBackPhoto")){
			tv = tvBankBackProgress;
			bankcard.setBankBackPhoto(name);
			errorMsg = "银行卡反面照片";
		} else {
			return;
		}
		
		tv.setVisibility(View.GONE);
		showMsg(errorMsg+(result.flag == 0?"上传失败！":"上传成功！"));
		
	}
	
	/**
	 * Shows the message on the field itself and moves focus there so the user lands on the invalid
	 * input.
	 */
	private void showEditTextErrorMsg(EditText et,String msg){
		et.setError(msg);
		et.requestFocus();
		
	}
	private List<Object> pcs;
	/**
	 * Sets the province's name and tag and selects its first city, or clears and disables the city
	 * picker when the province has no city list. A null province clears and disables the province
	 * picker as well.
	 */
	private void putProvince(Province p){
		if(p!=null){
			tvBankProvice.setText(p.getName());
			tvBankProvice.setTag(p);
			List<Object> cs = p.getCities();
			putCity(cs!=null?(City)cs.get(0):null);
		}else {
			tvBankProvice.setText("");
			tvBankProvice.setEnabled(false);
			putCity(null);
		}
	}
	
	/**
	 * Selecting a city enables its picker and stores the City in the tag. Null clears and disables
	 * it.
	 */
	private void putCity(City c){
		if(c==null){
			tvBankCity.setText("");
			tvBankCity.setEnabled(false);
		}else {
			tvBankCity.setText(c.getName());
			tvBankCity.setEnabled(true);
			tvBankCity.setTag(c);
		}
	}
	
	
	/**
	 * Created once and reused on each confirm. Because doInBack reads customer and bankcard when
	 * it runs, each run sends the latest validated values.
	 */
	private CustomerAsyncTask mRegistTask = null;
	private void doRegist(){
		if(mRegistTask==null){
			mRegistTask = new CustomerAsyncTask(this) {
				Response res = null;

				
				@Override
				public void onPrepare() {
					setMessage("正在提交信息,请稍等...");
					super.onPrepare();
				}
				
				// 已是网络地址的照片不再提交
				private String getPhotoName(String name){
					// Photos loaded from the server keep their URL as the name, while new uploads
					// store the returned name, so only the names of new uploads are sent.
					if(!StringUtil.isEmpty(name)&&name.contains("http")){
						return "";
					}else {
						return name;
					}
				}
				
				@Override
				public void doInBack() {
					try {
						res = EditCustomerInfoActivity.this.getApi().updateCustomerInfo(EditCustomerInfoActivity.this, BaseApplication.getLoginUser().getCustomerID(), customer.getCustomerID(), customer.getCustomerName(), customer.getMobilePhone(), customer.getIDs(), getPhotoName(customer.getHolderCardPhoto()), getPhotoName(customer.getIDsFontPhoto()), getPhotoName(customer.getIDsBackPhoto()), 
								bankcard.getCardNumber(),bankcard.getHolderName(), bankcard.getHolderIDs(), bankcard.getAccountType(), bankcard.getBankMobilePhone(), bankcard.getBankProvince(), bankcard.getBankCity(), bankcard.getBankName(), bankcard.getBankAllName(), bankcard.getFenHangName(), bankcard.getZhiHangName(),bankcard.getUnionNumber(), getPhotoName(bankcard.getBankFontPhoto()), getPhotoName(bankcard.getBankBackPhoto()));
					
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
					// Flag 0 shows the error and keeps the screen open. Anything else shows
					// success and closes the activity.
					if(res.flag == 0){
						EditCustomerInfoActivity.this.showMsg(res.errorMsg);
					}else {
						EditCustomerInfoActivity.this.showMsg("商户信息修改成功");
						EditCustomerInfoActivity.this.finish();
					}
					
				}
			};
		}
		mRegistTask.excute();
	}
	
	/**
	 * The keyword is kept in a field because the reused task's doInBack reads it at run time. An
	 * empty keyword shows a prompt and starts no request.
	 */
	private CustomerAsyncTask mSearchTask = null;
	private String searchBankName;
	private void doSearch(){
		searchBankName = etSearchName.getText().toString();
		if(StringUtil.isEmpty(searchBankName)){
			showMsg("请输入查询的关键之.如支行名称");
			return;
		}
		
		if(mSearchTask==null){
			mSearchTask = new CustomerAsyncTask(this) {
				Response res = null;
				@Override
				public void onPrepare() {
					setMessage("正在查询");
					super.onPrepare();
				}
				@Override
				public void doInBack() {
					try {
						res = EditCustomerInfoActivity.this.getApi().queryBankName(EditCustomerInfoActivity.this, searchBankName);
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
					if(res.flag == 0){
						EditCustomerInfoActivity.this.showMsg(res.errorMsg);
					}else {
						// The result array is parsed into BankName items, which become the
						// full-name drop-down's data.
						banks = BankName.getList((JSONArray)res.data);
						putSearchResult();
					}
					
				}
			};
		}
		mSearchTask.excute();
	}
	
	DropDownPopupWindow mPopupWindow = null;
	private List<Object> banks;//查询结果银行列表
	private Adapter adapter = null;
	
	/**
	 * The first result is filled in right away and the popup lists all results so the user can
	 * pick another. No results clear the full name and union number and disable the full-name
	 * picker.
	 */
	private void putSearchResult(){
		if(banks!=null&&banks.size()>0){
			showDropDownPopupWindow(tvBankAllName,banks);
			BankName b = (BankName) banks.get(0);
			putBankNameAndUnionNumber(b);
		}else {
			putBankNameAndUnionNumber(null);
		}
	}
	
	/**
	 * Enabling the full-name view lets the user reopen the result list. The union number is
	 * disabled and is always set from the chosen bank.
	 */
	private void putBankNameAndUnionNumber(BankName b){
		if(b!=null){
			tvBankAllName.setEnabled(true);
			tvBankUnionNumber.setEnabled(false);
			tvBankAllName.setText(b.getBankName());
			tvBankAllName.setTag(b);
			tvBankUnionNumber.setText(b.getUnionNumber());
		}else {
			tvBankAllName.setText("");
			tvBankAllName.setEnabled(false);
			tvBankUnionNumber.setText("");
		}
	}
	
	/**
	 * One popup and one adapter serve every picker. The popup is built with the first anchor it is
	 * given, and each call swaps in the new list and shows it under the current anchor. Dismissing
	 * first makes an open popup move to the new anchor.
	 */
	private void showDropDownPopupWindow(View mAnchorView,List<Object> datas) {
		
		if(mPopupWindow==null){
			mPopupWindow = new DropDownPopupWindow(this, mAnchorView);
		}
		if(adapter==null){
			adapter  = new Adapter(this);
			adapter.setDatas(datas);
			mPopupWindow.setAdapter(adapter);
		}else {
			adapter.setDatas(datas);
			adapter.notifyDataSetChanged();
		}
		if(mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}
		mPopupWindow.showAsDropDown(mAnchorView);
		
	}
	
	/**
	 * A row's tag holds its list item, and the item's runtime type tells which field it belongs
	 * to: BankName, Province, City, or a String account type. Choosing a province also resets the
	 * city to that province's first city.
	 */
	private View.OnClickListener mPopupWindowListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Object object = arg0.getTag();
			mPopupWindow.dismiss();
			if(object!=null){
				if(object instanceof BankName){
					//银行
					putBankNameAndUnionNumber((BankName)object);
				}else if(object instanceof Province){
					//开户银行省
					putProvince((Province)object);
				}else if(object instanceof City){
					//开户银行市
					putCity((City)object);
				}else if(object instanceof String){
					//对公对私
					tvAccountType.setText(object.toString());
				}
			}
		}
	};
	
	/**
	 * Rows are plain TextViews built in code and reused through convertView. Each row shows the
	 * item's toString, stores the item itself in its tag, and sends clicks to
	 * mPopupWindowListener.
	 */
	private class Adapter extends BaseAdapter {
		private List<Object> datas;
        private LayoutInflater inflater;
        private Context context;

        public Adapter(Context context) {
             inflater=LayoutInflater.from(context);
             this.context = context;
        }
     
        public void setDatas(List<Object> datas){
        	this.datas = datas;
        }
        
        @Override
        public int getCount() {
        	// A null list shows no rows rather than failing.
        	return datas==null?0:datas.size();
        }
     
        @Override
        public Object getItem(int position) {
             return datas.get(position);
        }
     
        @Override
        public long getItemId(int position) {
             return position;
        }
     
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
             if (convertView == null) {
				convertView = new TextView(context);
					TextView tv= (TextView)convertView;
					tv.setTextColor(Color.BLACK);
					tv.setPadding(10, 10, 10, 10);
					tv.setSingleLine();
				   tv.setTextSize(20);
				   tv.setBackgroundColor(Color.TRANSPARENT);
					tv.setOnClickListener(mPopupWindowListener);
			}
            Object o = getItem(position);
			((TextView) convertView).setText(o.toString());
			((TextView) convertView).setTag(o);
             return convertView;
        }
   }

}
