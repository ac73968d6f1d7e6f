/*
 * Base fragment that inflates its layout once, keeps that view across view re-creation and wires
 * up a common header with left, center and right items. Subclasses supply the layout ID and
 * init(). init() runs only on the first inflation, and later onCreateView calls run update()
 * instead. Each fragment registers itself with the application on attach. It is also a back-press
 * listener of its BaseActivity for as long as its view exists. By default it returns false from
 * onBackPress, so the back key proceeds normally. Header clicks go to doLeft or doRight for
 * subclasses to override.
 */
package com.teltalio.customer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.customer.utils.LayoutInflaterUtils;
import com.teltalio.fastpayment.R;
import com.teltalio.payplugin.PayManager;

public abstract class BaseFragment extends Fragment implements BaseActivity.BackPressListener{

	/**
	 * The host activity, set in onAttach. The fragment must be attached to a BaseActivity.
	 */
	protected BaseActivity activity;
	protected View view;
	private ViewGroup mViewGroup;
	private TextView tvRight;
	private TextView tvCenter;
	private TextView tvLeft;
	private ImageView ivCenter;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Null is passed, so the base class does not restore saved fragment state.
		super.onCreate(null);
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any host that is not a BaseActivity throws a ClassCastException here.
		this.activity = (BaseActivity)activity;
		BaseApplication.getInstance().registerFragments(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the cached view means the next onCreateView inflates the layout again and runs
		// init().
		view = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int viewId = getLayoutId();
		// Checked before inflation. A zero or negative ID throws.
		if(viewId <= 0) throw new RuntimeException("must provide an effective layout ID！");
		// Paired with the removal in onDestroyView, so the fragment is a listener only while its
		// view exists.
		activity.registerBackPressListener(this);
		if(view == null){
			view = LayoutInflaterUtils.inflate(activity, getLayoutId(), null);
			// Every layout must contain these four header IDs. A missing left or right item fails
			// on the setOnClickListener calls below.
			tvRight = (TextView) view.findViewById(R.id.tvHeaderRight);
			tvCenter = (TextView) view.findViewById(R.id.tvHeaderCenter);
			tvLeft = (TextView) view.findViewById(R.id.tvHeaderLeft);
			ivCenter = (ImageView)  view.findViewById(R.id.ivHeaderCenter);
			
			tvLeft.setOnClickListener(headerClicklistener);
			tvRight.setOnClickListener(headerClicklistener);
			if(view != null){
				init();
			}
		}else{
			update();
		}
		
		// A retained view may still belong to its previous container. It is detached here so the
		// new container can add it, because a view can have only one parent.
		if(view != null){
			ViewGroup vg = (ViewGroup)view.getParent();
			if(vg != null){
				vg.removeView(view);
			}
		}
		return view;
	}
	
	protected abstract int getLayoutId();
	
	protected abstract void init();
	
	/**
	 * Bounds must be set explicitly because setCompoundDrawables does not size the drawable. Here
	 * they use the drawable's minimum size.
	 */
	protected void setLeft(int resID){
		tvLeft.setVisibility(View.VISIBLE);
		Drawable icon = getResources().getDrawable(resID);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvLeft.setCompoundDrawables(icon, null, null, null);
	}
	
	protected void setLeft(int resID,String str){
		tvLeft.setVisibility(View.VISIBLE);
		Drawable icon = getResources().getDrawable(resID);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvLeft.setCompoundDrawables(icon, null, null, null);
		tvLeft.setText(str);
	}

	/**
	 * The center shows either the image or the text, never both at once.
	 */
	protected void setCenter(int resID){
		tvCenter.setVisibility(View.GONE);
		ivCenter.setVisibility(View.VISIBLE);
		ivCenter.setImageResource(resID);
	}
	
	protected void setCenter(String str){
		ivCenter.setVisibility(View.GONE);
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(str);
	}
	
	
	protected void setRight(int resID){
		tvRight.setVisibility(View.VISIBLE);
		Drawable icon = getResources().getDrawable(resID);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, icon, null);
	}
	
	protected void setRight(int resID,String str){
		tvRight.setVisibility(View.VISIBLE);
		Drawable icon = getResources().getDrawable(resID);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, icon, null);
		tvRight.setText(str);
	}
	
	/**
	 * 顶部左右按钮点击事件
	 */
	private View.OnClickListener headerClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any click that does not come from the left item, meaning the right item, goes to
			// doRight.
			if(v.getId() == R.id.tvHeaderLeft){
				doLeft();
			}else{
				doRight();
			}
		}
	};
	
	protected void doRight(){
		
	}
	
	protected void doLeft(){
			
	}
	
	public void update(){
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	public void onResume(){
		super.onResume();
		if(view != null && needRemove()){
			//防止重复添加造成的报错
			ViewGroup parent = (ViewGroup)view.getParent();
			if(parent == null &&  mViewGroup != null){
				mViewGroup.addView(view);
			}
		}
	}

	protected boolean needRemove(){
		return true;
	}
	
	
	
	/*
	 * （非 Javadoc）
	 * @see com.teltalio.customer.BaseActivity.BackPressListener#onBackPress()
	 */
	@Override
	public boolean onBackPress() {
		// Not consuming the event lets BaseActivity ask the next listener and then dispatch
		// normally.
		return false;
	}

	/*
	 * （非 Javadoc）
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView(){
		// Unregisters before the base teardown, so the activity no longer routes back presses to
		// this fragment.
		activity.removeBackPressListener(this);
		super.onDestroyView();
	}
	
	public void releaseResource() {
	}
	
	//显示不跳转的Toast
	protected void showMsg(String str) {
		if (str != null && str.length() > 0) {
			Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
		}
	}
	
	
	protected PayManager getApi(){
		return PayManager.getInstance(BaseApplication.baseUrl);
	}
}
