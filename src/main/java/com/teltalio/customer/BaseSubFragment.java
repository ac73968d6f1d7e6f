/*
 * Base for a child Fragment with no title bar; subclasses supply getLayoutId and init, and init
 * runs only on the first inflate.
 */
package com.teltalio.customer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltalio.customer.utils.LayoutInflaterUtils;

/**
 * 嵌在页面中的子Fragment（没有顶部标题栏）
 * 布局只加载一次，之后再次显示时复用同一个view
 */
public abstract class BaseSubFragment extends Fragment {

	protected View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int viewId = getLayoutId();
		// A layout ID of 0 or less throws before any inflating happens.
		if(viewId <= 0) throw new RuntimeException("must provide an effective layout ID！");
		if(view == null){
			view = LayoutInflaterUtils.inflate(getActivity(), viewId, null);
			init();
		}else{
			//防止重复添加造成的报错
			ViewGroup vg = (ViewGroup)view.getParent();
			// The kept view may still be attached to its old container; handing it back without
			// detaching it would make the new parent throw IllegalStateException.
			if(vg != null){
				vg.removeView(view);
			}
		}
		return view;
	}

	protected abstract int getLayoutId();

	protected abstract void init();

	//显示不跳转的Toast
	protected void showMsg(String str) {
		// Null or empty text, or a fragment that is not attached, shows nothing.
		if (str != null && str.length() > 0 && getActivity() != null) {
			Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
		}
	}
}
