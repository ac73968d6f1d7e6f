/*
 * Base activity that attaches a shared header bar to whatever layout a subclass sets.
 * setContentView inflates the layout, looks up the header views by id and wires one click
 * listener. That listener sends the left text to doLeft and any other header view to doRight. The
 * setLeft, setCenter and setRight overloads configure those header views, so they need
 * setContentView to have run first. The class also supplies a centered long toast and one reused,
 * non-cancelable progress dialog.
 */
package com.teltalio.customer.customer;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.customer.BaseActivity;
import com.teltalio.customer.utils.LayoutInflaterUtils;
import com.teltalio.fastpayment.R;

public class WeijinBaseActivity extends BaseActivity {

	protected TextView tvRight;
	protected TextView tvCenter;
	protected TextView tvLeft;
	protected ImageView ivLeft;
	protected ImageView ivRight;
	protected ImageView ivCenter;
	public static final int ANIM_SLIDE = 1;// 渐渐向左方向移出，右方向移入模式
	public static final int ANIM_FADE = 2;// 淡入淡出效果

	@Override
	public void setContentView(int layoutResID) {
		// If the custom inflater returns null, the framework inflation is used and header ids are
		// searched from the window's decor view.
		View view = LayoutInflaterUtils.inflate(this, layoutResID, null);
		if (view != null) {
			super.setContentView(view);
		} else {
			super.setContentView(layoutResID);
			view = getWindow().getDecorView();
		}
		tvRight = (TextView) view.findViewById(R.id.tvHeaderRight);
		tvCenter = (TextView) view.findViewById(R.id.tvHeaderCenter);
		tvLeft = (TextView) view.findViewById(R.id.tvHeaderLeft);
		ivCenter = (ImageView) view.findViewById(R.id.ivHeaderCenter);
		if (tvLeft != null) {
			tvLeft.setOnClickListener(headerClicklistener);
		}
		// This class never assigns ivLeft or ivRight, so these branches run only if a subclass
		// sets them before calling setContentView.
		if (ivLeft != null) {
			ivLeft.setOnClickListener(headerClicklistener);
		}
		if (tvRight != null) {
			tvRight.setOnClickListener(headerClicklistener);
		}
		if (ivRight != null) {
			ivRight.setOnClickListener(headerClicklistener);
		}
	}

	private View.OnClickListener headerClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only tvHeaderLeft maps to doLeft; every other view using this listener, image views
			// included, triggers doRight.
			if (v.getId() == R.id.tvHeaderLeft) {
				doLeft();
			} else {
				doRight();
			}
		}
	};

	protected void setLeft(int resId) {
		tvLeft.setVisibility(View.VISIBLE);
		Drawable icon = this.getResources().getDrawable(resId);
		// setCompoundDrawables does not size the drawable, so bounds are set to its minimum width
		// and height or it would not show.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvLeft.setCompoundDrawables(icon, null, null, null);
	}

	protected void setLeft(int resId, String text) {
		tvLeft.setVisibility(View.VISIBLE);
		Drawable icon = this.getResources().getDrawable(resId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvLeft.setCompoundDrawables(icon, null, null, null);
		tvLeft.setText(text);
	}

	/**
	 * The text and image center views share one slot, and each setCenter overload hides the other
	 * view.
	 */
	protected void setCenter(int resId) {
		tvCenter.setVisibility(View.GONE);
		ivCenter.setVisibility(View.VISIBLE);
		ivCenter.setImageResource(resId);
	}

	protected void setCenter(String text) {
		ivCenter.setVisibility(View.GONE);
		tvCenter.setVisibility(View.VISIBLE);
		tvCenter.setText(text);
	}

	protected void setRight(int resId) {
		tvRight.setVisibility(View.VISIBLE);
		Drawable icon = this.getResources().getDrawable(resId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, icon, null);
	}

	protected void setRight(String text) {
		tvRight.setVisibility(View.VISIBLE);
		// Clears any icon left by an earlier setRight(int) so only the text shows.
		tvRight.setCompoundDrawables(null, null, null, null);
		tvRight.setText(text);
	}

	protected void setRight(int resId, String text) {
		tvRight.setVisibility(View.VISIBLE);
		Drawable icon = this.getResources().getDrawable(resId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvRight.setCompoundDrawables(null, null, icon, null);
		tvRight.setText(text);
	}

	protected void doRight() {

	}

	protected void doLeft() {
		finish();
	}

	protected void showToast(String msg) {
		// Null or empty messages show no toast.
		if (msg != null && msg.length() > 0) {
			Toast toast = Toast.makeText(this.getBaseContext(), msg,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	private ProgressDialog mProgress;

	@Override
	protected void showProgress(String msg) {
		// The dialog is built once and reused; later calls only change its message before showing
		// it again.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.setMessage(msg);
		mProgress.show();
	}

	@Override
	protected void cancelProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}
}
