/*
 * Hosts the four bottom tabs and turns the login data passed in the launching Intent into the
 * app's current user. onCreate builds the tabs, copies each string extra into a JSONObject, parses
 * it into a LoginEnity, and replaces the stored user with it. Fragments reach back into this
 * activity through AccountFragmentInterface to open screens, start registration, switch tabs or
 * close. Leaving by back or by finishP2P first sets RESULT_OK with the current user's member id,
 * so the launching activity receives it.
 */
package com.teltalio.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.accont.AccontFragment;
import com.teltalio.p2p.accont.AccountFragmentInterface;
import com.teltalio.p2p.homepage.HomePageFragment;
import com.teltalio.p2p.invest.InvestFragment;
import com.teltalio.p2p.loan.LoanFragment;
import com.teltalio.p2p.login_register.Register;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements AccountFragmentInterface{

	/**
	 * Tabs are added in the order of the three arrays below, so one index picks the same tab from
	 * fragmentArray, iconArray and titleArray; the arrays must stay the same length and in step.
	 */
	private FragmentTabHost mTabHost;
	
	private Class fragmentArray[] = {HomePageFragment.class,InvestFragment.class,LoanFragment.class,AccontFragment.class};
	
	private int iconArray[] = {R.drawable.tab_bar_p2p_icon,R.drawable.tab_bar_woyaotouzi_icon,
			R.drawable.tab_bar_woyaodaikuan_icon,R.drawable.tab_bar_wodezhanghu_icon};
	
	private String titleArray[] = {"理财首页","我要投资","我要借款","我的账户"};

	LayoutInflater layoutInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		
		setupTabView();

		// A missing extra gives null, and org.json's put with a null value leaves that key out, so
		// absent fields are simply missing from jsonObj.
		LoginEnity loginEnity = new LoginEnity();
		JSONObject jsonObj = new JSONObject();
		Intent intent = getIntent();
		try {
			jsonObj.put("customerID", intent.getStringExtra("customerID"));
			jsonObj.put("P2PAccountID", intent.getStringExtra("P2PAccountID"));
			jsonObj.put("accountType", intent.getStringExtra("accountType"));
			jsonObj.put("mobilePhone", intent.getStringExtra("mobilePhone"));
			jsonObj.put("name", intent.getStringExtra("name"));
			jsonObj.put("age", intent.getStringExtra("age"));
			jsonObj.put("province", intent.getStringExtra("province"));
			jsonObj.put("city", intent.getStringExtra("city"));
			jsonObj.put("industry", intent.getStringExtra("industry"));
			jsonObj.put("marriage", intent.getStringExtra("marriage"));
			jsonObj.put("wage", intent.getStringExtra("wage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// loginEnity is replaced by whatever onParseResponse returns for jsonObj; the empty
		// instance above only serves as the receiver of that call.
		loginEnity = loginEnity.onParseResponse(jsonObj);
		// The previous user is cleared before the new one is saved, so the launching Intent always
		// sets the session.
		P2PApplication.logout();
		P2PApplication.onSaveCurrentUser(loginEnity, jsonObj);

	}

	private void setupTabView(){
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Index 2 below is the third tab, LoanFragment ("我要借款"). Its own click listener replaces
		// the tab widget's default switching, so that tab opens only after a login check and
		// otherwise starts registration.
		mTabHost.getTabWidget().setDividerDrawable(null);
		for( int i = 0;i < fragmentArray.length;i++){

			TabHost.TabSpec tarSpec = mTabHost.newTabSpec(titleArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tarSpec, fragmentArray[i], null);
		}
		mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!P2PApplication.isLogin()){
					doRegist();
				}else{
					mTabHost.setCurrentTab(2);
				}

			}
		});

	}
	
	private View getTabItemView(int index){
		// The inflater is created lazily on first use and shared by every tab view.
		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(this);
		}
		LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.tab_bottom_nav, null);
		TextView tvName = (TextView) linearLayout.findViewById(R.id.name);
		ImageView imageView = (ImageView) linearLayout.findViewById(R.id.icon);
		
		int id = iconArray[index];
		imageView.setImageResource(id);
		
		String title = titleArray[index];
		tvName.setText(title);
		
		// The footer dimension sets a minimum height so every tab item is at least as tall as the
		// footer.
		int height = getResources().getDimensionPixelSize(R.dimen.footer);
		linearLayout.setMinimumHeight(height);
		return linearLayout;
	}

	@Override
	public void doRegist() {
		Intent intent = new Intent(this, Register.class);
		startActivity(intent);
	}	
	
	
	@Override
	public void goActivity(Class targetClass, Bundle bundle) {
		Intent intent = new Intent(this, targetClass);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Back is handled on the press, not the release; the result is set, the activity finishes,
	    // and returning true stops the default back handling from also running.
	    if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()!=KeyEvent.ACTION_UP){
	    	result();
	    	MainActivity.this.finish();
	    	
	        return true;
	    }
		return super.dispatchKeyEvent(event);
	}
	
	
	/* (non-Javadoc)
	 * @see com.teltalio.p2p.accont.AccountFragmentInterface#finishP2P()
	 */
	@Override
	public void finishP2P() {
		result();
		this.finish();
	}
	
	
	/**
	 * Sends the current user's member id back under the key "p2pAccountID" with RESULT_OK; the
	 * caller must set it before finish so the result is delivered.
	 */
	private void result(){
		Intent result = new Intent();
		
		LoginEnity lEnity = new LoginEnity();
		lEnity = P2PApplication.getCurrentUser();
		
		Bundle bd = new Bundle();
		bd.putString("p2pAccountID", lEnity.getMemberId());
		
		result.putExtras(bd);
		
		setResult(RESULT_OK, result);
	}
	
	@Override
	public void setPage(int index){
		mTabHost.setCurrentTab(index);
	}
}
