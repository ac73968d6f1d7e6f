/*
 * Adds a footer row to a ListView for loading more pages. setCanPullUp adds or removes the footer,
 * and onTouchEvent moves between NORMAL and READY as the user pulls past the end. Release in READY
 * switches to REFRESHING and calls onRefresh. The view stays REFRESHING until the caller calls
 * refreshComplete. Every touch still goes on to ListView, so scrolling works as usual.
 */
package com.teltalio.customer.utils.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的列表
 * 可以上拉时（setCanPullUp(true)）列表最后多一行提示；滑到底部后继续上拉超过一定距离再松手，
 * 调用 OnRefreshListener.onRefresh() 加载下一页，加载完后调用 refreshComplete()
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The state sets the footer text and decides what a release does.
	 */
	private static final int STATE_NORMAL = 0;		// 上拉加载更多
	private static final int STATE_READY = 1;		// 松开加载更多
	private static final int STATE_REFRESHING = 2;	// 正在加载

	private TextView mFooter;
	/**
	 * Keeps addFooterView and removeFooterView from running twice.
	 */
	private boolean mFooterAdded = false;
	private boolean mCanPullUp = false;
	private int mState = STATE_NORMAL;
	/**
	 * -1 means no gesture is tracked.
	 */
	private float mDownY = -1;
	/**
	 * The pull needed past the bottom: 40 dp, which is 80 px at density 2.
	 */
	private int mPullDistance;
	private OnRefreshListener mRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Computed once from the display density.
		mPullDistance = (int) (40 * density);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setTextColor(Color.GRAY);
		mFooter.setTextSize(14);
		int padding = (int) (12 * density);
		mFooter.setPadding(padding, padding, padding, padding);
		// Sets the footer's first text before it is ever added.
		setState(STATE_NORMAL);
	}

	/**
	 * 是否还有下一页；没有时去掉底部的提示行
	 */
	public void setCanPullUp(boolean canPullUp) {
		mCanPullUp = canPullUp;
		// The footer is added only when more pages exist and it is not already there.
		if (canPullUp && !mFooterAdded) {
			addFooterView(mFooter);
			mFooterAdded = true;
		} else if (!canPullUp && mFooterAdded) {
			removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	public boolean canPullUp() {
		return mCanPullUp;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 下一页加载结束（成功或失败）后调用，恢复上拉
	 */
	public void refreshComplete() {
		setState(STATE_NORMAL);
	}

	/**
	 * Sets the state and the footer text together, so the two always match.
	 */
	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_READY:
			mFooter.setText("松开加载更多");
			break;
		case STATE_REFRESHING:
			mFooter.setText("正在加载...");
			break;
		default:
			mFooter.setText("上拉加载更多");
			break;
		}
	}

	/**
	 * 最后一行（提示行）已经显示出来
	 */
	private boolean isBottom() {
		// getCount includes the footer, so this is true once the footer's position is visible.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remembers where the finger touched down.
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 上拉的距离从滑到底部时算起
			if (mDownY < 0 || !isBottom()) {
				mDownY = ev.getY();
			}
			// While REFRESHING, moves do not change the state.
			if (mCanPullUp && mState != STATE_REFRESHING && isBottom()) {
				// Y shrinks when the finger moves up. From 500 to 410 is 90, which is more than
				// 80, so the state becomes READY. Moving back down returns it to NORMAL.
				setState(mDownY - ev.getY() > mPullDistance ? STATE_READY : STATE_NORMAL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends tracking. A CANCEL in READY also starts a load, the same as UP.
			mDownY = -1;
			if (mState == STATE_READY) {
				// Without a listener, or after paging was turned off, READY just goes back to
				// NORMAL.
				if (mCanPullUp && mRefreshListener != null) {
					setState(STATE_REFRESHING);
					mRefreshListener.onRefresh();
				} else {
					setState(STATE_NORMAL);
				}
			}
			break;
		default:
			break;
		}
		// Passes every event on to ListView, which still scrolls the list.
		return super.onTouchEvent(ev);
	}
}
