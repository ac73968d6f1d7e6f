/*
 * Shows one loan product's details and its collateral attributes, reloaded from the server every
 * time the fragment resumes. From here the user can either switch to the bid-notes view or start a
 * purchase. The product ID comes from the hosting activity through ProductDetailInterface. A
 * single reused P2PAsyncTask fetches the detail, and ProductDetailEnity parses it. refresh and
 * refreshMatterAttribute then write it into the views, and refresh also builds the bundle that the
 * buy click forwards. The login flag is read from P2PApplication and decides whether the buy
 * button opens the purchase screen or registration.
 */
package com.teltalio.p2p.invest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductDetailEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 项目详情_借款信息
 * 
 */
@SuppressLint("NewApi")
public class ProductDetailLoanInformationFragment extends Fragment implements
		View.OnClickListener {
	private Button productMoneyDetailButton;
	private TextView productBottomNowBuyButton;
	private TextView productTitil;
	private TextView productNumber;
	private TextView productTime;
	private TextView productBorrowMoneyNum;
	private TextView productProfitNum;
	private TextView productCycleNum;
	private TextView productWayContent;
	private TextView productEveryMoneyNum;
	private TextView productAlreadyBuyNum;
	/*私有属性*/
	private TextView matterText;//标的物种类 
	private TextView priseText;//市场价值
	private TextView brand;
	private TextView brandText;
	private TextView model;
	private TextView modelText;
	private TextView mileage;
	private TextView mileageText;
	private TextView buyDateText;
	private TextView otherText;
	
	/**
	 * Filled only by refresh with the values passed to ProductCertainBuyActivity, so it holds
	 * product data only after a successful load.
	 */
	private Bundle bundle;
	/**
	 * Cached copy of P2PApplication.isLogin(), refreshed in onCreateView and onResume. onClick
	 * reads it to choose between buying and registering.
	 */
	private Boolean isLogin = false;
	/**
	 * Created once on the first load and reused for every later resume. The loading message is set
	 * only at creation.
	 */
	private P2PAsyncTask mLoginTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.product_detail_loan_information_fragment, null);
		MyView(view);
		setClick();
		judgeLogin();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the login state here means that returning from registration or login changes
		// what the buy button does.
		judgeLogin();
		loadData();
	}

	private void loadData() {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// 获取点击项目的ID
						String productID = getID();
						// productID is null when the host activity does not implement
						// ProductDetailInterface.
						res = P2PNetworkInterface.P2PProductDetail(
								getActivity(), P2PApplication.baseUrl,
								productID);
					} catch (PayException e) {
						e.printStackTrace();
						// A thrown PayException is turned into a flag-0 Response, so onPosExcute
						// handles network errors and server errors on one path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// flag 0 means failure: the message is toasted and the buy button is hidden,
					// leaving the views as they were.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
						productBottomNowBuyButton.setVisibility(View.GONE);
					} else {
						JSONObject data = (JSONObject) res.data;
						ProductDetailEnity productDetailEnity = ProductDetailEnity
								.onParseResponse(data);
						refresh(productDetailEnity);
					}
				}
			};
			mLoginTask.setMessage("正在加载");
		}
		mLoginTask.excute();
	}

	private void refresh(ProductDetailEnity productDetailEnity) {
		if (productDetailEnity != null) {
			FormatString formatString = new FormatString();
			productTitil.setText("[" + productDetailEnity.getName() + "]");
			productNumber.setText(productDetailEnity.getLoanId());
			productTime.setText(productDetailEnity.getTenderTime());
			// d is reused: first it holds the yield as a percentage, then the unsold remainder of
			// the loan.
			Double d = 0.0;
			productBorrowMoneyNum.setText("\u00a5 " + formatString.formatStringToTwoDecimal(productDetailEnity
					.getLoanMoney()) + "元");
			if (!StringUtil.isEmpty(productDetailEnity.getYieldRate())) {
				// The yield rate arrives as a fraction, so "0.085" becomes about 8.5 before
				// formatting and gets "%" appended. An empty rate shows as 0.
				d = Double.valueOf(productDetailEnity.getYieldRate()) * 100;
			}
			productProfitNum.setText(formatString.formatStringToTwoDecimal(d.toString()) + "%");
			productCycleNum.setText(productDetailEnity.getLoanExpect() + "个月");
			// Only repayment codes 1, 3 and 4 have labels. Any other code leaves productWayContent
			// with its previous text, and that text is still copied into the bundle below.
			if (!StringUtil.isEmpty(productDetailEnity.getRepaymentType())) {
				int i = Integer
						.valueOf(productDetailEnity.getRepaymentType());
				switch (i) {
				case 1:
					productWayContent.setText("一次付息还本");
					break;
				case 3:
					productWayContent.setText("月付等额本息");
					break;
				case 4:
					productWayContent.setText("月付等额本金");
					break;
				default:
					break;
				}
			}
			// d now holds arLoanMoney, which is 0 when empty, and allMoney holds loanMoney.
			d = 0.0;
			if (!StringUtil.isEmpty(productDetailEnity.getArLoanMoney())) {
				d = Double.valueOf(productDetailEnity.getArLoanMoney());
			}
			productEveryMoneyNum.setText("\u00a5 " + formatString.formatStringToTwoDecimal(productDetailEnity
					.getArLoanMoney()) + "元");
			Double allMoney = 0.0;
			if (!StringUtil.isEmpty(productDetailEnity.getLoanMoney())) {
				allMoney = Double.valueOf(productDetailEnity.getLoanMoney());
			}
			// The displayed figure is loanMoney minus arLoanMoney. For example, 100000 and 30000
			// give 70000, and the same Double's toString ("70000.0") goes into "canBuy".
			d = allMoney - d;
			productAlreadyBuyNum.setText("\u00a5 " + formatString.formatStringToTwoDecimal(d.toString())
					+ "元");

			bundle = new Bundle();
			bundle.putString("name", productDetailEnity.getName());
			bundle.putString("money", productDetailEnity.getLoanMoney());
			bundle.putString("arLoanMoney",
					productDetailEnity.getArLoanMoney());
			bundle.putString("profitNum",
					productDetailEnity.getYieldRate());
			bundle.putString("time", productDetailEnity.getLoanExpect());
			// Reads the label back from the view, so it is whatever the repayment switch left
			// there.
			bundle.putString("way", productWayContent.getText().toString());
			bundle.putString("canBuy", d.toString());
			// Only investStatus 0 shows the buy button. Integer.valueOf throws
			// NumberFormatException on an empty or non-numeric status.
			int i =Integer.valueOf(productDetailEnity.getInvestStatus());
			if(i == 0){
				productBottomNowBuyButton.setVisibility(View.VISIBLE);
			}else{
				productBottomNowBuyButton.setVisibility(View.GONE);
			}
			refreshMatterAttribute(productDetailEnity);
		}
	}
	/**
	 * 设置私有属性信息
	 */
	private void refreshMatterAttribute(ProductDetailEnity productDetailEnity){
		priseText.setText(productDetailEnity.getMarketValue());
		buyDateText.setText(productDetailEnity.getBuyDate());
		// Defaults to 1 when the matter type is null or blank, so the first case's labels are
		// used.
		int i = 1;
		//标的物类型
		if(productDetailEnity.getMatterType()!=null&&!"".equals(productDetailEnity.getMatterType().trim())){
			 i = Integer.valueOf(productDetailEnity.getMatterType());
		}
		// Only types 1 and 2 set labels and values. Any other type leaves the attribute views
		// unchanged apart from the market value and buy date set above.
		switch (i) {
		case 1://房产
			matterText.setText(this.getString(R.string.guaranty_hour));
			brand.setText(this.getString(R.string.guaranty_hour_diduan));
			model.setText(this.getString(R.string.guaranty_hour_modle));
			mileage.setText(this.getString(R.string.guaranty_hour_mileage));
			brandText.setText(productDetailEnity.getHAddress());
			// Both cases fill modelText from getNodel; only the brand and mileage sources differ.
			modelText.setText(productDetailEnity.getNodel());
			mileageText.setText(productDetailEnity.getHSize());
			break;
		case 2://车型
			matterText.setText(this.getString(R.string.guaranty_car));
			brand.setText(this.getString(R.string.guaranty_car_brand));
			model.setText(this.getString(R.string.guaranty_car_modle));
			mileage.setText(this.getString(R.string.guaranty_car_mileage));
			brandText.setText(productDetailEnity.getBrand());
			modelText.setText(productDetailEnity.getNodel());
			mileageText.setText(productDetailEnity.getMieage());
			break;
		}
		
	}
	/**
	 * Returns null when the host activity does not implement ProductDetailInterface.
	 */
	private String getID(){
		Activity activity = getActivity();
		String str = null;
		if(activity instanceof ProductDetailInterface){
			ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
			str =  mMainActivity.getProductID();
 		}
		return str;
	}

	/**
	 * Binds every view field. It must run before setClick and before any refresh, which
	 * dereference these fields.
	 */
	private void MyView(View view) {
		productMoneyDetailButton = (Button) view
				.findViewById(R.id.productMoneyDetailButton);
		productBottomNowBuyButton = (TextView) view
				.findViewById(R.id.productBottomNowBuyButton);
		productTitil = (TextView) view.findViewById(R.id.productTitil);
		productNumber = (TextView) view.findViewById(R.id.productNumber);
		productTime = (TextView) view.findViewById(R.id.productTime);
		productBorrowMoneyNum = (TextView) view
				.findViewById(R.id.productBorrowMoneyNum);
		productProfitNum = (TextView) view.findViewById(R.id.productProfitNum);
		productCycleNum = (TextView) view.findViewById(R.id.productCycleNum);
		productWayContent = (TextView) view
				.findViewById(R.id.productWayContent);
		productEveryMoneyNum = (TextView) view
				.findViewById(R.id.productEveryMoneyNum);
		productAlreadyBuyNum = (TextView) view
				.findViewById(R.id.productAlreadyBuyNum);
		/*私有属性*/
		matterText = (TextView) view.findViewById(R.id.loan_detail_matter_text);//标的物种类
		priseText = (TextView) view.findViewById(R.id.loan_detail_prise_text);//市场价值
		brand = (TextView) view.findViewById(R.id.loan_detail_brand);//品牌
		brandText = (TextView) view.findViewById(R.id.loan_detail_brand_text);//品牌
		model = (TextView) view.findViewById(R.id.loan_detail_model);//型号
		modelText = (TextView) view.findViewById(R.id.loan_detail_model_text);//型号
		mileage = (TextView) view.findViewById(R.id.loan_detail_mileage);//里程
		mileageText = (TextView) view.findViewById(R.id.loan_detail_mileage_text);//里程
		buyDateText = (TextView) view.findViewById(R.id.loan_detail_buy_date_text);
		otherText = (TextView) view.findViewById(R.id.loan_detail_other_text);
	}

	private void setClick() {
		productMoneyDetailButton.setOnClickListener(this);
		productBottomNowBuyButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		switch (v.getId()) {
		// Switching to the bid notes is delegated to the host activity; nothing happens if it
		// lacks ProductDetailInterface.
		case R.id.productMoneyDetailButton:
			if (activity instanceof ProductDetailInterface) {
				ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
				mMainActivity.cutBidNotesFragment();
			}
			break;
		case R.id.productBottomNowBuyButton:
			if (isLogin) {
				if (activity instanceof ProductDetailInterface) {
					ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
					String productID = getID();
					// Adds the product ID to the bundle filled by the last refresh before it is
					// handed on.
					bundle.putString("ProductID",productID);
					mMainActivity.goActivity(ProductCertainBuyActivity.class,
							bundle);
				}
			} else {
				if (activity instanceof ProductDetailInterface) {
					ProductDetailInterface mMainActivity = (ProductDetailInterface) activity;
					mMainActivity.goRegist();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 判断用户是否登录
	 */
	private void judgeLogin() {
		// Copies the application-wide login state into the field read by onClick.
		if (P2PApplication.isLogin()) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}
	
	protected void showMsg(String msg) {
		// Null or empty messages are dropped silently instead of showing an empty toast.
		if (msg == null || msg.length() <= 0) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
}
