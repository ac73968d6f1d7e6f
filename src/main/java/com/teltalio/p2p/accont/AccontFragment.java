/*
 * Shows the account tab: a header that switches between a login/register prompt and the user's
 * name and balance, plus buttons that open account screens. onCreateView inflates the layout once,
 * wires every button to this fragment's onClick, draws a round avatar and reads the login state.
 * onResume reads the login state again and, when logged in, shows the name and balance from
 * SharedPreferences, or fetches them with loadData and caches them under the member id. onClick
 * sends each tap through the host activity's AccountFragmentInterface and sends logged-out users
 * to registration instead. toRoundBitmap crops a bitmap to a square and masks it to a circle.
 */
package com.teltalio.p2p.accont;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AccountBalanceEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import org.json.JSONObject;

public class AccontFragment extends Fragment implements View.OnClickListener{

	/**
	 * Holds the inflated layout across onCreateView calls, so the lookups, listeners and avatar
	 * drawing below run only once per fragment instance.
	 */
	private View cacheView;

	private LinearLayout accountTitle;
	private RelativeLayout isLoginAccountTitle;
	private TextView accountTitleMoney;// 账户金额
	private TextView accountTitleName;// 账户名称
	private ImageView titleIcon;// 图标

	private Button loginButton;
	private Button titleButton;

	private Button chongzhi;
	private Button tixian;
	private Button btTurnIn;
	private Button btTurnOut;

	private TextView allNotesButton;
	

	private TextView myBankCard;
	private TextView automaticPidButton;
	private TextView setButton;
	private TextView myPurse;

	private TextView textMoneyIn;
	private TextView textMoneyOut;
	private TextView textMyInvest;
	private TextView textMyLoan;

	/**
	 * A copy of the login state made by judgeLogin; onClick reads it, so it reflects the state at
	 * the last onCreateView or onResume, not at the moment of the tap.
	 */
	private Boolean isLogin = false;
	private String balance;

