package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Stands in for AndBase's com.ab.view.pullview.AbPullToRefreshView, which no package registry
 * serves. It wraps one list (its child in the layout): pulling the list down while it shows its
 * first row starts a header refresh, pulling it up while it shows its last row starts a footer
 * load. The strip stays until the caller reports the end with onHeaderRefreshFinish() or
 * onFooterLoadFinish().
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AbListViewHeader mHeaderView;
	private AbListViewFooter mFooterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	private boolean mHeaderRefreshing = false;
	private boolean mFooterLoading = false;
	private int mPullState = PULL_NONE;
	private float mDownY;
	private final int mTouchSlop;
	/** 拖动超过这个距离才触发刷新 */
	private final int mTriggerDistance;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new AbListViewHeader(context);
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureFooter();
	}

	/** footer 放在布局中的列表之后 */
	private void ensureFooter() {
		if (mFooterView == null) {
			mFooterView = new AbListViewFooter(getContext());
			addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public AbListViewHeader getHeaderView() {
		return mHeaderView;
	}

	public AbListViewFooter getFooterView() {
		ensureFooter();
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	/** 是否正在下拉刷新或上拉加载 */
	public boolean isRefreshing() {
		return mHeaderRefreshing || mFooterLoading;
	}

	public void onHeaderRefreshFinish() {
		mHeaderRefreshing = false;
		mHeaderView.hide();
	}

	public void onFooterLoadFinish() {
		mFooterLoading = false;
		getFooterView().hide();
	}

	/** 列表控件：header 与 footer 之外的第一个子控件 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentAtTop() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return content == null || content.getScrollY() == 0;
	}

	private boolean isContentAtBottom() {
		View content = getContentView();
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			if (count == 0) {
				return true;
			}
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshing()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isContentAtTop()) {
				mPullState = PULL_DOWN;
				return true;
			}
			if (dy < -mTouchSlop && mOnFooterLoadListener != null && isContentAtBottom()) {
				mPullState = PULL_UP;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing()) {
			return false;
		}
		float dy = event.getY() - mDownY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_DOWN) {
				mHeaderView.showPull(dy >= mTriggerDistance);
			} else if (mPullState == PULL_UP) {
				getFooterView().showPull(-dy >= mTriggerDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPullState == PULL_DOWN) {
				if (dy >= mTriggerDistance) {
					headerRefreshing();
				} else {
					mHeaderView.hide();
				}
			} else if (mPullState == PULL_UP) {
				if (-dy >= mTriggerDistance) {
					footerLoading();
				} else {
					getFooterView().hide();
				}
			}
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!isRefreshing()) {
				mHeaderView.hide();
				getFooterView().hide();
			}
			mPullState = PULL_NONE;
			return true;
		default:
			return true;
		}
	}

	private void headerRefreshing() {
		mHeaderRefreshing = true;
		mHeaderView.showRefreshing();
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerLoading() {
		mFooterLoading = true;
		getFooterView().showLoading();
		if (mOnFooterLoadListener != null) {
			mOnFooterLoadListener.onFooterLoad(this);
		}
	}
}
