/*
 * Shows a banner carousel: a full-size ViewPager of pooled ImageViews with a centred row of
 * RadioButton indicators along the bottom. Callers pass a list to setmAdvertisings and then call
 * notifyDataChanged, which resizes the pool, rebuilds the indicators and starts auto-advance.
 * Images are loaded lazily, for page 0 when data changes and for any page when it becomes
 * selected. A 4-second CountDownTimer restarts itself on each finish and moves one page forward
 * each time, wrapping to the first page and pausing while a finger is down on the pager. The timer
 * is cancelled on detach and restarted on attach once an adapter exists.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.teltalio.model.Advertising;
import com.teltalio.payplugin.R;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.ImageUtils;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingView extends RelativeLayout implements View.OnClickListener,
		View.OnTouchListener {

	private ViewGroup mViewIndicatorGroup;

	private ViewPager mViewPager;

	private PagerAdapter mPagerAdapter = null;

	private List<Advertising> mAdvertisings;

	private List<ImageView> views;

	private Context mContext;

	private Define.AdvertisingType mAdvertisingType = Define.AdvertisingType.Customer;

	private CountDownTimer timer;

	private boolean fingerOnTouch = false;

	/** ViewPager轮换间隔时间(ms) */
	private final int IVAL_TIME = 4000;

	/**
	 * Set as this layout's background in init, so it shows through wherever the pager has no page
	 * drawn.
	 */
	private int errorImageId = R.drawable.ad_customer_2;

	public AdvertisingView(Context context) {
		super(context);
		init(context);
	}

	public AdvertisingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AdvertisingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mAdvertisings = new ArrayList<Advertising>();
		views = new ArrayList<ImageView>();
		addViewPager();
		addIndicatorGroup();

		setBackgroundResource(errorImageId);

		// Duration and interval are equal, so onTick has no work to do. The timer is only created
		// here, and notifyDataChanged or onAttachedToWindow starts it.
		timer = new MyTimer(IVAL_TIME, IVAL_TIME);
	}

	/**
	 * adds the indicator group to the bottom of this view
	 */
	private void addIndicatorGroup() {
		mViewIndicatorGroup = new RadioGroup(mContext);
		mViewIndicatorGroup.setBackgroundColor(Color.TRANSPARENT);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		((RadioGroup) mViewIndicatorGroup).setOrientation(RadioGroup.HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, getId());
		((RadioGroup) mViewIndicatorGroup).setGravity(Gravity.CENTER);
		mViewIndicatorGroup.setLayoutParams(params);
		mViewIndicatorGroup.setPadding(0, 0, 0, 18);
		addView(mViewIndicatorGroup);
	}

	/**
	 * adds the ViewPager to this view
	 * 
	 */
	private void addViewPager() {
		mViewPager = new ViewPager(mContext);
		mViewPager.setOnPageChangeListener(new PageChanger());
		mViewPager.setOnTouchListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(params);
		addView(mViewPager);
	}

	/**
	 * Only the reference is stored. Nothing on screen changes until notifyDataChanged is called.
	 */
	public void setmAdvertisings(List<Advertising> mAdvertisings) {
		this.mAdvertisings = mAdvertisings;
	}

	/**
	 * initAdapter runs first so the pool and page count match the new list before the indicators
	 * and the timer use them.
	 */
	public void notifyDataChanged() {
		initAdapter();
		initIndicator();

		startTimer();
	}

	/**
	 * A null or empty list clears the current pages and returns early.
	 */
	private void initAdapter() {
		if (mAdvertisings == null || mAdvertisings.size() <= 0) {
			views.clear();
			if (mPagerAdapter != null) {
				mPagerAdapter.notifyDataSetChanged();
			}
			return;
		}

		int size = mAdvertisings.size();
		// ImageViews are reused across calls. Only the missing ones are created, and surplus
		// ones are removed below.
		for (int i = views.size(); i < size; i++) {
			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(view);
		}

		// count is re-read after each removal, so the loop trims from the end until the pool
		// matches the list. Example: a pool of 5 with 3 ads removes indices 4 and then 3.
		for (int i = size, count = views.size(); i < count; count = views
				.size()) {
			views.remove(count - 1);
		}

		if (mPagerAdapter == null) {
			mPagerAdapter = new Adapter();
			mViewPager.setAdapter(mPagerAdapter);
		} else {
			mPagerAdapter.notifyDataSetChanged();
		}

		// Only page 0 is loaded here. Other pages get their image in onPageSelected. Indicator ids
		// are position + 1, so id 1 marks page 0.
		mViewPager.setCurrentItem(0);

		ImageView view = views.get(0);
		Advertising ad = mAdvertisings.get(0);

		((RadioGroup) mViewIndicatorGroup).check(1);

		ImageUtils.getInstace(mContext).display(view, ad.getUrl());
	}

	class Adapter extends PagerAdapter {

		public Adapter() {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
			// notifyDataSetChanged, so a resized pool is fully redrawn.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// Each page object is the pooled ImageView itself, so it is removed directly, even
			// after it has left the pool. isViewFromObject relies on that identity.
			container.removeView((View) arg2);
		}

		@Override
		public Object instantiateItem(ViewGroup arg0, int position) {

			// The pooled ImageView for that position is placed in the container and returned as
			// the page key.
			ImageView item = views.get(position);

			LogUtil.log("Ads", "position:" + position);

			arg0.addView(item, 0);

			return item;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No page state is kept across state saves.
			return null;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	/**
	 * Forms the auto-advance loop: each onFinish calls startTimer, which moves the page and starts
	 * this countdown again.
	 */
	class MyTimer extends CountDownTimer {

		public MyTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			startTimer();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	/**
	 * Builds one indicator button per page. With one page or fewer it returns before touching
	 * existing buttons. Existing buttons are reused, missing ones are appended, and extra ones are
	 * removed from the end.
	 */
	private void initIndicator() {
		if (mAdvertisings == null) {
			return;
		}

		int pageCounts = mAdvertisings.size();

		if (pageCounts <= 1) {
			return;
		}

		int childCount = mViewIndicatorGroup.getChildCount();

		for (int i = childCount; i < pageCounts; i++) {

			RadioButton rb = new RadioButton(mContext);
			// The button of page i has id i + 1.
			rb.setId(i + 1);
			// The size is 58 by 10 in raw pixels, not dp.
			RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(58, 10);
			rb.setBackgroundResource(R.drawable.plugin_ads_indicator_bg);
			rb.setPadding(0, 0, 15, 0);

			rp.rightMargin = 4;
			rp.leftMargin = 4;
			// The transparent drawable hides the radio circle, so only the background resource
			// shows the checked state.
			ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);// 用ColorDrawable的构造方法代替XML
			rb.setButtonDrawable(cd);// 方法里填入一个空的ColorDrawable对象，完美！
			rb.setLayoutParams(rp);
			mViewIndicatorGroup.addView(rb);
		}

		// childCount is re-read after each removal. Example: 5 buttons with 3 pages removes the
		// buttons at indices 4 and 3.
		for (; childCount > pageCounts; childCount = mViewIndicatorGroup
				.getChildCount()) {
			mViewIndicatorGroup.removeViewAt(childCount - 1);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private class PageChanger implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The image is fetched again each time a page is selected, and the indicator with id
			// position + 1 is checked.
			ImageView view = views.get(position);
			Advertising ad = mAdvertisings.get(position);

			((RadioGroup) mViewIndicatorGroup).check(position + 1);

			ImageUtils.getInstace(mContext).display(view, ad.getUrl());
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Records whether a finger is down so startTimer skips advancing while the user holds the
		// pager. Returning false leaves the event to the ViewPager, so swiping still works.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fingerOnTouch = false;
			break;
		case MotionEvent.ACTION_DOWN:
			fingerOnTouch = true;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The restart happens only when an adapter exists, which means notifyDataChanged has run
		// with a non-empty list at least once.
		if (mPagerAdapter != null) {
			timer.cancel();
			timer.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer is cancelled before super so no onFinish can advance the pager after this view
		// has left the window.
		timer.cancel();
		super.onDetachedFromWindow();
	}

	/**
	 * Each call moves one page at once and restarts the 4-second countdown, even when the move is
	 * skipped because a finger is down. Example with 3 pages: item 2 wraps to 0, and item 0 goes
	 * to 1.
	 */
	private void startTimer() {
		timer.cancel();
		if (!fingerOnTouch) {
			if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
				int count = mPagerAdapter.getCount();
				int cI = mViewPager.getCurrentItem();
				if (cI == count - 1) {
					cI = 0;
				} else {
					cI++;
				}
				mViewPager.setCurrentItem(cI, true);
			}
		}
		timer.start();
	}
}
