/*
 * Binds a list of ProductListEnity loans to rows. Each row shows a new or renewed badge, a car or
 * house icon, the name, the amount, the annual rate as a percentage, the term in months, the
 * funding progress, a status badge and the main image. Tapping a row opens ProductDetailActivity
 * with the loan and member IDs. The adapter keeps no copy of its data: callers fill the list
 * returned by getData() and then call notifyDataSetChanged. getView caches each row's widgets in a
 * ViewHolder stored as the view's tag. Images go through one AbImageLoader set up in the
 * constructor.
 */
package com.teltalio.p2p.invest;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.util.FormatString;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表适配器（理财首页、我要投资），行布局 homepagestyle1fragment_item：
 * 新标/续标、车/房、名称、金额、年化收益、期限、投资进度、标的状态、图片；点击一行进入项目详情
 */
public class ProductListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	private Context context;
	/**
	 * getData returns this same instance, so outside code edits the adapter's data directly.
	 */
	private List<ProductListEnity> dataArray = new ArrayList<ProductListEnity>();
	private AbImageLoader mAbImageLoader;

	public ProductListAdapter(Context context) {
		this.context = context;
		// One loader serves every row, with the loading, error and empty placeholders set once
		// here.
		mAbImageLoader = AbImageLoader.newInstance(context);
		mAbImageLoader.setLoadingImage(R.drawable.loadtu);
		mAbImageLoader.setErrorImage(R.drawable.morentupian);
		mAbImageLoader.setEmptyImage(R.drawable.morentupian);
		mAbImageLoader.setMaxWidth(0);
		mAbImageLoader.setMaxHeight(0);
	}

	public List<ProductListEnity> getData() {
		return dataArray;
	}

	@Override
	public int getCount() {
		return dataArray.size();
	}

	@Override
	public ProductListEnity getItem(int position) {
		return dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The extras "ProductID" and "MemberId" carry the loan ID and the member ID to the detail
		// screen.
		ProductListEnity enity = getItem(position);
		Intent intent = new Intent(context, ProductDetailActivity.class);
		intent.putExtra("ProductID", enity.getLoanID());
		intent.putExtra("MemberId", enity.getMemberId());
		context.startActivity(intent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductListEnity mItem = getItem(position);
		ViewHolder holder;
		// The findViewById lookups run once per inflated row. Recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.homepagestyle1fragment_item, parent, false);
			holder = new ViewHolder();
			holder.productName = (TextView) convertView.findViewById(R.id.productName);
			holder.moneyNum = (TextView) convertView.findViewById(R.id.moneyNum);
			holder.profitNum = (TextView) convertView.findViewById(R.id.profitNum);
			holder.timeLimitNum = (TextView) convertView.findViewById(R.id.timeLimitNum);
			holder.paceNum = (TextView) convertView.findViewById(R.id.paceNum);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			// The array order matches the status index computed below: 0 bidStateBG, 1
			// bidStateFinishBG, 2 bidStateShutBG, 3 bidStateFlowStandardBG, 4 bidStateRevokeBG.
			holder.states = new RelativeLayout[] {
					(RelativeLayout) convertView.findViewById(R.id.bidStateBG),
					(RelativeLayout) convertView.findViewById(R.id.bidStateFinishBG),
					(RelativeLayout) convertView.findViewById(R.id.bidStateShutBG),
					(RelativeLayout) convertView.findViewById(R.id.bidStateFlowStandardBG),
					(RelativeLayout) convertView.findViewById(R.id.bidStateRevokeBG) };
			holder.paceBar = (RelativeLayout) convertView.findViewById(R.id.paceBar);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.xinBiao = (ImageView) convertView.findViewById(R.id.bidStyle);
			holder.tuBiaoFang = (ImageView) convertView.findViewById(R.id.bidStyle_fang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new instance is made for each row to call the instance method
		// formatStringToTwoDecimal. The rate below uses the static overload.
		FormatString format = new FormatString();

		// 新标还是续标
		holder.xinBiao.setBackgroundResource(mItem.getReNew() == ProductListEnity.XIN_BIAO
				? R.drawable.xin_biao_v194 : R.drawable.xu_biao_v194);
		// Any matter type other than MATTER_TYPE_CAR gets the house icon.
		holder.tuBiaoFang.setBackgroundResource(mItem.getMatterType() == ProductListEnity.MATTER_TYPE_CAR
				? R.drawable.tu_biao_car : R.drawable.tu_biao_fang);

		holder.productName.setText(mItem.getName());
		holder.moneyNum.setText(format.formatStringToTwoDecimal(mItem.getLoanMoney()));
		// 年化收益为小数，显示为百分数
		double rate = 0;
		if (!StringUtil.isEmpty(mItem.getLoanAccrualRate())) {
			// The server sends a fraction: "0.12" becomes 12.0 and is shown through the
			// two-decimal formatter as a percentage. An empty string keeps 0. A non-numeric string
			// makes Double.valueOf throw NumberFormatException.
			rate = Double.valueOf(mItem.getLoanAccrualRate()) * 100;
		}
		holder.profitNum.setText(FormatString.formatStringToTwoDecimal(rate) + "%");
		holder.timeLimitNum.setText(mItem.getLoanExpect() + "个月");

		// 投资进度 = 已投金额 / 借款金额，取整
		int schedule = 0;
		if (!StringUtil.isEmpty(mItem.getArLoanMoney()) && !StringUtil.isEmpty(mItem.getLoanMoney())) {
			double loanMoney = Double.valueOf(mItem.getLoanMoney());
			if (loanMoney > 0) {
				// The cast truncates the result. For example, 2500 raised of 10000 gives 25, and
				// 9999 of 10000 gives 99. A missing or zero loan amount keeps 0 and skips the
				// division.
				schedule = (int) (Double.valueOf(mItem.getArLoanMoney()) / loanMoney * 100);
			}
		}
		holder.paceNum.setText(schedule + "%");
		holder.progressBar.setProgress(schedule);

		// 标的状态：6 投标中；7-11、13 已完成；12、14 已关闭；15 流标；16 撤标
		int shown = -1;
		if (!StringUtil.isEmpty(mItem.getStatus())) {
			// Integer.valueOf throws on non-numeric status text. A code outside the listed ones
			// leaves shown at -1.
			int bidState = Integer.valueOf(mItem.getStatus());
			if (bidState == 6) {
				shown = 0;
			} else if ((bidState >= 7 && bidState <= 11) || bidState == 13) {
				shown = 1;
			} else if (bidState == 12 || bidState == 14) {
				shown = 2;
			} else if (bidState == 15) {
				shown = 3;
			} else if (bidState == 16) {
				shown = 4;
			}
		}
		// With shown at -1 all five badges are hidden. Otherwise exactly one is visible, because
		// recycled rows reset every badge here.
		for (int i = 0; i < holder.states.length; i++) {
			holder.states[i].setVisibility(i == shown ? View.VISIBLE : View.GONE);
		}
		// The progress area is visible only while the loan is in the bidding state (index 0).
		holder.paceBar.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);

		mAbImageLoader.display(holder.imageView, mItem.getMainImage());
		return convertView;
	}

	static class ViewHolder {
		TextView productName;
		TextView moneyNum;
		TextView profitNum;
		TextView timeLimitNum;
		TextView paceNum;
		ProgressBar progressBar;
		RelativeLayout[] states;
		RelativeLayout paceBar;
		ImageView imageView;
		ImageView xinBiao;
		ImageView tuBiaoFang;
	}
}
