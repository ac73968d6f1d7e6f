/*
 * Runs a card payment on a card-reader device. The constructor sets up a DeviceController with the
 * working key and IC parameters from FileServer, then shows a SwipeCard view. Device events come
 * back through one listener, which updates whichever view is current. A good card read swaps the
 * swipe view for a PIN view; the device encrypts the PIN, and two abstract hooks hand the PIN and
 * the deal result to subclasses. Subclasses pass the server reply to the device with
 * doDealResponse and call onPrint, which prints on the device or falls back to an on-screen
 * signature and a receipt image that is uploaded.
 */
package com.teltalio.payplugin.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltalio.device.define.DeviceState;
import com.teltalio.device.define.PrintContent;
import com.teltalio.devicecontroll.DeviceControllListener;
import com.teltalio.devicecontroll.DeviceController;
import com.teltalio.model.ICAID;
import com.teltalio.model.ICCA;
import com.teltalio.model.ICParams;
import com.teltalio.model.WorkingKey;
import com.teltalio.pay.config.FileServer;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.R;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.pay.AccountRechargeOrder;
import com.teltalio.payplugin.ui.pay.InputPasswd;
import com.teltalio.payplugin.ui.sign.Sign;
import com.teltalio.payplugin.ui.swipe.SwipeCard;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TicketUtil;
import com.teltalio.util.TrackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SwipeBaseUI extends BaseUI {
	private final String TAG = "SwipeBaseUI";

	/**
	 * Parsed from amount in the constructor and left at 0.0 when amount is empty. Its string form
	 * goes to readICData, so "12" becomes 12.0 and is sent as "12.0".
	 */
	private double money = 0.0;
	
	protected String customerName;
	
	protected String amount;
	
	protected Bundle params;
	
	protected String track;
	
	protected String cardNumber;
	
	protected String passwd;
	
	protected Order order;

	protected String url;
	
	protected String userAccount;
	
	private String deviceModel;
	
	private DeviceController mDeviceController;
	
	protected String ksn;
	
	private TicketUtil tu;
	
	public SwipeBaseUI(Context context,ViewGroup parent, BaseUiListener listener) {
		super(context, parent, listener);
	}

	/**
	 * The listener is set before init so that events raised during init reach it. If the working
	 * key fails to load, init still runs with a null key. If init throws, an error is shown and
	 * doBack runs, but the swipe view is still added afterwards.
	 */
	public SwipeBaseUI(Context context,String url,ViewGroup contentView, BaseUiListener listener, String userAccount,
			String amount, String customerName,String deviceModel,String KSN) {
		this(context, contentView, listener);
		this.customerName = customerName;
		this.url = url;
		this.amount = amount;
		this.userAccount = userAccount;
		if(!StringUtil.isEmpty(this.amount)) {
			money = Double.parseDouble(this.amount);			
		}
		
		this.ksn = KSN;
		
		
		this.deviceModel = deviceModel;
		mDeviceController = new DeviceController(context);
		mDeviceController.setListener(mDeviceControllListener);
		
		WorkingKey wk = null;
		try {
			wk = new WorkingKey(FileServer.getInstance(mContext).getWorkingKey());		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			String aidsStrs = FileServer.getInstance(mContext).getICAID();
			String casStrs = FileServer.getInstance(mContext).getICCA();
			ICParams params = null;
			List<ICAID> aids = null;
			List<ICCA> cas = null;
			if(!StringUtil.isEmpty(aidsStrs)) {
				aids = ICAID.ICAID(aidsStrs);
			}
			if(!StringUtil.isEmpty(casStrs)) {
				cas = ICCA.ICCA(casStrs);
			}
			boolean used = FileServer.getInstance(mContext).ICConfigIsUsed();
			// IC parameters are built only when both the CA and AID lists are non-empty; otherwise
			// init gets null params.
			if(cas != null && aids != null && cas.size() > 0 && aids.size() > 0 ) {
				params = new ICParams(cas, aids,used);			
			}
			mDeviceController.init(deviceModel, wk,params);
		} catch (Exception e) {
			e.printStackTrace();
			showErrorMsg("初始设备出错!"+e.getMessage()+" ,"+deviceModel);
			doBack();
		}
		BaseView view = getSwipeCard();
		addView(view);
	}

	/**
	 * Most cases act only when the current view is the type that case expects, so an event that
	 * arrives after the view has changed leaves the UI untouched.
	 */
	private DeviceControllListener mDeviceControllListener = new DeviceControllListener() {
		
		@Override
		public void onResponse(DeviceState state, Object result) {
			switch(state) {
			case CONNECTING : {
				showProgress("已经发现设备.正在连接...");
				break;
			}
			case CONNECT_SUCCESS : {
				cancelProgress();
				if(currentView instanceof SwipeCard) {
					String DeviceSN = mDeviceController.getDeviceSN();
					// A connected device whose serial differs from the registered ksn ends the
					// flow. An empty serial skips the check.
					if(!StringUtil.isEmpty(DeviceSN) && !DeviceSN.equals(ksn)) {
						LogUtil.log(TAG, "设备和用户注册是的设备不一致,DeviceSN:"+DeviceSN+",KSN:"+ksn);
						showErrorMsg("设备和用户注册是的设备不一致");
						doBack();
						return;
					}
					((SwipeCard) currentView).putSucess(cardNumber, ksn);
					((SwipeCard) currentView).showSelectModeDialog();
				}
				break;
			}
			case CONNECT_ERROR : {
				if(currentView instanceof SwipeCard) {
					((SwipeCard) currentView).setSwipeMessge(mContext.getResources().getString(R.string.swipcard_msg_4));
					cancelProgress();					
				}
				break;
			}
			case READING : {
				if(currentView instanceof SwipeCard) {
					((SwipeCard) currentView).setSwipeMessge("正在读取交易数据...");
					showProgress("正在读取交易数据...");					
				}
				break;
			}
			case DECODING_ERROR : {
				if(currentView instanceof SwipeCard) {
					((SwipeCard) currentView).setSwipeMessge("交易数据解析出错");
					cancelProgress();					
				}
				break;
			}
			// This one state ends two steps: a card read while SwipeCard is shown, and the IC
			// transaction result after doDealResponse while InputPasswd is shown.
			case COMPELETED : {
				cancelProgress();
				if(result != null) {
					Bundle bundle = (Bundle)result;
					if(currentView instanceof SwipeCard) {
						swipeSucess(bundle);					
					} else if(currentView instanceof InputPasswd) {
						String tc = bundle.getString("TC");
						String atc = bundle.getString("ATC");
						String ivr  = bundle.getString("IVR");
						String tsi  = bundle.getString("TSI");
						String scriptResult = bundle.getString("ScriptResult");
						LogUtil.log(TAG, "TC:"+tc+",ATC:"+atc+",ScriptResult:"+scriptResult+",IVR:"+ivr+",TSI:"+tsi);
						boolean cardAccepted = false;
						// Only an IVR of exactly "30" sets cardAccepted. That same flag is what
						// onDealCompelete receives, so any other IVR, including null, passes
						// false.
						if(!StringUtil.isEmpty(ivr) && ivr.equals("30")) {
							cardAccepted = true;
						}
						if(cardAccepted) {
							Map<String,String> params = new HashMap<String, String>();
							// haveTc is true only for a non-null, non-empty TC. Only then is the
							// order id stored beside it; otherwise "" is stored. This is why order
							// must be set before this point. haveScript works the same way for
							// scriptResult.
							boolean haveTc = tc == null || tc.length() <=0 ?false:true;
							boolean haveScript = scriptResult == null || scriptResult.length() <=0 ?false:true;
							params.put("haveTc", haveTc?"1":"0");
							params.put("tcValue", tc);
							params.put("tcOrderId", haveTc ? order.orderId:"");
							params.put("haveScript", haveScript?"1":"0");
							params.put("scriptResult", scriptResult);
							params.put("scOrderId", haveScript?order.orderId:"");
							
							params.put("ivr", ivr);
							params.put("tsi", tsi);
							FileServer.getInstance(mContext).onSaveLastDealData(params);
						}
						onDealCompelete(cardAccepted);					
					}					
				} else {
					// A completed event with no result counts as success, whatever view is shown.
					onDealCompelete(true);
				}
				break;
			}
			// Shows result.toString() on the swipe view, so an ERROR event is expected to carry a
			// non-null result.
			case ERROR : {
				cancelProgress();
				if(currentView instanceof SwipeCard) {
					((SwipeCard) currentView).setSwipeMessge(result.toString());
				}
				break;
			}
			case DISCONNECT : {
				if(currentView instanceof SwipeCard) {
					((SwipeCard) currentView).setSwipeMessge("设备未连接");
					cancelProgress();
				}
				break;
			}
			case ENCRPTPIN_SUCESS : {
				// Replaces the plaintext PIN kept in passwd with the device's encrypted form
				// before the subclass hook reads it.
				passwd = result.toString();
				onInputPasswdCompelete();
				break;
			}
			}
		}
	};
	
	abstract protected void onDealCompelete(boolean isSuccess);
	
	abstract protected void onInputPasswdCompelete();
	
	/**
	 * The setters run before init so the card view can show the customer and amount.
	 */
	protected BaseView getSwipeCard() {
		BaseView mSwipeCard = new SwipeCard(mContext);
		((SwipeCard) mSwipeCard).setCustomerName(customerName);
		((SwipeCard) mSwipeCard).setAmount(amount);
		((SwipeCard) mSwipeCard).setBaseUI(this);
		((SwipeCard) mSwipeCard).init();
		return mSwipeCard;
	}
	
	/**
	 * Cancelling the PIN entry only removes this view. It does not talk to the device.
	 */
	private BaseView getInputPasswd() {
		BaseView mInputPasswd = new InputPasswd(mContext);
		mInputPasswd.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object obj) {
				showErrorMsg(obj.toString());
			}
			
			@Override
			public void onCompelete(Object obj) {
				// A null input becomes "". With an empty PIN no encryption is requested and the
				// PIN screen stays.
				passwd = obj==null ?"" : obj.toString();
				if (!StringUtil.isEmpty(passwd)) {
					showProgress("请稍后...");
					mDeviceController.onEncrptPin(passwd);
				}
			}
			
			@Override
			public void onCancel(Object obj) {
				removeView();
			}
		});
		((InputPasswd) mInputPasswd).setCustomerName(customerName);
		((InputPasswd) mInputPasswd).setAmount(amount);
		((InputPasswd) mInputPasswd).setCardNumber(cardNumber);
		((InputPasswd) mInputPasswd).init();
		return mInputPasswd;
	}

	private int selectMode = 0;
	
	/**
	 * Mode 0 asks the device for an IC read that carries the amount. Any other value asks for a
	 * magnetic stripe read. The mode is kept so that swipeSucess can tell which path produced the
	 * data.
	 */
	public void selectMode(int sm) {
		String msg = "设备初始成功已连接，请刷卡或者插入IC卡！";
		showProgress(msg);
		this.selectMode = sm;
		if(selectMode != 0) {
			mDeviceController.readMagData();
		} else {
			mDeviceController.readICData(money+"");
		}
		
	}
	
	/**
	 * Keeps the device's bundle as params and writes SN and IsICCard into that same object. For
	 * example, with mode 1 and a ServerCode that TrackUtil classes as IC, the card is rejected and
	 * the user is told to pick the chip transaction. The view stays on SwipeCard.
	 */
	private boolean swipeSucess(Bundle bundle) {
		params = bundle;
		params.putString("SN", ksn);
		boolean IsICCard  = selectMode == 0 ? true:false;
		params.putBoolean("IsICCard", IsICCard);
		track = params.getString("Track");
		cardNumber = params.getString("CardNumber");
		String serverCode = params.getString("ServerCode");
		if(StringUtil.isEmpty(serverCode)) {
			showErrorMsg("获取到的数据不正确");
			return false;
		}
		if(!IsICCard && TrackUtil.isICCard(serverCode)){
			showErrorMsg("该卡请选择芯片卡交易");
			return false;
		}
		((SwipeCard) currentView).setSwipeMessge("刷卡成功");
		((SwipeCard) currentView).putSucess(cardNumber, ksn);
		// The swipe view is removed only after both checks pass, then the PIN view replaces it.
		removeView();
		BaseView view = getInputPasswd();
		addView(view);
		// Reached only after a read that passed both checks.
		FileServer.getInstance(mContext).usedICPublicCertificates();
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// The device controller is released before the base class tears down the views.
		if(mDeviceController != null) {
			mDeviceController.onDestory();
		}
		super.onDestroy();
	}

	/**
	 * Passes the server's authorisation reply to the device, which then answers with a COMPELETED
	 * event handled under InputPasswd.
	 */
	protected void doDealResponse(String response) {
		LogUtil.log(TAG, "交易返回的認證信息:"+response);
		mDeviceController.doPosResult(response);
	}
	
	protected void onPrint() {
		// Needs order to be an AccountRechargeOrder; any other order type fails this cast.
		AccountRechargeOrder ao = (AccountRechargeOrder)order;
		PrintContent mPrintContent = new PrintContent();
		mPrintContent.Title = "银联签购单";
		mPrintContent.contents = new ArrayList<Object>();
		mPrintContent.contents.add("商户名称:  " + ao.customerName);
		mPrintContent.contents.add("商户编号:  " + ao.customerNumber);
		mPrintContent.contents.add("终端编号:  " + ao.terminalNumber);
		mPrintContent.contents.add("会员号    :  " + ao.customerID);
		mPrintContent.contents.add("------------------------");
		mPrintContent.contents.add("银行卡号:  " + ao.cardNumber);
		mPrintContent.contents.add("交易类型:  " + ao.dealType);
		mPrintContent.contents.add("流水号    :  " + ao.flowId);
		mPrintContent.contents.add("收单机号:  " + ao.singleInstitution);
		mPrintContent.contents.add("发卡机号:  " + ao.issueCardInstitution);
		mPrintContent.contents.add("交易时间:  " + ao.createTime);
		mPrintContent.contents.add("交易金额:  " + "(RMB) " + ao.money);
		mPrintContent.contents.add("批次号    :  " + ao.batchNumber);
		mPrintContent.contents.add("授权号    :  " + ao.grantNumber);
		mPrintContent.contents.add("参考号    :  " + ao.referenceNumber);
		mPrintContent.contents.add("持卡人签名:  ");
		mPrintContent.contents.add("------------------------");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add("------------------------");
		mPrintContent.contents.add("本人确认以上交易, 同意将其计入本卡账户。");
		mPrintContent.contents.add(" ");
		mPrintContent.contents.add("本人同意对商家账户进行充值, 用于支付本终端服务内容。");
		// When the device will not take the print buffer, a signature screen is used instead of a
		// printed slip.
		if(mDeviceController.onPutPrintBuff(mPrintContent)) {
			mDeviceController.onPrint();
		} else {
			onPrintUseDefault();
		}
	}
	
	/**
	 * The header title is found by its tag on the parent of the content view, so the layout must
	 * contain a TextView tagged "tvHeaderCenter".
	 */
	private void onPrintUseDefault() {
		removeView();
		BaseView view = getSignView();
		addView(view);
		((TextView)((View) getContentView().getParent()).findViewWithTag("tvHeaderCenter")).setText("电子签名");
	}
	
	private BaseView getSignView() {
		BaseView mSignView = new Sign(mContext);
		mSignView.setBaseViewListener(new BaseViewListener() {

			@Override
			public void onError(Object obj) {
				showErrorMsg(obj.toString());
			}

			@Override
			public void onCompelete(Object obj) {
				// Sign hands over its result as a Bitmap in obj.
				Bitmap bitmap = (Bitmap) obj;
				// DrawTicket uploads the composed receipt with the signature for the order.
				DrawTicket(bitmap);
			}

			@Override
			public void onCancel(Object obj) {
				doBack();
			}
		});
		((Sign) mSignView).setUserAccount(userAccount);
		mSignView.init();
		return mSignView;
	}
	
	/**
	 * Gives the pixel width of the default display, which sets the width of the receipt image.
	 */
	private static int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}
	
	/**
	 * The TicketUtil is built once with the width from the first call and cleared on later calls,
	 * so a rotation after the first call does not change its width. The signature gets one fifth
	 * of the width, 216 for a 1080-pixel screen. The finished receipt replaces all content in a
	 * scroll view and is then uploaded.
	 */
	private void DrawTicket(Bitmap bm) {
		
		int pWidth = getScreenWidth(mContext);
		if(tu == null) {
			tu = new TicketUtil(pWidth);
			Log.i(TAG, pWidth+"");
		} else {
			tu.clear();
		}
		
		AccountRechargeOrder ao = (AccountRechargeOrder)order;
		
		tu.drawSpace();
		tu.drawSpace();
		
		tu.drawTitle("银联签购单", 48);
		
		tu.drawText("商户名称:  " + ao.customerName);
		tu.drawText("商户编号:  " + ao.customerNumber);
		tu.drawText("终端编号:  " + ao.terminalNumber);
		tu.drawText("会员号    :  " + ao.customerID);
		tu.drawLine();
		tu.drawText("银行卡号:  " + ao.cardNumber);
		tu.drawText("交易类型:  " + ao.dealType);
		tu.drawText("流水号    :  " + ao.flowId);
		tu.drawText("收单机号:  " + ao.singleInstitution);
		tu.drawText("发卡机号:  " + ao.issueCardInstitution);
		tu.drawText("交易时间:  " + ao.createTime);
		tu.drawText("交易金额:  " + "(RMB) " + ao.money);
		tu.drawText("批次号    :  " + ao.batchNumber);
		tu.drawText("授权号    :  " + ao.grantNumber);
		tu.drawText("参考号    :  " + ao.referenceNumber);
		tu.drawLine();
		tu.drawText("持卡人签名:  ");
		tu.drawBitmap(bm, pWidth / 5);
		tu.drawLine();
		tu.drawText("本人确认以上交易, 同意将其计入本卡账户。");
		// An empty line spaces the two confirmation statements apart, like the blank entry in the
		// printed slip.
		tu.drawText(""); 
		tu.drawText("本人同意对商家账户进行充值, 用于支付本终端服务内容。");
		
		ImageView view = new ImageView(mContext);
		Bitmap mBitmap = tu.getBitmap();
		view.setImageBitmap(mBitmap);
		ScrollView siView = new ScrollView(mContext);
		siView.addView(view);
		getContentView().removeAllViews();
		getContentView().addView(siView);
		uploadSign(mBitmap);
	}
	
	/**
	 * The PNG encoding and the network upload run in doInBack. The result is shown in onPosExcute.
	 */
	private void uploadSign(final Bitmap bitmap) {
		CustomerAsyncTask task = new CustomerAsyncTask(mContext) {
			
			Response res = null;
			@Override
			public void onPrepare() {
				this.setMessage("正在上传签名");
				super.onPrepare();
			}
			
			@Override
			public void doInBack() {
				try {
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality value of 90 here.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
					byte[] datas = baos.toByteArray();
					baos.close();
					// Sends the image bytes under the user account and the current order id.
					res = PayManager.getInstance(url).uploadSignData(mContext, userAccount, order.orderId, datas);
				} catch (PayException e) {
					e.printStackTrace();
					// Both failure paths produce a Response with flag 0, so onPosExcute treats
					// them like a server-side failure.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = "上传失败";
				}
			}
			
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Only flag 0 means failure. Any other flag shows the success message through the
				// same error-message call.
				if(res.flag == 0) {
					showErrorMsg(res.errorMsg);
					return;
				}
				showErrorMsg("支付成功");
			}
			
		};
		task.excute();
	}
	
	
}
