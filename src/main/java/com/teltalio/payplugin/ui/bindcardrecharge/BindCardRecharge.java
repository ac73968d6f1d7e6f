/*
 * Runs a bind-card recharge as a chain of screens, each replacing the last through removeView and
 * addView. A swipe screen comes first, then a password screen after a two-second CountDownTimer,
 * then a result screen, and from success a signature screen. The timer's onFinish fills ksn,
 * track2 and cardNumber with fixed values and sets mDevicePlugin, which the password screen checks
 * before it submits. A confirmed password is stored in passwd, and doRecharge sends it with the
 * stored account, pid, card data and amount through PayManager on a CustomerAsyncTask. payEnd
 * reads the stored response and builds order, which the signature screen later reads.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseUI;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPasswd;
import com.teltalio.payplugin.ui.sign.Sign;
import com.teltalio.payplugin.ui.swipe.SwipeCard;

import org.json.JSONObject;

public class BindCardRecharge extends BaseUI {
	private final String TAG = "AccountRechargeActivity";
	private String userAccount;
	private String customerName;
	private String pName;
	private String pid;
	private String amount;
	private BindCardRechargeOrder order;
	private String PIN;
	private String ksn,passwd,track2,track3,cardNumber;
	private Response response;
	/**
	 * Set true only in the timer's onFinish, which is also the step that opens the password
	 * screen.
	 */
	private boolean mDevicePlugin = false;

	public BindCardRecharge(Context context, ViewGroup contentView,
			BaseUiListener listener) {
		super(context, contentView, listener);
	}

	public BindCardRecharge(Context context, ViewGroup contentView,
			String userAccount, String customerName, String pName, String pid,
			String amount, BaseUiListener listener) {
		this(context, contentView, listener);
		this.pid = pid;
		this.pName = pName;
		this.userAccount = userAccount;
		this.customerName = customerName;
		this.amount = amount;
		// The swipe screen is added before the timer starts because onFinish casts currentView to
		// SwipeCard.
		BaseView view = getSwipeCard();
		addView(view);
		
		// Runs 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish, about two seconds
		// after construction, has any effect.
		MyCountTimer timer = new MyCountTimer( 2 * 1000, 1000);
		timer.start();
	}
	
	// 模拟刷卡结果
	private class MyCountTimer extends CountDownTimer {
		public MyCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		@Override
		public void onFinish() {
			// The swipe screen is updated while it is still currentView and only then removed.
			// cardNumber must be set before getInputPasswd because that screen reads it when it is
			// built.
			ksn = "1111111111";
			track2 = "1111111111";
			cardNumber = "6228*****4801";
			mDevicePlugin = true;
			((SwipeCard) currentView).setSwipeMessge("刷卡成功");
			((SwipeCard) currentView).putSucess(cardNumber, ksn);

			removeView();
			BaseView view = getInputPasswd();
			addView(view);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {
		
		}
	}

	private BaseView getSwipeCard() {
		// The values are set before init(), so the screen is built with the customer name and
		// amount passed to the constructor.
		BaseView mSwipeCard = new SwipeCard(mContext);
		((SwipeCard) mSwipeCard).setCustomerName(customerName);
		((SwipeCard) mSwipeCard).setAmount(amount);
		((SwipeCard) mSwipeCard).init();
		return mSwipeCard;
	}

	private BaseView getInputPasswd() {
		BaseView mInputPasswd = new InputPasswd(mContext);
		mInputPasswd.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				// A confirmed password is sent only while mDevicePlugin is true. Otherwise an
				// error message is shown and the password screen stays.
				if(mDevicePlugin){
					onInputpasswdEnd(message.toString());
				}else{
					showErrorMsg("请插入刷卡器!");
				}
			}
			
			@Override
			public void onCancel(Object message) {
				// Removes the password screen without adding another, so the flow stops here.
				removeView();
			}
		});
		((InputPasswd)mInputPasswd).setCustomerName(customerName);
		((InputPasswd)mInputPasswd).setAmount(amount);
		((InputPasswd)mInputPasswd).setCardNumber(cardNumber);
		mInputPasswd.init();
		return mInputPasswd;
	}

	private BaseView getPaySucess(BindCardRechargeOrder order) {
		BaseView mPaySucess = new RechargeSucess(mContext);
		mPaySucess.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				
				// The signature screen reads order.orderId, so it can only be reached after payEnd
				// has built order from a successful response.
				BaseView view = getSignView();
				addView(view);
			}
			
			@Override
			public void onCancel(Object message) {
				doBack();
			}
		});
		((RechargeSucess)mPaySucess).setOrder(order);
		mPaySucess.init();
		return mPaySucess;
	}
	
	private BaseView getPayError(String errorCode, String errorMsg) {
		BaseView mPayError = new RechargeError(mContext);
		mPayError.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				doBack();
			}
			
			@Override
			public void onCancel(Object message) {
				doBack();
			}
		});
		((RechargeError)mPayError).setErrorMsg("错误码:"+errorCode+",\n失败消息:"+errorMsg);
		mPayError.init();
		return mPayError;
	}
	
	private BaseView getSignView() {
		BaseView mSignView = new Sign(mContext);
		mSignView.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				doBack();
			}
			
			@Override
			public void onCancel(Object message) {
				doBack();
			}
		});
		((Sign)mSignView).setOrderId(order.orderId);
		((Sign)mSignView).setUserAccount(userAccount);
		mSignView.init();
		return mSignView;
	}

	/**
	 * onPrepare sets the progress text before calling super, doInBack makes the PayManager call,
	 * and onPosExcute hands the result to payEnd.
	 */
	private void doRecharge() {
		final CustomerAsyncTask mTask = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在交易,请稍等...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = PayManager.getInstance(null).rechargeAcountByBindCard(mContext,userAccount, pid,
							ksn, passwd, track2, track3, amount);
				} catch (Exception e) {
					// An exception becomes a Response with flag 0 and the exception's message, so
					// payEnd shows the error screen.
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// payEnd takes no argument and reads this field, so the field must be assigned
				// first.
				response = res;
				payEnd();
			}
		};

		mTask.excute();
	}
	
	/**
	 * Closes the progress dialog and removes the password screen before adding either result. Only
	 * flag 0 counts as failure; any other value is treated as success, and response.data is cast
	 * to JSONObject to build order. The header text is set after the success screen is added, and
	 * the header view is found by the tag tvHeaderCenter on the content view's parent.
	 */
	private void payEnd(){
		cancelProgress();
		removeView();
		if(response.flag == 0){
			BaseView view = getPayError(response.errorCode, response.errorMsg);
			addView(view);
		}else{
			order = new BindCardRechargeOrder((JSONObject)response.data);
			BaseView view = getPaySucess(order);
			addView(view);
			((TextView) ((View) getContentView().getParent())
					.findViewWithTag("tvHeaderCenter"))
					.setText("付款成功");
		}
	}
	
	private void swipeSucess(){
		((SwipeCard) currentView).setSwipeMessge("刷卡成功");
		((SwipeCard) currentView).putSucess(cardNumber, ksn);

		removeView();
		BaseView view = getInputPasswd();
		addView(view);
	}
	
	/**
	 * Keeps the PIN and sends the recharge with it.
	 */
	private void onInputpasswdEnd(String pin) {
		// passwd is the field doRecharge sends; PIN holds the same value.
		PIN = pin;
		passwd = pin;
		doRecharge();
	}

}
