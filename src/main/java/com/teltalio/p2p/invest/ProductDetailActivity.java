/*
 * Product detail screen: a radio tab bar swaps three child fragments into one container and starts
 * on the loan information tab. Through ProductDetailInterface the fragments read the product ID,
 * switch to the bid-notes tab, and open other activities or registration.
 */
package com.teltalio.p2p.invest;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.login_register.Register;

/**
 * 项目详情：借款信息 / 借款人信息 / 投标记录 三个子页面。extras：ProductID（借款ID）、MemberId（借款人）
 */
public class ProductDetailActivity extends Base_Activity implements ProductDetailInterface {

	private String productID;
	private RadioGroup tabBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__product_detail));
		// Null if the extra is absent; fragments receive it through getProductID().
		productID = getIntent().getStringExtra("ProductID");

		tabBar = (RadioGroup) findViewById(R.id.productDetailRadioGroup);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.productDetailLoanInformationButton) {
					setFragment(new ProductDetailLoanInformationFragment());
				} else if (checkedId == R.id.productDetailBaseInformationButton) {
					setFragment(new ProductDetailBaseInformationFragment());
				} else if (checkedId == R.id.productDetailBidNotesButton) {
					setFragment(new ProductDetailBidNotesFragment());
				}
			}
		});
		// Set directly because no tab change happens at startup.
		setFragment(new ProductDetailLoanInformationFragment());
	}

	private void setFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.productDetailChildFragment, fragment).commit();
	}

	@Override
	public String getProductID() {
		return productID;
	}

	@Override
	public void cutBidNotesFragment() {
		// Checking the tab triggers the listener, which swaps in the bid-notes fragment.
		tabBar.check(R.id.productDetailBidNotesButton);
	}

	@Override
	public void goActivity(Class targetClass, Bundle bundle) {
		Intent intent = new Intent(this, targetClass);
		// The bundle's extras are copied onto the intent for the target activity.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void goRegist() {
		startActivity(new Intent(this, Register.class));
	}
}
