/*
 * Home page fragment. It builds its view once and keeps it, then fills an advertising banner,
 * platform turnover statistics and a list of recommended products. The ad banner first shows saved
 * ads, and AdvertisingBean later delivers fresh ones through onCompelete. One reused task fetches
 * the statistics and the products together, both on first creation and on every pull-down refresh.
 * Clicks are forwarded to the host activity only when it implements AccountFragmentInterface.
 */
package com.teltalio.p2p.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.bean.AdvertisingBean;
import com.teltalio.bean.BeanListener;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.model.Advertising;
import com.teltalio.p2p.R;
import com.teltalio.p2p.accont.AccountFragmentInterface;
import com.teltalio.p2p.invest.ProductListAdapter;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.view.AdvertisingView;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理财首页：返回按钮（退出P2P）、广告、平台成交统计、推荐项目（下拉刷新），“更多”切到我要投资
 */
public class HomePageFragment extends Fragment implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, BeanListener {

	/** 统计项：数据键前缀与笔数、金额控件 */
	private static final String[] STATISTIC_KEYS = { "Today", "Yesterday", "ThisMonth", "LastMonth", "Year", "History" };
	/**
	 * Parallel to STATISTIC_KEYS: index i pairs a key with its count view and its amount view, so
	 * all three arrays must keep the same order and length.
	 */
	private static final int[] NUM_IDS = { R.id.tongji_today_num, R.id.tongji_yesterday_num,
			R.id.tongji_this_month_num, R.id.tongji_last_month_num, R.id.tongji_year_num, R.id.tongji_history_num };
	private static final int[] YUAN_IDS = { R.id.tongji_today_yuan, R.id.tongji_yesterday_yuan,
			R.id.tongji_this_month_yuan, R.id.tongji_last_month_yuan, R.id.tongji_year_yuan, R.id.tongji_history_yuan };

	/**
	 * Built once and reused, so data and ads survive the fragment being shown again.
	 */
	private View cacheView;
	private AdvertisingView adsView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ProductListAdapter adapter;
	private P2PAsyncTask mLoadTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On first creation the view is built and loaded. Otherwise it is detached from its old
		// parent so the container can add it again.
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.homepagefragment, container, false);
			cacheView.findViewById(R.id.homepageFragmentBackButton).setOnClickListener(this);
			cacheView.findViewById(R.id.homepageFragmentNav_title).setOnClickListener(this);
			mAbPullToRefreshView = (AbPullToRefreshView) cacheView.findViewById(R.id.homePageStyle1PullRefreshView);
			mAbPullToRefreshView.setOnHeaderRefreshListener(this);
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					getResources().getDrawable(R.drawable.progress_circular));
			ListView listView = (ListView) cacheView.findViewById(R.id.homePageList);
			adapter = new ProductListAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			// 广告：先显示保存的，再从广告服务器更新；高宽比 286:640
			adsView = new AdvertisingView(getActivity());
			((ViewGroup) cacheView.findViewById(R.id.vp_homepagefragment)).addView(adsView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, P2PApplication.SCREEN_WIDTH * 286 / 640));
			// Shows the saved ads at once; this fragment is the listener that receives the updated
			// list.
			adsView.setmAdvertisings(new AdvertisingBean(getActivity(), this, "", P2PApplication.advertisementUrl)
					.getAdvertising(Define.AdvertisingType.P2P));
			adsView.notifyDataChanged();
			loadData();
		} else {
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if (parent != null) {
				parent.removeView(cacheView);
			}
		}
		return cacheView;
	}

	/**
	 * 统计和推荐项目一起加载
	 */
	private void loadData() {
		// One task reused for the first load and every refresh.
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(getActivity(), mAbPullToRefreshView) {
				Response statistic = null;
				Response products = null;

				@Override
				public void doInBack() {
					LoginEnity user = P2PApplication.getCurrentUser();
					// Without a logged-in user the statistics are requested with an empty member
					// ID.
					String memberId = user == null ? "" : user.getMemberId();
					try {
						statistic = P2PNetworkInterface.P2PGetSiteStatistic(getActivity(), P2PApplication.baseUrl, memberId);
					} catch (PayException e) {
						e.printStackTrace();
						statistic = new Response();
						// Only the message is recorded here; onPosExcute ignores a failed
						// statistics reply.
						statistic.errorMsg = e.getMessage();
					}
					try {
						// 不按会员筛选，全部状态，IsTop=1 推荐项目，第一页
						products = P2PNetworkInterface.P2PProductListV194(getActivity(), P2PApplication.baseUrl,
								"", "1", "10", "-1", "1");
					} catch (PayException e) {
						e.printStackTrace();
						products = new Response();
						products.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// Detached fragment: results are dropped and the header spinner is left as is.
					if (getActivity() == null) {
						return;
					}
					// A failed statistics reply keeps the previous figures and shows no message.
					if (statistic.flag != 0) {
						refreshStatistic((JSONObject) statistic.data);
					}
					if (products.flag != 0) {
						refreshProducts((JSONObject) products.data);
					} else {
						// A failed product reply keeps the current list and shows the error.
						showMsg(products.errorMsg);
					}
					mAbPullToRefreshView.onHeaderRefreshFinish();
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	private void refreshStatistic(JSONObject data) {
		if (data == null) {
			return;
		}
		// Keys are built from a prefix, e.g. "Today" reads "TodayCount" and "TodayMoney". A
		// missing value counts as "0", so a count of "5" shows "5笔".
		for (int i = 0; i < STATISTIC_KEYS.length; i++) {
			((TextView) cacheView.findViewById(NUM_IDS[i])).setText(data.optString(STATISTIC_KEYS[i] + "Count", "0") + "笔");
			((TextView) cacheView.findViewById(YUAN_IDS[i])).setText(
					FormatString.formatStringToTwoDecimalStatic(data.optString(STATISTIC_KEYS[i] + "Money", "0")) + "元");
		}
	}

	private void refreshProducts(JSONObject data) {
		// Cleared first, so a reply with no data leaves the list empty.
		adapter.getData().clear();
		if (data != null) {
			JSONArray list = data.optJSONArray("List");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					ProductListEnity enity = ProductListEnity.onParseResponse(list.optJSONObject(i));
					if (enity != null) {
						adapter.getData().add(enity);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Activity activity = getActivity();
		// Clicks are ignored unless the host activity implements AccountFragmentInterface.
		if (!(activity instanceof AccountFragmentInterface)) {
			return;
		}
		AccountFragmentInterface mMainActivity = (AccountFragmentInterface) activity;
		int id = v.getId();
		if (id == R.id.homepageFragmentBackButton) {
			mMainActivity.finishP2P();
		} else if (id == R.id.homepageFragmentNav_title) {
			// 更多项目：切到“我要投资”
			mMainActivity.setPage(1);
		}
	}

	@Override
	public void onStart(String tag) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCompelete(String tag, Object result) {
		// The result is cast to a list of Advertising and replaces the banner contents.
		adsView.setmAdvertisings((List<Advertising>) result);
		adsView.notifyDataChanged();
	}

	@Override
	public void onError(String tag, String code, String msg) {
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down reloads both the statistics and the products.
		loadData();
	}

	private void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
