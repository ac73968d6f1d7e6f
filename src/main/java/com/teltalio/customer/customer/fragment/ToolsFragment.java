/*
 * Shows the app's function tiles as pages of a ViewPager, three columns by four rows per page,
 * with a row of dots marking the current page. init() sets the title and calls initView().
 * initView() sizes the pager to the space left between header, status bar and footer, builds one
 * RelativeLayout per page from FunctionController.getApps(), and creates the dots before attaching
 * the pager adapter. Tapping a tile passes the host activity to the App stored in its tag. One
 * instance is shared through getInstance() until releaseResource() clears it.
 */
package com.teltalio.customer.customer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.BaseFragment;
import com.teltalio.customer.Config;
import com.teltalio.customer.controller.FunctionController;
import com.teltalio.model.SystermConfig;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.SystemConfig.ProductCode;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends BaseFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{

	public static final int PAGE_INDEX_CHAXUN = 1;
	
	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private LinearLayout dots;
	
	private String code = ProductCode.PosRechargeCode;
	
	/**
	 * Serves the page views prebuilt in initView; each page is its own key, so isViewFromObject is
	 * an identity check. viewList must exist before this adapter is attached, since getCount reads
	 * it.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View page, Object object) {
			return page == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
	};
	
	/**
	 * Every tile carries its App in the view tag, set in initView, and the click is delegated to
	 * that App with the host activity.
	 */
	private View.OnClickListener mAppClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			App mApp = (App)v.getTag();
			mApp.onClick(activity);
		}
	};
	
	private static ToolsFragment mToolsFragment;

	public static ToolsFragment getInstance() {
		if (mToolsFragment == null) {
			mToolsFragment = new ToolsFragment();
		}
		return mToolsFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.tools_activity;
	}

	@Override
	protected void init() {
		// Uses the configured application name as the title when a system config is available,
		// otherwise the app_name string.
		SystermConfig sc = BaseApplication.onGetSystemConfig();
		if(sc != null){
			setCenter(sc.getApplicationName());
		}else{
			setCenter(getString(com.teltalio.p2p.R.string.app_name));
		}
		initView();
	}
	
	@Override
	public void onResume() {
		LogUtil.log("ToolsFragment", "onResume  ........");
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
	}

	private void showLogoutDialog(){
		// The dialog is shown first, and its window content is then replaced with the shared
		// dialog layout; the message, OK and cancel views are looked up from that window.
		final AlertDialog dlg =  new AlertDialog.Builder(activity).create();
		dlg.show();
		
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_1);
		
		TextView message = (TextView)window.findViewById(R.id.dialog_message);
		message.setText(activity.getString(R.string.logout_hint));
		
		
		TextView ok = (TextView)window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				logOut();
			}
			
		});
		
		TextView cancel = (TextView)window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
			
		});
		
	}
	
	private void showCallDialog(){
		final AlertDialog dlg =  new AlertDialog.Builder(activity).create();
		dlg.show();
	
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_1);
	
		TextView message = (TextView)window.findViewById(R.id.dialog_message);
		message.setText(activity.getString(R.string.call_customservice));
	
	
		TextView ok = (TextView)window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the service number from resources filled in;
				// the user still places the call.
				String tel  = getResources().getString(R.string.companyphone); 
				Uri telUri = Uri.parse("tel:" + tel);
				Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
				activity.startActivity(intent);
				dlg.cancel();
			}
			
		});
		
		TextView cancel = (TextView)window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
			
		});
	}
	
	@Override
	public void releaseResource() {
		mToolsFragment = null;
	}
	
	private void logOut(){
		// Removes the stored login user before showing the login screen, then finishes the host
		// activity so going back does not return to it.
		BaseApplication.delLoginUser();
		activity.startActivity(new Intent(activity, LoginActivity.class));
		activity.finish();
	}
	
	private void queryProducts(String content){
		// Queries with the POS recharge code held in code, which is set only at declaration.
		ProductsActivity.open(activity, code, content);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Disables the dot of the selected page and enables all others, matching the initial state
		// where dot 0 starts disabled.
		for (int i = 0; i < dots.getChildCount(); i++) {
			View child = dots.getChildAt(i);
			child.setEnabled(i != arg0);
        }
	}
	
	private void initView(){
		Activity context = getActivity();
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		int headerH= context.getResources().getDimensionPixelSize(com.teltalio.p2p.R.dimen.header);
		int tabH = context.getResources().getDimensionPixelSize(R.dimen.footer);
		dots = (LinearLayout) view.findViewById(R.id.tools_bottom);
		int  statusBarHeight =BaseApplication.getStatusHeight(activity);
		int width = Config._ScreenWidth;
		// Pager height is the screen height minus header, status bar and footer; for example 1920
		// - 144 - 75 - 150 = 1551 px.
		int height = Config._ScreenHeight - headerH - statusBarHeight - tabH;
		int dotsH = 0;
		// The dots strip is given zero height, so it takes no vertical space.
		dots.getLayoutParams().height = dotsH;
		viewPager.getLayoutParams().width = width;
		viewPager.getLayoutParams().height = height;
		List<App> apps = FunctionController.getApps();
		int row = 4;
		int cols = 3;
		int pageSize = row * cols;
		// Ceiling division: 14 apps with 12 per page give 1 + 1 = 2 pages, while 12 apps give
		// exactly 1.
		int pageCount = apps.size() / pageSize + (apps.size() % pageSize > 0? 1 : 0);
		
		// Each tile is a third of the pager width and a quarter of its height; for example 1080 /
		// 3 = 360 px wide and 1551 / 4 = 387 px high.
		int appWidth = width / cols;
		int appHeight = height / row;
		
		LogUtil.log("Tool", "Config._ScreenHeight: " + Config._ScreenHeight + ",statusBarHeight: " + statusBarHeight + ",headerH: " + headerH + ",tabH: " + tabH + ",height: " + height + ",appHeight: " + appHeight);
		viewList = new ArrayList<View>();
		for(int i = 0; i < pageCount; i++){
			RelativeLayout view = new RelativeLayout(context);
			int index = 0;
			for(int j = 0; j < pageSize && i * pageSize + j < apps.size(); j++){
				// 12 equals pageSize, so index is the app's position in the whole list; the first
				// tile of the second page is index 12.
				index = i * 12 + j;
				App mApp = apps.get(index);
				LinearLayout appView = new LinearLayout(context);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(appWidth, appHeight);
				appView.setBackgroundResource(mApp.backgroundId);
				
				appView.setGravity(Gravity.CENTER);
				
				TextView content = new TextView(context);
				content.setGravity(Gravity.CENTER);
				content.setText(mApp.name);
				content.setCompoundDrawablePadding(2);
				content.setSingleLine();
				content.setTextSize(16);
				content.setTextColor(Color.parseColor("#FFFFFF"));
				Drawable icon = getResources().getDrawable(mApp.iconId);
				// Icon width is a third of the tile width, and its height keeps the drawable's
				// aspect ratio using integer math evaluated left to right: a 360 px tile and a 64
				// x 48 icon give 120 wide and 120 * 48 / 64 = 90 high.
				icon.setBounds(0, 0, appWidth / cols, appWidth / cols * icon.getMinimumHeight() / icon.getMinimumWidth());
					
				content.setCompoundDrawables(null, icon, null, null);	
				appView.addView(content);
				
				// Ids are index + 1 so that tile 0 also gets a nonzero id, which the layout rules
				// below need to refer to neighbouring tiles.
				appView.setId(index + 1);
				// A first-column tile goes below the first tile of the previous row, so index 3
				// goes below id 1 (tile 0). In a page's first row no sibling has that id, so the
				// tile stays at the top. Other tiles sit to the right of id index, the tile just
				// before them, aligned to its top and bottom.
				if(index % cols == 0){
					if(cols > 0)
						params.addRule(RelativeLayout.BELOW, index - cols + 1);
				}else{
					params.addRule(RelativeLayout.RIGHT_OF, index);
					params.addRule(RelativeLayout.ALIGN_TOP, index);
					params.addRule(RelativeLayout.ALIGN_BOTTOM, index);
				}
						
				appView.setLayoutParams(params);
				appView.setTag(mApp);
				appView.setOnClickListener(mAppClickListener);
				view.addView(appView);
			}
			
			viewList.add(view);
		}
		
		// Clears any dots from an earlier build, then adds one dot per page; the first starts
		// disabled to mark page 0 as current.
		dots.removeAllViews();
		for (int i = 0; i < viewList.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(R.drawable.icon_dot);
			dot.setPadding(8, 0, 8, 0);
			if (i == 0) {
				dot.setEnabled(false);
			} else {
				dot.setEnabled(true);
			}
			dots.addView(dot);
		}

		viewPager.setAdapter(pagerAdapter);
		// Page changes come back to onPageSelected, which updates the dots.
		viewPager.setOnPageChangeListener(this);
	}
}