	/**
	 * Built on the first loadData call and then reused, so later refreshes run the same task
	 * object again.
	 */
	private P2PAsyncTask mLoginTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// First creation: inflate with a null parent, then find every view and attach listeners;
		// the else branch reuses the earlier view.
		if(cacheView==null){
			cacheView=inflater.inflate(R.layout.accontfragment,null);

			accountTitle = (LinearLayout) cacheView.findViewById(R.id.accountTitle);
			isLoginAccountTitle = (RelativeLayout) cacheView.findViewById(R.id.accountTitleIsLogin);
			titleIcon = (ImageView) cacheView.findViewById(R.id.accountTitleIcon);
			accountTitleName = (TextView) cacheView.findViewById(R.id.accountTitleName);
			accountTitleMoney = (TextView) cacheView.findViewById(R.id.accountTitleMoney);
			loginButton = (Button) cacheView.findViewById(R.id.accontpage_login_button);
			titleButton = (Button) cacheView.findViewById(R.id.accountTitleButton);
			allNotesButton = (TextView) cacheView.findViewById(R.id.top_up);

			chongzhi = (Button) cacheView.findViewById(R.id.account_four_bt_chongzhi);
			tixian = (Button) cacheView.findViewById(R.id.account_four_bt_tixian);
			btTurnIn = (Button) cacheView.findViewById(R.id.account_four_bt_turn_in);
			btTurnOut = (Button) cacheView.findViewById(R.id.account_four_bt_turn_out);

			myBankCard = (TextView) cacheView.findViewById(R.id.myBankCard);
			setButton = (TextView) cacheView.findViewById(R.id.set_button);
			textMoneyIn = (TextView) cacheView.findViewById(R.id.account_bt_income);
			textMoneyOut = (TextView) cacheView.findViewById(R.id.account_bt_money_out);
			textMyInvest = (TextView) cacheView.findViewById(R.id.account_bt_touzi);
			textMyLoan = (TextView) cacheView.findViewById(R.id.account_bt_loan);
			automaticPidButton = (TextView) cacheView.findViewById(R.id.automatic_bid);
			myPurse = (TextView) cacheView.findViewById(R.id.my_purse);

			loginButton.setOnClickListener(this);
			titleButton.setOnClickListener(this);
			allNotesButton.setOnClickListener(this);
			chongzhi.setOnClickListener(this);
			tixian.setOnClickListener(this);
			btTurnIn.setOnClickListener(this);
			btTurnOut.setOnClickListener(this);

			myBankCard.setOnClickListener(this);
			setButton.setOnClickListener(this);
			automaticPidButton.setOnClickListener(this);
			myPurse.setOnClickListener(this);
			textMoneyIn.setOnClickListener(this);
			textMoneyOut.setOnClickListener(this);
			textMyInvest.setOnClickListener(this);
			textMyLoan.setOnClickListener(this);

			// The default avatar is decoded from resources and cropped to a circle before it is
			// shown.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.morentouxiang);
			Bitmap b = toRoundBitmap(bm);
			titleIcon.setImageBitmap(b);

			// Sets which header is visible before the first onResume runs.
			judgeLogin();

			// Members do not get the transfer-in and transfer-out buttons at all; they are hidden
			// with GONE, so they take no space.
			if(P2PApplication.isMember()){
				btTurnOut.setVisibility(View.GONE);
				btTurnIn.setVisibility(View.GONE);
			}

		} else {
			// A view can have only one parent, so the cached view is detached from its old
			// container; returning it while still attached would make the fragment manager fail
			// when it adds the view again.
			ViewGroup parent = (ViewGroup)cacheView.getParent();
			if(parent!=null){
				parent.removeView(cacheView);
			}
		}
		return cacheView;
	}

	/**
	 * 判断是否登录.
	 */
	private void judgeLogin(){

		// Exactly one of the two headers is visible: the prompt when logged out, the name and
		// balance when logged in.
		if(P2PApplication.isLogin()){
			accountTitle.setVisibility(View.GONE);
			isLoginAccountTitle.setVisibility(View.VISIBLE);
			isLogin = true;
		} else {
			accountTitle.setVisibility(View.VISIBLE);
			isLoginAccountTitle.setVisibility(View.GONE);
			isLogin = false;
		}
	}

	// 点击事件监听器
	@Override
	public void onClick(View v) {

		// getActivity can be null when the fragment is detached; instanceof is false for null, so
		// every branch then does nothing. The bundle stays empty except in the bank card branch.
		Activity activity = getActivity();
		int id = v.getId();
		Bundle bundle = new Bundle();
		// The login button always opens registration, whatever the login state.
		if(id == R.id.accontpage_login_button){//注册
			if (activity instanceof AccountFragmentInterface) {
				AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
				mMainActivity.doRegist();
			}
		}else if(id == R.id.accountTitleButton){//个人信息修改
			if (activity instanceof AccountFragmentInterface) {
				AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
				mMainActivity.goActivity(AccountOneselfInformationActivity.class,bundle);
			}
		}else if(id == R.id.set_button){//设置
			// Each gated branch below follows the same rule: logged in opens the target screen
			// through the host, logged out calls doRegist.
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountSetActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.automatic_bid){//自动投标
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountAutomaticPidActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.top_up){//全部账单
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountAllNotesListActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.my_purse){//我的钱包
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMypurseActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.account_four_bt_tixian){//提现
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountCashActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.account_four_bt_chongzhi){//充值
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountTopupActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.myBankCard){//我的银行卡
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					// Only the bank card screen receives an extra, "type" set to "2".
					bundle.putString("type", "2");
					mMainActivity.goActivity(YJBankCardInfoActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.account_four_bt_turn_in){//转入
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMypurseInActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}

		}else if(id == R.id.account_four_bt_turn_out){//转出
			// Unlike the other branches, this one starts the activity from the fragment itself,
			// without the host interface or a bundle.
			if(isLogin){
				Intent intent = new Intent(activity, AccountMypurseOutActivity.class);
				startActivity(intent);
			}else if (activity instanceof AccountFragmentInterface) {
				AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
				mMainActivity.doRegist();
			}

		}else if(id == R.id.account_bt_income){//赚取收益
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMypurseDeoInActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}
		}else if(id == R.id.account_bt_money_out){//最近待收款
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMypurseReceivedActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}
		}else if(id == R.id.account_bt_touzi){//我的投资
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMyInvestActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}
		}else if(id == R.id.account_bt_loan){//我的借款
			if(isLogin){
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.goActivity(AccountMypurseRepaymentActivity.class,bundle);
				}
			}else {
				if (activity instanceof AccountFragmentInterface) {
					AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
					mMainActivity.doRegist();
				}
			}
		}
	}

	/**
	 * Fetches the account balance for the current member. doInBack stores the call's Response in
	 * res, or on PayException builds a failing Response with flag 0 and the exception message.
	 * onPosExcute then shows that message, or parses res.data as JSON, caches the balance and
	 * member name under the member id and updates the header.
	 */
	private void loadData(){

		if(mLoginTask == null){

			mLoginTask = new P2PAsyncTask(getActivity()) {
				// Carries the result from doInBack to onPosExcute; it is a field of the task, so
				// each run overwrites it.
				Response res = null;

				@Override
				public void doInBack() {

					try {
						LoginEnity l = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PAccountBalance(AccontFragment.this.getActivity(),P2PApplication.baseUrl,l.getMemberId());

					} catch (PayException e) {
						e.printStackTrace();
						// A failure is turned into a Response instead of being rethrown, so
						// onPosExcute always has a non-null res to check.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();

					// A flag of 0 marks failure here; showMsg shows nothing when the message is
					// null or empty.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					}else {
						AccountBalanceEnity accountBalanceEnity = new AccountBalanceEnity();
						JSONObject jObj = (JSONObject)res.data;
						accountBalanceEnity = accountBalanceEnity.onParseResponse(jObj);

						// After both values are cached, later onResume calls read them from
						// preferences instead of calling the network again.
						SharedPreferenceUtils.saveCurrentMoney(AccontFragment.this.getActivity(), accountBalanceEnity.getBalance(),P2PApplication.getCurrentUser().getMemberId());
						SharedPreferenceUtils.saveUserName(AccontFragment.this.getActivity(), accountBalanceEnity.getMemberName(),P2PApplication.getCurrentUser().getMemberId());

						refresh(accountBalanceEnity);
					}
				}
			};
			// The loading text is set only once, when the task is first created.
			mLoginTask.setMessage("正在努力加载数据……");
		}

		// Runs on every call, whether the task was just created or reused.
		mLoginTask.excute();
	}

	/**
	 * A null entity is ignored; otherwise the balance string goes through the two-decimal
	 * formatter before it is shown.
	 */
	private void refresh(AccountBalanceEnity balanceEnity){

		if(balanceEnity!=null){
			accountTitleName.setText(balanceEnity.getMemberName());
			accountTitleMoney.setText(FormatString.formatStringToTwoDecimalStatic(balanceEnity.getBalance()));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login state is read again on each resume, so the header updates after registering or
		// logging out on another screen.
		judgeLogin();
		if(isLogin){
			getBalance();
		}

	}

	/**
	 * 界面刷新获取金额
	 */
	private void getBalance(){

		// Both values are read under the current member id. If either is "-1", it counts as not
		// cached and the whole fetch runs; otherwise the cached values are shown with no network
		// call.
		balance = SharedPreferenceUtils.getCurrentMoney(getActivity(),P2PApplication.getCurrentUser().getMemberId());
		String userName = SharedPreferenceUtils.getUserName(getActivity(),P2PApplication.getCurrentUser().getMemberId());

		if("-1".equals(balance)||"-1".equals(userName)){
			loadData();
		}else{
			accountTitleName.setText(userName);
			accountTitleMoney.setText(FormatString.formatStringToTwoDecimalStatic(balance));
		}

	}


	/**
	 * 将图片裁成正方形并画成圆形
	 * @param bitmap
	 * @return
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap)
	{
		// 获取bitmap的宽和高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 得到bitmap中最少的边数
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Portrait or square images keep their top-left square; for 100x150 the source is
		// (0,0)-(100,100) and the output is 100x100. roundPx uses integer division, so a width of
		// 101 gives 50.
		if (width <= height)
		{
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else
		{
			// 横向图片，裁掉左右两侧
			float clip = (width - height) / 2;// 获取偏移量
			roundPx = height / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			// Setting width equal to height makes the output bitmap square, with the same side as
			// the destination rectangle.
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		// ARGB_8888 keeps an alpha channel, which the corners need to stay transparent after
		// masking.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// Clears the canvas to fully transparent, so pixels outside the circle stay empty.
		canvas.drawARGB(0, 0, 0, 0);// 填充整个Canvas
		paint.setColor(color);

		// A rounded rectangle whose corner radius is half its side is a filled circle; it serves
		// as the mask. The color only sets the mask's alpha and does not show up in the output.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN draws the source bitmap only where the circle already has pixels, which cuts the
		// image to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
		// The square crop from src is scaled into dst, so only the part inside the circle is kept.
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Null or empty messages are skipped, so failures with no message show no toast.
	 */
	protected void showMsg(String msg) {
		if(msg!=null&&msg.length()>0){
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
