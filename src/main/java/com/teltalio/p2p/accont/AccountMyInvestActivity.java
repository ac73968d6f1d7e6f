/*
 * Shows the signed-in member's investments as a paged list that supports pull-to-refresh and
 * load-more, and opens a product detail screen when a row is tapped. onCreate prepares the shared
 * list, the image loader and the pull view, then requests page 1. loadData runs one reusable
 * background task that fetches a page of 10 items and appends the parsed entries to dataArray. The
 * inner adapter renders dataArray. Header refresh resets the page to 1 and clears the list. Footer
 * load advances the page until pageCount is reached.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.p2p.invest.ProductDetailActivity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的投资
 * onCreate()中运行setListView()(用以加载定制列表)和loadData(-1)
 */
public class AccountMyInvestActivity extends Base_Activity implements AdapterView.OnItemClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	private ListView listView;
	/**
	 * Created in the constructor, before onCreate. The adapter reads the dataArray field on every
	 * call, so a list replaced by onHeaderRefresh is picked up once notifyDataSetChanged runs.
	 */
	private RecoderConditionAdapter recoderConditionAdapter;

	// 下拉刷新
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based page number sent with each request. onFooterLoad increments it, a failed load steps
	 * it back, and onHeaderRefresh resets it.
	 */
	private int nowPage = 1;				//当前页码
	/**
	 * Kept as the raw "PageCount" string from the latest response and parsed only in onFooterLoad.
	 * Its starting value of "1" means a single page is assumed until the first response arrives.
	 */
	private String pageCount = "1";	//总页码数
	private AbImageLoader mAbImageLoader = null;

	/**
	 * Built on the first loadData call and re-executed afterwards, so the type it sends is always
	 * the one captured at that first call.
	 */
	private P2PAsyncTask mLoginTask = null;
	private List<ProductListEnity> dataArray;

	//初始化recoderConditionAdapter
	public AccountMyInvestActivity() {
		this.recoderConditionAdapter = new RecoderConditionAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_itemized);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("我的投资");

		// Must be assigned before setListView attaches the adapter, because getCount reads this
		// list.
		dataArray = new ArrayList<ProductListEnity>();
		//设置图片
		mAbImageLoader = AbImageLoader.newInstance(this);
		mAbImageLoader.setLoadingImage(R.drawable.loadtu);
		mAbImageLoader.setErrorImage(R.drawable.morentupian);
		mAbImageLoader.setEmptyImage(R.drawable.morentupian);
		// 设置图片的宽和高
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);

		// Runs before loadData because the task is constructed with mAbPullToRefreshView, which is
		// only looked up here.
		setListView();
		loadData(-1);
	}

	private void setListView(){
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountMypurseItemizedPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		// 设置进度条的样式
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
				.setFooterProgressBarDrawable(
						this.getResources().getDrawable(
								R.drawable.progress_circular));
		
		//开始加载列表
		this.listView = (ListView) findViewById(R.id.accountMypurseItemizedList);
		this.listView.setOnItemClickListener(this);
		this.listView.setAdapter(this.recoderConditionAdapter);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes dataArray directly, since no header rows are added to the ListView.
		ProductListEnity enity = dataArray.get(position);

		Bundle bundle = new Bundle();
		// The detail screen receives the loan ID under the key "ProductID", along with the member
		// ID.
		bundle.putString("ProductID", enity.getLoanID());
		bundle.putString("MemberId", enity.getMemberId());
		goActivity(ProductDetailActivity.class, bundle);
	}

	public class RecoderConditionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductListEnity mItem = (ProductListEnity) getItem(position);
			FormatString mFormatString = new FormatString();
			if (mItem != null) {
				ViewHolder mViewHolder;
				if (convertView == null) {
					// Inflates and caches child views only when no recycled row is supplied, which
					// keeps findViewById calls out of scrolling.
					convertView = getLayoutInflater().inflate(
							R.layout.homepagestyle1fragment_item, null);
					mViewHolder = new ViewHolder();
					mViewHolder.productName = (TextView) convertView.findViewById(R.id.productName);
					mViewHolder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
					mViewHolder.profitNum = (TextView) convertView.findViewById(R.id.profitNum);
					mViewHolder.timeLimitNum = (TextView) convertView.findViewById(R.id.timeLimitNum);
					mViewHolder.paceNum = (TextView) convertView.findViewById(R.id.paceNum);
					mViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
					
					mViewHolder.relInvest = (RelativeLayout) convertView.findViewById(R.id.bidStateBG);
					mViewHolder.relFinish = (RelativeLayout) convertView.findViewById(R.id.bidStateFinishBG);
					mViewHolder.relShut = (RelativeLayout) convertView.findViewById(R.id.bidStateShutBG);
					mViewHolder.relFlowStandard = (RelativeLayout) convertView.findViewById(R.id.bidStateFlowStandardBG);
					mViewHolder.relRevoke = (RelativeLayout) convertView.findViewById(R.id.bidStateRevokeBG);
					mViewHolder.paceBar = (RelativeLayout) convertView.findViewById(R.id.paceBar);
					
					mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
					
					mViewHolder.xinBiao = (ImageView) convertView.findViewById(R.id.bidStyle);		//获取ImageVIew对象
					mViewHolder.tuBiaoFang = (ImageView) convertView.findViewById(R.id.bidStyle_fang);
					convertView.setTag(mViewHolder);
				} else {
					mViewHolder = (ViewHolder) convertView.getTag();
				}
				
				//新标还是续标
				if(mItem.getReNew() == ProductListEnity.XIN_BIAO) 
					mViewHolder.xinBiao.setBackgroundResource(R.drawable.xin_biao_v194);
				 else 
					mViewHolder.xinBiao.setBackgroundResource(R.drawable.xu_biao_v194);
				
				// Any matter type other than the car constant gets the house icon.
				if(mItem.getMatterType() == ProductListEnity.MATTER_TYPE_CAR)
					mViewHolder.tuBiaoFang.setBackgroundResource(R.drawable.tu_biao_car);
				else
					mViewHolder.tuBiaoFang.setBackgroundResource(R.drawable.tu_biao_fang);
				
				//标的名称
				mViewHolder.productName.setText(mItem.getName());
				//可投金额
				Double loanMoney = Double.valueOf(mItem.getLoanMoney());
				// The same loanMoney value is reused below as the divisor for the progress
				// percentage.
				mViewHolder.moneyNum.setText(mFormatString.formatStringToTwoDecimal(mItem.getLoanMoney()));
				//预期收益
				Double AccRat = 0.00;
                // An empty rate keeps AccRat at 0.00, so the row shows "0.00%".
                if(!StringUtil.isEmpty(mItem.getLoanAccrualRate())){
                	AccRat = Double.valueOf(mItem.getLoanAccrualRate())*100;		//为AccrualRate乘以100，实际上可能是12.2%或6.5%这样得到小数，这里乘完后看到的就是12.2或6.5
                }              
                mViewHolder.profitNum.setText(mFormatString.formatStringToTwoDecimal(AccRat.toString())+"%");		//100后得到12.20左右的数，它会被格式化成两位小数		
                //投资期限
				mViewHolder.timeLimitNum.setText(mItem.getLoanExpect()+"个月");
				//投资进度
				int schedule=0;
				if(!StringUtil.isEmpty(mItem.getArLoanMoney())){
					Double arLoanMoney = Double.valueOf(mItem.getArLoanMoney());
					// Raised amount over loan amount, as a whole percent truncated by intValue.
					// For example, 5000 / 20000 = 0.25, times 100 gives 25, shown as "25%" with
					// the bar at 25.
					schedule = Double.valueOf(Double.valueOf(arLoanMoney/loanMoney)*100).intValue();
				}
				mViewHolder.paceNum.setText(schedule + "%");
				mViewHolder.progressBar.setProgress(schedule);
				//标的状态
				int bidState = Integer.valueOf(mItem.getStatus());
				// Each status shows exactly one of five badges. Status 6 shows the investing badge
				// plus the progress bar; 7 to 11 and 13 show finished; 12 and 14 show shut; 15 and
				// 16 have their own badges. Any other status changes none of these views.
				if(bidState == 6) {
					mViewHolder.relInvest.setVisibility(View.VISIBLE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.VISIBLE);
				} else if(bidState == 7 || bidState == 8 || bidState == 9 || bidState == 10 || bidState == 11 || bidState == 13){
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.VISIBLE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				} else if(bidState == 12 || bidState == 14) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.VISIBLE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				} else if(bidState == 15) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.VISIBLE);
					mViewHolder.relRevoke.setVisibility(View.GONE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				} else if(bidState == 16) {
					mViewHolder.relInvest.setVisibility(View.GONE);
					mViewHolder.relFinish.setVisibility(View.GONE);
					mViewHolder.relShut.setVisibility(View.GONE);
					mViewHolder.relFlowStandard.setVisibility(View.GONE);
					mViewHolder.relRevoke.setVisibility(View.VISIBLE);
					mViewHolder.paceBar.setVisibility(View.GONE);
				}
				//标的图片
				mAbImageLoader.display(mViewHolder.imageView, mItem.getMainImage());
			}

			// If the item is null, convertView is returned untouched.
			return convertView;
		}

		class ViewHolder {
			TextView productName;
			TextView moneyNum;
			TextView profitNum;
			TextView timeLimitNum;
			TextView paceNum;
			ProgressBar progressBar;
			RelativeLayout relInvest;
			RelativeLayout relFinish;
			RelativeLayout relShut;
			RelativeLayout relFlowStandard;
			RelativeLayout relRevoke;
			RelativeLayout paceBar;
			ImageView imageView;
			ImageView xinBiao;
			ImageView tuBiaoFang;
		}
	}

	public void goActivity(Class activity, Bundle bundle) {
		Intent intent = new Intent(this, activity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * One task serves first load, header refresh and footer load alike. Each run appends to
	 * dataArray, so callers must clear the list themselves when they want a fresh list.
	 */
	private void loadData(final int type) {
		if (mLoginTask == null) {
			mLoginTask = new P2PAsyncTask(this,mAbPullToRefreshView) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// Sends the member ID, the current page, a page size of 10, the type and
						// the constant "0".
						res = P2PNetworkInterface.P2PProductListV194(AccountMyInvestActivity.this, P2PApplication.baseUrl,P2PApplication.getCurrentUser().getMemberId(),String.valueOf(nowPage),String.valueOf(10),String.valueOf(type),String.valueOf(0));
					} catch (PayException e) {
						e.printStackTrace();
						// Turns the exception into a flag-0 Response, so onPosExcute handles
						// network errors and server errors on one path.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					
					// On failure, a page above 1 is stepped back so the next pull asks for the
					// same page again. For example, a failed page 3 leaves nowPage at 2.
					if (res.flag == 0) {
						if (nowPage > 1) {
							nowPage--;
						}
						AccountMyInvestActivity.this.showMsg(res.errorMsg);
					} else {
						ProductListEnity mProductListEnity = new ProductListEnity();
						// A successful response with no data object adds nothing, but the pull
						// view is still stopped below.
						JSONObject obj = (JSONObject) res.data;
						if (obj != null) {
							//总页码数
							pageCount = obj.optString("PageCount");
							//从响应中取集合
							JSONArray List = (JSONArray) obj.opt("List");
							if (List != null) {
								for (int i = 0; i < List.length(); i++) {
									try {
										mProductListEnity = ProductListEnity.onParseResponse(List.getJSONObject(i));
									} catch (JSONException e) {
										e.printStackTrace();
										continue;
									}
									// One entry is added per array element that parses. An
									// element whose parsing throws is skipped.
									dataArray.add(mProductListEnity);
								}
								// Runs once after the whole batch is appended, rather than once
								// per item.
								recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}

					//停止刷新
					mAbPullToRefreshView.onHeaderRefreshFinish();
					// Both indicators are stopped because the same task serves the header and
					// footer gestures.
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mLoginTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoginTask.excute();
	}

	@Override
	protected void showMsg(String msg) {
		// Null or empty messages are dropped, so a failure without a message shows no toast.
		if (msg != null && msg.length() > 0) {
			Toast.makeText(AccountMyInvestActivity.this, msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		//页码+1时显示
		nowPage++;
		// Example: with pageCount "3" and nowPage moving to 4, no request is sent, the end-of-list
		// message is shown and the footer spinner is stopped by hand.
		if (nowPage > Integer.valueOf(pageCount)) {
			showMsg(getResources().getString(R.string.has_bottom));
			// 上拉刷新加载完后提示底部处理
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			loadData(-1);
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Resets paging and swaps in an empty list, notifying the adapter so the old rows
		// disappear before page 1 reloads.
		nowPage = 1;
		dataArray = new ArrayList<ProductListEnity>();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData(-1);
	}
	
}
