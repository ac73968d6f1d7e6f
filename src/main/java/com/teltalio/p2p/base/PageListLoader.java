/*
 * Loads a paged list into an adapter-backed list. Callers bind() a context and an optional pull
 * view, then call load(1). Each successful reply either replaces the list (page 1) or appends to
 * it, updates the page counters and notifies the adapter. A pull-down reloads page 1, and a
 * pull-up loads the next page or reports that the last page is reached. Subclasses supply
 * request() and parse(), and may override isShowing().
 */
package com.teltalio.p2p.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * P2P 分页列表的加载：应答 data 为 {"PageCount":总页数, "List":[行]}，第 1 页替换列表，其后的页接在后面。
 * 绑定了下拉刷新视图时，下拉重新加载第 1 页，上拉加载下一页（已到最后一页时提示）。
 * 页面给出某一页的请求和一行的解析。
 */
public abstract class PageListLoader<T> implements AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private List<T> dataArray;
	private BaseAdapter adapter;
	private Context context;
	private AbPullToRefreshView mAbPullToRefreshView;
	/** 已加载到的页码、要请求的页码与总页数 */
	private int nowPage = 0;
	private int requestPage = 1;
	/**
	 * Starts at 1 with nowPage 0, so hasMore() is true before the first load.
	 */
	private int pageCount = 1;
	private P2PAsyncTask mLoadTask = null;

	public PageListLoader(List<T> dataArray, BaseAdapter adapter) {
		this.dataArray = dataArray;
		this.adapter = adapter;
	}

	/**
	 * 绑定页面和它的下拉刷新视图（没有时为 null），每次绑定换用新的加载任务
	 */
	public void bind(Context context, AbPullToRefreshView pullView) {
		this.context = context;
		mAbPullToRefreshView = pullView;
		if (pullView != null) {
			pullView.setOnHeaderRefreshListener(this);
			pullView.setOnFooterLoadListener(this);
			pullView.getHeaderView().setHeaderProgressBarDrawable(
					context.getResources().getDrawable(R.drawable.progress_circular));
			pullView.getFooterView().setFooterProgressBarDrawable(
					context.getResources().getDrawable(R.drawable.progress_circular));
		}
		// The task captures the context and pull view when it is created, so a rebind discards it
		// and the next load builds a new one.
		mLoadTask = null;
	}

	/** 请求第 page 页（后台线程） */
	protected abstract Response request(int page) throws PayException;

	/** 一行的数据，为 null 时不加入列表 */
	protected abstract T parse(JSONObject item);

	/** 应答回来时页面是否还在；Fragment 已离开 Activity 时返回 false，不再更新 */
	protected boolean isShowing() {
		return true;
	}

	/** 每次加载完（页面还在时）：结束下拉刷新视图的刷新和加载 */
	protected void onLoadFinish() {
		if (mAbPullToRefreshView == null) {
			return;
		}
		mAbPullToRefreshView.onHeaderRefreshFinish();
		mAbPullToRefreshView.onFooterLoadFinish();
	}

	/** 还有下一页 */
	public boolean hasMore() {
		return nowPage < pageCount;
	}

	public void loadNext() {
		load(nowPage + 1);
	}

	/** 加载第 pageIndex 页 */
	public void load(int pageIndex) {
		// Stored in a field because the reused task cannot take parameters; doInBack reads it when
		// it runs.
		requestPage = pageIndex;
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(context, mAbPullToRefreshView) {
				Response res = null;
				int page;

				@Override
				public void doInBack() {
					// Copied so the reply is applied to the page that was requested, even if
					// requestPage changes later.
					page = requestPage;
					try {
						res = request(page);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (!isShowing()) {
						// A detached page skips every update, including onLoadFinish.
						return;
					}
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						// Advances only on success; after a failure nowPage is unchanged, so
						// loadNext() asks for the same page again.
						nowPage = page;
						if (page == 1) {
							dataArray.clear();
						}
						JSONObject data = (JSONObject) res.data;
						if (data != null) {
							// Missing PageCount means 1. E.g. with PageCount 3, after page 2
							// hasMore() is true; after page 3 it is false.
							pageCount = data.optInt("PageCount", 1);
							JSONArray list = data.optJSONArray("List");
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									T item = parse(list.optJSONObject(i));
									if (item != null) {
										dataArray.add(item);
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
					// Runs after both success and failure, so the pull spinners always stop.
					onLoadFinish();
				}
			};
			mLoadTask.setMessage(context.getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		load(1);
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// At the last page it shows a toast and stops the footer spinner without sending a
		// request.
		if (nowPage >= pageCount) {
			showMsg(context.getResources().getString(R.string.has_bottom));
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			loadNext();
		}
	}

	private void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
