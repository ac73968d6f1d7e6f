/*
 * Builds the screen for a collateral-backed loan application. The user picks a repayment scheme
 * and a collateral type from one shared dropdown popup, fills in the collateral details, takes up
 * to three photos with the camera, and submits. Each photo is downscaled, compressed and uploaded
 * on its own, and the file name the server returns is added to photoName; the chosen scheme entity
 * is kept as wayText's tag. applyLoan reads both when it builds the apply request. Network work
 * runs in three P2PAsyncTask objects that are created on first use and then reused: doInBack calls
 * the server, onPosExcute updates the UI, and any PayException becomes a failed Response.
 */
package com.teltalio.p2p.loan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.PaybackSchemeEntity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LogUtil;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抵押借款
 */
public class LoanFragmentAppleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Submits the application: a click starts applyLoan and then hides the keyboard.
	 */
	private Button saveButton;
	
	private Button btPledgeObject;
	private Button btLoanScheme;
	private TextView textpPledgeObject;
	private TextView textpPledgeObjectImg;
	private TextView textLoanScheme;
	private TextView textLoanSchemeImg;
	private TextView textPaybackStyle;
	private TextView textPaybackTimes;
	private TextView textAnnualRate;
	
	/**
	 * Reloads the repayment schemes from the network even when a cached list exists.
	 */
	private ImageButton imgRefresh;
	
	

	/**
	 * 标题
	 */
	private EditText titleText;
	/**
	 * 抵押物型号
	 */
	private EditText editModel;
	/**
	 * 抵押物品牌或端数
	 */
	private EditText editBrand;
	/**
	 * 抵押品里程
	 */
	private EditText editMileage;
	/**
	 * 购买日期：年
	 */
	private EditText editPurchaseDateYear;
	/**
	 * 购买日期：月
	 */
	private EditText editPurchaseDateDay;
	/**
	 * 购买款数
	 */
	private EditText editPurchasePrice;
	/**
	 * 此物品特别说明？？
	 */
	private EditText editItemDescript;
	/**
	 * 借款金额
	 */
	private EditText editMoney;

	private EditText editDesciptWhy;
	/**
	 * 交易密码
	 */
	private EditText editPassword;

	/**
	 * Filled in onCreateView; the async tasks also read strings through it.
	 */
	private Resources resources;

	/**
	 * 借款金额
	 */
	private EditText moneyText;
	/**
	 * 借款说明
	 */
	private EditText describeText;

	/**
	 * Preview of the photo being uploaded; set in onActivityResult and shown in its slot only
	 * after the upload succeeds.
	 */
	private Bitmap photoBitmap;
	/**
	 * Server-side file names of the uploaded photos, in upload order; applyLoan joins them with
	 * commas.
	 */
	private List<String> photoName;
	private Adapter adapter;
	private Button loanFragmentAppleFragmentArticleSelectButton;
	private TextView loanFragmentAppleFragmentArticleArrowhead;
	private EditText loanFragmentAppleFragmentAppleDescribeText;

	private EditText loanFragmentAppleFragmentPasswordText;
	private EditText loanFragmentAppleFragmentArticleNameText;

	/**
	 * 更改照片的按钮
	 */
	private ImageView updataPhotoButton1;
	private ImageView updataPhotoButton2;
	private ImageView updataPhotoButton3;

	/**
	 * A successful application navigates through this fragment, but only when it implements
	 * LoanFragmentInterface.
	 */
	public Fragment parentFragment = null;

	private byte[] photo1 = null;
	/**
	 * Slot that the pending upload belongs to; nextPhotoButton is the slot to reveal when it
	 * succeeds, or null.
	 */
	private ImageView SelectphotoButton;
	private String PhotoNames = null;
	private ImageView nextPhotoButton;

	/**
	 * Created on first show and reused by both dropdown buttons; its dismiss listener points both
	 * arrows up again.
	 */
	private PopupWindow downPopWindow = null;
	/**
	 * 申请借款的线程
	 */
	private P2PAsyncTask mapplyLoanTask = null;
	/**
	 * Each task keeps its own res field, and that field is overwritten on every re-execution.
	 */
	private P2PAsyncTask mupdataPhotoTask = null;
	private P2PAsyncTask loadSchemesTask = null;

	private Button waySelectButton;
	private TextView wayArrowhead;
	private TextView wayText;
	private TextView loanFragmentAppleFragmentArticleText;

	/**
	 * Items behind the dropdown adapter: either the two collateral-type strings or
	 * PaybackSchemeEntity objects, depending on which button opened the popup.
	 */
	private List<Object> downPopWindowContent;

	/**
	 * Default value; getPurchaseData replaces it on every submit.
	 */
	private String dataPurchaseStr = "2014-5";
	private PaybackSchemeEntity selectedPaybackScheme;
	
	private TextView textBrand;
	private TextView textModel;
	private TextView textMileage;
	
	private TextView textMileageUnit;

	/**
	 * Views must be looked up before setTag and setClick use them. A false tag means "popup
	 * closed" on the select buttons and "not awaiting a capture" on the photo slots.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		resources = getResources();

		View view = inflater.inflate(
				R.layout.loan_fragment_apple_fragment_94, null);

		photoName = new ArrayList<String>();

		getView(view);
		setTag();
		//添加点击事件
		setClick();
		return view;
	}

	/**
	 * Binds the main form views, then hands off to findViewById for the collateral fields, their
	 * labels and the refresh button.
	 */
	private void getView(View view) {
		moneyText = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentMoneyText);
		describeText = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentDescribeText);
		wayText = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentWayText);
		wayArrowhead = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentWayArrowhead);
		waySelectButton = (Button) view
				.findViewById(R.id.loanFragmentAppleFragmentWaySelectButton);
		textAnnualRate = (TextView) view.findViewById(R.id.annualRateText);
		
		loanFragmentAppleFragmentArticleText = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentArticleText);
		loanFragmentAppleFragmentArticleArrowhead = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentArticleArrowhead);
		loanFragmentAppleFragmentArticleSelectButton = (Button) view
				.findViewById(R.id.loanFragmentAppleFragmentArticleSelectButton);
		loanFragmentAppleFragmentArticleNameText = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentMatterNameText);
		loanFragmentAppleFragmentAppleDescribeText = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentAppleDescribeText);
		loanFragmentAppleFragmentPasswordText = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentPasswordText);
		
		updataPhotoButton1 = (ImageView) view
				.findViewById(R.id.loanFragmentAppleFragmentPhoto1);
		updataPhotoButton2 = (ImageView) view
				.findViewById(R.id.loanFragmentAppleFragmentPhoto2);
		updataPhotoButton3 = (ImageView) view
				.findViewById(R.id.loanFragmentAppleFragmentPhoto3);
		saveButton = (Button) view
				.findViewById(R.id.accountAutomaticPidSaveButton);
		
		textPaybackStyle = (TextView) view.findViewById(R.id.loanFragmentAppleFragmentFSText);
		textPaybackTimes = (TextView) view.findViewById(R.id.loanFragAppleFragPaybackTimesText);
		
		editModel = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentCarXinhaoText);
		editMileage = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentCarLichengText);
		editPurchasePrice = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentBuyMoneyText);
		
		findViewById(view);
	}

	private void findViewById(View view) {

		editModel = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentCarXinhaoText);
		editBrand = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentArticleNameText);
		editMileage = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentCarLichengText);
		editPurchaseDateYear = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentBuyTimeText);
		editPurchaseDateDay = (EditText) view
				.findViewById(R.id.loanFragmentAppleFragmentBuyTimeText2);
		textBrand = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentArticleNameLeft);
		textModel = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentCarXinhao);
		textMileage = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentLicheng);
		textMileageUnit = (TextView) view
				.findViewById(R.id.loanFragmentAppleFragmentLichengUnit);
		imgRefresh = (ImageButton) view.findViewById(R.id.loanSchemeRefresh);
		
	}

	/**
	 * Returns the year field and the second date field joined by a dash. Empty fields, a year
	 * later than the current year (GMT+8 clock), or a second value above 12 throw PayException;
	 * applyLoan shows that message as a failed response. For example, "7" passes the 12 check and
	 * "13" is rejected.
	 */
	private String getPurchaseData() throws PayException {
		String year = editPurchaseDateYear.getText().toString();
		String day = editPurchaseDateDay.getText().toString();
		if (StringUtil.isEmpty(day) || StringUtil.isEmpty(year)) {
			throw new PayException("购买日期不能为空");
		} else {
			Time time = new Time("GMT+8");
			time.setToNow();
			int yearNow = time.year;
			int month = time.month;

			if (Integer.valueOf(year) > yearNow) {
				throw new PayException("购买日期: " + year + "年？");
			}
			if (Integer.valueOf(day) > 12) {
				throw new PayException("购买日期: " + day + "月？");
			}

		}
		return new StringBuilder().append(year).append("-").append(day)
				.toString();
	}

	private void setClick() {
		waySelectButton.setOnClickListener(this);
		loanFragmentAppleFragmentArticleSelectButton.setOnClickListener(this);
		updataPhotoButton1.setOnClickListener(this);
		updataPhotoButton2.setOnClickListener(this);
		updataPhotoButton3.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		imgRefresh.setOnClickListener(this);
	}

	/**
	 * changeArrowhead, onActivityResult and onItemClick cast these tags to Boolean, so the tags
	 * must be set before any click is handled.
	 */
	private void setTag() {
		waySelectButton.setTag(false);
		loanFragmentAppleFragmentArticleSelectButton.setTag(false);
		updataPhotoButton1.setTag(false);
		updataPhotoButton2.setTag(false);
		updataPhotoButton3.setTag(false);
	}

	@Override
	public void onClick(View view) {
	
		switch (view.getId()) {
		case R.id.loanFragmentAppleFragmentWaySelectButton:

			// Clearing first keeps the collateral options from showing under the scheme button;
			// showDownPopwindow then fills the list from the cache or the network.
			if (downPopWindowContent == null) {
				downPopWindowContent = new ArrayList<Object>();
			}
			downPopWindowContent.clear();
			changeArrowhead(view, wayArrowhead);
			break;
		case R.id.loanFragmentAppleFragmentArticleSelectButton:

			// A new two-item list is built on every click, so the scheme list loaded earlier is
			// replaced.
			downPopWindowContent = new ArrayList<Object>();
			downPopWindowContent.add(resources.getString(R.string.guaranty_car));
			downPopWindowContent.add(resources
					.getString(R.string.guaranty_hour));
			changeArrowhead(view, loanFragmentAppleFragmentArticleArrowhead);
			break;
		case R.id.loanFragmentAppleFragmentPhoto1:
			selectPhoto(view);
			break;
		case R.id.loanFragmentAppleFragmentPhoto2:
			selectPhoto(view);
			break;
		case R.id.loanFragmentAppleFragmentPhoto3:
			selectPhoto(view);
			break;
		case R.id.accountAutomaticPidSaveButton:
			// The keyboard is hidden right away, while the request itself runs asynchronously.
			applyLoan();
			recoverKeyboard();
			break;
			
		case R.id.loanSchemeRefresh:
			loadSchemes();
			break;

		default:
			break;
		}

	}

	/**
	 * Checks the form and sends the apply request on a background task; the task is built on the
	 * first submit and re-executed after that. The checks run in order: the placeholder scheme
	 * text, then the scheme tag, then the purchase date. The first one that fails ends the run
	 * with its message. On success the message is shown and the parent fragment is sent to the
	 * loan notes screen.
	 */
	private void applyLoan() {
		if (mapplyLoanTask == null) {

			mapplyLoanTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication
								.getCurrentUser();
						// The placeholder text means no scheme was chosen. The payback-style
						// branches that follow do nothing; the scheme id comes from wayText's tag
						// further down.
						String wayTextStr = wayText.getText().toString();
						if (wayTextStr.equals("请选择")) {
							throw new PayException("请选择借款方案");
						} else if (wayTextStr
								.equals(resources
										.getString(R.string.payback_style_1))) {

						} else if (wayText
								.getText()
								.toString()
								.equals(resources
										.getString(R.string.payback_style_3))) {

						} else if (wayText
								.getText()
								.toString()
								.equals(resources
										.getString(R.string.payback_style_2))) {

						}

						// Collateral code is "1" when the article text equals the guaranty_hour
						// string, otherwise "2", which also covers the case where nothing was
						// chosen.
						String MatterType = "";
						if (loanFragmentAppleFragmentArticleText
								.getText()
								.toString()
								.equals(resources
										.getString(R.string.guaranty_hour))) {
							MatterType = "1";
						} else {
							MatterType = "2";
						}

						// Example: ["a.jpg","b.jpg"] becomes "a.jpg,b.jpg". With no uploads
						// PhotoNames keeps its previous value, which is null on the first submit.
						if (photoName.size() > 0) {
							PhotoNames = photoName.get(0);
							for (int i = 1; i < photoName.size(); i++) {
								PhotoNames = PhotoNames + ","
										+ photoName.get(i);
							}
						}
						
						// onItemClick stores the selected PaybackSchemeEntity here.
						Object tag = wayText.getTag();
						if(tag == null){
							throw new PayException("借款方案不能为空");
						}
						
						// The purchase date is checked only after a scheme is confirmed, so a
						// missing scheme is reported first.
						dataPurchaseStr = getPurchaseData();
							
						PaybackSchemeEntity scheme = (PaybackSchemeEntity)tag;
							
							loginEnity.getMemberId();
							res = P2PNetworkInterface
									.P2PApplyLoanV194(
											getActivity(),
											P2PApplication.baseUrl,
											loginEnity.getMemberId(),
											loanFragmentAppleFragmentPasswordText
													.getText().toString(),
											scheme.getSchemeId(),    //借款方案id
											moneyText.getText()
													.toString(),
											describeText.getText()
													.toString(), MatterType,
											loanFragmentAppleFragmentArticleNameText
													.getText().toString(),
											loanFragmentAppleFragmentAppleDescribeText
													.getText().toString(),
											PhotoNames,
													editPurchasePrice.getText().toString(),
													dataPurchaseStr,
													editModel.getText().toString(),
													editBrand.getText().toString(),
													editMileage.getText().toString());
						

					} catch (PayException e) {
						// Validation and network PayExceptions both become a flag-0 Response, so
						// onPosExcute has one path to handle.
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is toasted on success and on failure; showMsg skips null or
					// empty text.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						// 跳转
						if (parentFragment != null
								&& parentFragment instanceof LoanFragmentInterface) {
							LoanFragmentInterface mMainActivity = (LoanFragmentInterface) parentFragment;
							mMainActivity.goLoanNotesFragment();
						}
					}

				}
			};
			mapplyLoanTask.setMessage(resources.getString(R.string._myPurse_in_up));
		}
		mapplyLoanTask.excute();

	}

	/**
	 * Starts the camera with request code 10 and has it write the full image to camera.jpg in the
	 * root of external storage. Afterwards only the clicked slot's tag is true, and that is how
	 * onActivityResult finds the slot the capture belongs to.
	 */
	private void selectPhoto(View view) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, 10);
		updataPhotoButton1.setTag(false);
		updataPhotoButton2.setTag(false);
		updataPhotoButton3.setTag(false);
		view.setTag(true);
	}

	/**
	 * Acts only on request 10 with RESULT_OK. The slots are checked in order 1, 2, 3, and the
	 * first one tagged true wins. Each branch loads camera.jpg through getimage, which downscales
	 * it and limits its JPEG size, then keeps a compressed copy as the preview and uploads another
	 * compressed copy encoded as PNG. Only slot 2 reveals slot 3 when done. Any other result goes
	 * to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
			
			if ((Boolean) updataPhotoButton1.getTag()) {
				
				Bitmap bitmap = getimage(new File(Environment.getExternalStorageDirectory(), "camera.jpg").toString());
				
				SelectphotoButton = updataPhotoButton1;
				nextPhotoButton = null;
				photoBitmap = compressImage(bitmap);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();                 
				Bitmap baos = compressImage(bitmap);
				
				// PNG is lossless, so the 100 quality value is ignored; the upload size depends on
				// the bitmap's pixel count, not on the 100 KB JPEG limit.
				baos.compress(Bitmap.CompressFormat.PNG, 100, out);                 
				byte[] photo = out.toByteArray();
				updataPhoto(photo);
				return;
			}

			if ((Boolean) updataPhotoButton2.getTag()) {
				
				Bitmap bitmap =getimage(new File(Environment.getExternalStorageDirectory(), "camera.jpg").toString());
				
				SelectphotoButton = updataPhotoButton2;
				nextPhotoButton = updataPhotoButton3;
				photoBitmap = compressImage(bitmap);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();                 
				Bitmap baos = compressImage(bitmap);
				baos.compress(Bitmap.CompressFormat.PNG, 100, out);                 
				byte[] photo = out.toByteArray(); 
				updataPhoto(photo);
				return;
			}
			if ((Boolean) updataPhotoButton3.getTag()) {
				
				Bitmap bitmap = getimage(new File(Environment.getExternalStorageDirectory(), "camera.jpg").toString());
				
				SelectphotoButton = updataPhotoButton3;
				nextPhotoButton = null;
				photoBitmap = compressImage(bitmap);
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();                 
				Bitmap baos = compressImage(bitmap);
				baos.compress(Bitmap.CompressFormat.PNG, 100, out);                 
				byte[] photo = out.toByteArray(); 
				updataPhoto(photo);
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches the current member's schemes, using one task that is built once and reused. On
	 * success each entry in "Schemes" is parsed, the raw array is cached, the list replaces the
	 * popup content, and the adapter is refreshed if it exists. If any entry fails to parse, the
	 * error is shown, and neither the cache nor the content changes. A null data object changes
	 * nothing and shows no message.
	 */
	private void loadSchemes()
	{
		if (loadSchemesTask == null) {

			loadSchemesTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetSchemes(
								getActivity(),
								P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId());
					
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
						showMsg(res.errorMsg);
					} else {
						JSONObject json = (JSONObject)res.data;

						if(json != null){
							List<Object> schemeList = new ArrayList<Object>();
							try {
								JSONArray jsonArray = json.getJSONArray("Schemes");
								// The raw array is cached once every entry has parsed, so later popups can skip
								// the network.
								for(int i = 0; i < jsonArray.length(); i++){
									PaybackSchemeEntity schemeEmtity = PaybackSchemeEntity.onParseResponse(jsonArray.getJSONObject(i));
									schemeList.add(schemeEmtity);
								}
								SharedPreferenceUtils.saveSchemeList(getActivity(), jsonArray);
								downPopWindowContent = schemeList;
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								showMsg("更新完成");
							} catch (JSONException e) {
								e.printStackTrace();
								showMsg(e.getMessage());
							}
						}
					}
				}
			};
			loadSchemesTask.setMessage(resources.getString(R.string.load_));
		}
		loadSchemesTask.excute();
	}

	/**
	 * On success the server's FileName is appended to photoName. The slot is then disabled so it
	 * cannot be retaken, its tag is cleared, the preview is shown in it, and the next slot, if
	 * any, is made visible. A failure leaves the slot enabled for another try. A null data object
	 * still marks the slot done, but no name is recorded.
	 */
	private void updataPhoto(final byte[] data) {
		//保存本次要上传的照片数据，任务会被重复使用
		photo1 = data;

		if (mupdataPhotoTask == null) {

			mupdataPhotoTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						
						res = P2PNetworkInterface
								.P2PUpdataPhoto(
										getActivity(),
										P2PApplication.baseUrl,
										photo1);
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
						showMsg(res.errorMsg);
					} else {
						
						JSONObject json = (JSONObject) res.data;

						if (json != null) {
							String photo = json.optString("FileName");
							photoName.add(photo);
						}
						SelectphotoButton.setEnabled(false);
						SelectphotoButton.setTag(false);
						SelectphotoButton.setImageBitmap(photoBitmap);
						if (nextPhotoButton != null) {
							nextPhotoButton.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			mupdataPhotoTask.setMessage(resources.getString(R.string.up_load));
		}
		mupdataPhotoTask.excute();
	}

	/**
	 * The first decode reads only the image bounds. From them a sample size is chosen so the
	 * longer side comes near 480 wide or 800 tall. The file is then decoded at that size and
	 * passed to compressImage.
	 */
	private Bitmap getimage(String srcPath) {
	       BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        //开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
	        newOpts.inJustDecodeBounds = true;
	        Bitmap bitmap = BitmapFactory.decodeFile(srcPath,newOpts);// 此时返回bm为空
	        
	        newOpts.inJustDecodeBounds = false;
	        int w = newOpts.outWidth;
	        int h = newOpts.outHeight;
	        float hh = 800f;//这里设置高度为800f
	        float ww = 480f;//这里设置宽度为480f
	        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
	        int be = 1;//be=1表示不缩放
	        // Example: 3264×2448 landscape gives be = (int)(3264/480) = 6; 2448×3264 portrait
	        // gives (int)(3264/800) = 4. A square image matches neither branch and keeps be = 1
	        // however large it is.
	        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
	            be = (int) (newOpts.outWidth / ww);
	        } else if ( w< h && h > hh) {//如果高度高的话根据高度固定大小缩放
	            be = (int) (newOpts.outHeight / hh);
	        }
	       if (be <= 0)
	            be = 1;
	        newOpts.inSampleSize = be;//设置缩放比例
	        //重新读入图片，注意此时已经把options.inJustDecodeBounds设回为false
	        bitmap = BitmapFactory.decodeFile(srcPath,newOpts);
	        
	        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
	        
	    }

	    /**
	     * Encodes the image as JPEG at quality 100. While the encoding is over 100 KB by integer
	     * division, it re-encodes with a quality that starts at 100 and drops by 10 each pass, so
	     * the qualities tried are 100, 100, 90, 80 and so on. The final bytes are decoded back
	     * into a Bitmap. The JPEG artifacts carry over, but the pixel dimensions stay the same.
	     */
	    private Bitmap compressImage(Bitmap image) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	        
	        int options = 100;
	        while ( baos.toByteArray().length / 1024>100) {        //循环判断如果压缩后图片是否大于100kb,大于继续压缩
	            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
	            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
	            options -= 10;//每次都减少10
	        }
	        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
	        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
	        
	        return bitmap;
	    }  

	/**
	 * A false tag means the popup is closed. In that case both buttons are reset to the up arrow,
	 * the popup opens under bt, and bt is marked open with a down arrow. A true tag means the
	 * popup is open, so it is closed. Resetting both buttons first keeps only one button marked
	 * open when the user switches between them.
	 */
	private void changeArrowhead(View bt, TextView tv) {
		if (!(Boolean) bt.getTag()) {
			changeArrowheadUp(waySelectButton, wayArrowhead);
			changeArrowheadUp(loanFragmentAppleFragmentArticleSelectButton,
					loanFragmentAppleFragmentArticleArrowhead);
			showDownPopwindow(bt);
			bt.setTag(true);
			tv.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.account_automatic_pid_select_repayment_arrowhead_down));
		} else {
			changeArrowheadUp(bt, tv);
			if (downPopWindow != null) {
				downPopWindow.dismiss();
			}
		}
	}

	private void changeArrowheadUp(View bt, TextView tv) {
		bt.setTag(false);
		tv.setBackgroundDrawable(getResources()
				.getDrawable(
						R.drawable.account_automatic_pid_select_repayment_arrowhead_up));
	}

	/**
	 * The popup, its item listener and the adapter are each created once, on the first call. A
	 * later call inflates a fresh view that is never used, because the existing popup keeps its
	 * original list. Content comes from downPopWindowContent, which onClick prepares beforehand.
	 */
	private void showDownPopwindow(View view) {

		View v = ((Activity) getActivity()).getLayoutInflater().inflate(
				R.layout.account_automatic_pop, null);
		if (downPopWindow == null) {
			downPopWindow = new PopupWindow(v, view.getWidth(),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			((ListView) v).setOnItemClickListener(this);

			downPopWindow.setTouchable(true);
			downPopWindow.setFocusable(true);
			downPopWindow.setBackgroundDrawable(new BitmapDrawable());
			downPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					changeArrowheadUp(waySelectButton, wayArrowhead);
					changeArrowheadUp(
							loanFragmentAppleFragmentArticleSelectButton,
							loanFragmentAppleFragmentArticleArrowhead);
				}
			});
		}
		if (adapter == null) {
			adapter = new Adapter();
			((ListView) v).setAdapter(adapter);
		}
		
		// For the scheme button the cached list is used when present. Otherwise loadSchemes
		// fetches it asynchronously, and the popup opens empty until the result arrives.
		if(view.getId() == R.id.loanFragmentAppleFragmentWaySelectButton){
			
			JSONArray schemeList = SharedPreferenceUtils.getSchemeList(getActivity());
			if(schemeList == null){
				loadSchemes();
			}else{
				LogUtil.log("JSONArray schemeList", schemeList.toString());
				refreshScheme(schemeList);
			}
		}
		
		adapter.notifyDataSetChanged();
		// The width is reset on every show because the same popup is anchored to buttons that may
		// differ in width.
		downPopWindow.setWidth(view.getWidth());
		if (downPopWindow.isShowing()) {
			downPopWindow.dismiss();
		}
		downPopWindow.showAsDropDown(view, 0, 0);
	}

	/**
	 * Shows downPopWindowContent as plain padded TextViews. getCount needs that list to be
	 * non-null, and both dropdown buttons set it before the popup is shown.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return downPopWindowContent.size();
		}

		@Override
		public Object getItem(int position) {
			return downPopWindowContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(getActivity());
				((TextView) convertView).setBackgroundColor(0);
				((TextView) convertView).setTextSize(12f);
				((TextView) convertView).setPadding(8, 8, 8, 8);
			}
			Object o = getItem(position);
			((TextView) convertView).setText(o.toString());
			((TextView) convertView).setTag(o);
			return convertView;
		}
	}
	
	/**
	 * Entries that fail to parse are skipped, and the rest keep their order. Unlike loadSchemes,
	 * this does not write the cache. adapter is non-null here because showDownPopwindow creates it
	 * before calling this.
	 */
	private void refreshScheme(JSONArray jsonArray)
	{
		List<Object> schemeList = new ArrayList<Object>();
		
		PaybackSchemeEntity schemeEmtity = null;
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				schemeEmtity = PaybackSchemeEntity.onParseResponse(jsonArray.getJSONObject(i));
				schemeList.add(schemeEmtity);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		downPopWindowContent = schemeList;
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds which dropdown is open from the buttons' Boolean tags. It puts the item's toString
	 * into that button's text view and the item itself into the view's tag, then updates the
	 * dependent fields. The scheme tag has to be stored before wayTextChange, because that method
	 * reads it back.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Object tag = view.getTag();

		if ((Boolean) waySelectButton.getTag()) {
			selectItem(waySelectButton, wayArrowhead, wayText,
					tag.toString());
						
			
			wayText.setTag(tag);
			wayTextChange();
			
		} else if ((Boolean) loanFragmentAppleFragmentArticleSelectButton
				.getTag()) {
			selectItem(loanFragmentAppleFragmentArticleSelectButton,
					loanFragmentAppleFragmentArticleArrowhead,
					loanFragmentAppleFragmentArticleText,
					tag.toString());
			loanFragmentAppleFragmentArticleText.setTag(tag);
			articleTextChange();
		}
	}

	/**
	 * The tag holds the chosen collateral string. The car option switches the labels and hints to
	 * car wording; any other value gets the guaranty_hour wording.
	 */
	private void articleTextChange() {
		String str = (String) loanFragmentAppleFragmentArticleText.getTag();

		if (str.equals(getString(R.string.guaranty_car))) {

			textBrand.setText(getString(R.string.guaranty_car_brand));
			textModel.setText(getString(R.string.guaranty_car_modle));
			textMileage.setText(getString(R.string.guaranty_car_mileage));
			textMileageUnit.setText(getString(R.string.guaranty_car_mileage_unit));
			
			editMileage.setHint(R.string.guaranty_car_mileage_hint);
			editModel.setHint(R.string.guaranty_car_modle_hint);
			editBrand.setHint(R.string.guaranty_car_brand_hint);
			

		} else {
			textBrand.setText(getString(R.string.guaranty_hour_diduan));
			textModel.setText(getString(R.string.guaranty_hour_modle));
			textMileage.setText(getString(R.string.guaranty_hour_mileage));
			textMileageUnit.setText(getString(R.string.guaranty_hour_mileage));
			
			editMileage.setHint(R.string.guaranty_hour_mileage);
			editModel.setHint(R.string.guaranty_hour_modle_hint);
			editBrand.setHint(R.string.guaranty_hour_diduan_hint);
					
		}
	}

	/**
	 * Maps payment type 1–4 to a payback-style string; any other type leaves the text empty. The
	 * rate is stored as a fraction and shown as a percentage with two decimals, for example
	 * "0.125" becomes "12.50%". The term count is filled into the qishu format string.
	 */
	private void wayTextChange() {
		PaybackSchemeEntity schem = (PaybackSchemeEntity)wayText.getTag();
		String str = "";
		if(Integer.valueOf(schem.getPaymentType())==1){
			
			str = getString(R.string.payback_style_1);
		}
		
		if(Integer.valueOf(schem.getPaymentType())==2){
			
			str = getString(R.string.payback_style_2);
		}
		
		if(Integer.valueOf(schem.getPaymentType())==3){
			
			str = getString(R.string.payback_style_3);
		}
		if(Integer.valueOf(schem.getPaymentType())==4){
			
			str = getString(R.string.payback_style_4);
		}
		float loanRatef = Float.valueOf(schem.getLoanRate())*100;
		String loanRate = String.format("%.2f", loanRatef);
		
		textPaybackStyle.setText(str);
		textPaybackTimes.setText(String.format(getString(R.string.qishu), schem.getPaymentTerm()));
		textAnnualRate.setText(loanRate+"%");
	}

	/**
	 * Dismissing the popup also fires its dismiss listener, which resets both arrows again; that
	 * is harmless because the button was already set up here.
	 */
	private void selectItem(View button, TextView arrowhead,
			TextView textView, String text) {
		textView.setText(text);

		changeArrowheadUp(button, arrowhead);
		if (downPopWindow != null) {
			downPopWindow.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when the screen leaves the foreground, so it does not stay on top of
		// the next screen.
		recoverKeyboard();
	}

	/**
	 * Hides the soft keyboard through the focused view's window token. It does nothing when no
	 * view has focus or the token is null.
	 */
	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getActivity().getCurrentFocus() != null
					&& getActivity().getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * Empty or null messages are skipped, so callers can pass a server errorMsg directly without
	 * checking it.
	 */
	protected void showMsg(String msg){
		if(msg!=null&&msg.length()>0){
			Toast.makeText(getActivity(),msg,Toast.LENGTH_LONG).show();
		}
	}
}
