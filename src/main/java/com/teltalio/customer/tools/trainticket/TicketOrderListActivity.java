/*
 * Shows a paged list of ticket orders for the logged-in customer, optionally limited to one chosen
 * day. setDate resets to the first page and loads a list that replaces the shown one; a pull-up
 * refresh loads the next page and appends it. One CustomerAsyncTask is built and reused, and it
 * reads pageIndex, selectedDate and isRefursh when it runs. showData binds the orders, switches
 * between list and empty view, and advances pageIndex while more orders remain. The right header
 * button opens CalendarActivity, a date returned with request code 1 becomes the filter, and
 * tapping an order opens its detail through OrderDetailController.
 */
package com.teltalio.customer.tools.trainticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.controller.OrderDetailController;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.RefreshListView;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketOrderListActivity extends WeijinBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    private RefreshListView mListView;
    private mListAdapter mAdapter;
    private TextView mTotalHistory;
    private TextView mNoHistory;
    private RelativeLayout mHistoryLayout;
    private List<BaseOrder> orders = new ArrayList<BaseOrder>();
    /**
     * Both patterns print the same day with fixed times, so the query spans the whole calendar day
     * from its first to its last second.
     */
    DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
    /**
     * Next page to request, counting from 1; setDate resets it and showData advances it.
     */
    private int pageIndex = 1;
    private final int pageCount = 10;
    /**
     * Order count reported by the server for the whole query, not just the loaded pages.
     */
    private int total = 0;
    private TextView tvTitle;
    private SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
    private Date selectedDate = null;
    /**
     * True for pull-up loads: the page is appended, no progress message is shown and
     * refreshComplete ends the pull gesture.
     */
    private boolean isRefursh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_pay_history);
        mTotalHistory = (TextView) findViewById(R.id.payment_history_total);
        mNoHistory = (TextView) findViewById(R.id.payment_history_no);
        mNoHistory.setOnClickListener(this);
        mHistoryLayout = (RelativeLayout) findViewById(R.id.payment_history_layout);
        tvTitle = (TextView) findViewById(com.teltalio.fastpayment.R.id.tvHeaderCenter);
        mListView = (RefreshListView) findViewById(R.id.payment_history_list);
        mListView.setCanPullUp(true);
        mListView.setonRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter = new mListAdapter(this);
        mListView.setAdapter(mAdapter);
        // selectedDate is still null here, so the first load has no date filter and the title is
        // left unchanged.
        setDate(selectedDate);
        setLeft(R.drawable.icon_arrow_left);
        setRight(R.drawable.icon_show_calendar);
    }

    @Override
    protected void doRight() {
        super.doRight();
        CalendarActivity.lanuch(this,selectedDate);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private String REQUEST_INDEX = "1";

    private CustomerAsyncTask task = null;

    private void getHistory(boolean flag) {
        isRefursh = flag;
        // Built only once; later calls rerun the same instance, which picks up the current field
        // values.
        if (task == null) {
            task = new CustomerAsyncTask(this) {
                Response res = null;

                @Override
                public void onPrepare() {
                    if (!isRefursh) {
                        setMessage("正在获取数据...");
                    }
                    super.onPrepare();
                }

                @Override
                public void doInBack() {
                    try {
                        String startTime = "";
                        String endTime = "";
                        // With no date, empty start and end strings are sent.
                        if(selectedDate!=null){
                            startTime = format1.format(selectedDate);
                            endTime = format2.format(selectedDate);
                        }

                        res = getApi().getTicketOrderList(TicketOrderListActivity.this, BaseApplication.getLoginUser().getCustomerID(),"15"
                        ,startTime,endTime,pageIndex,pageCount);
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
                    // On failure the orders already shown are kept; a pull-up gesture is still
                    // ended so the list does not stay in its loading state.
                    if (res.flag == 0) {
                        showMsg(res.errorCode + ":" + res.errorMsg);
                        if (isRefursh) {
                            mListView.refreshComplete();
                        }
                    } else {
                        JSONObject jsonObject = (JSONObject) res.data;
                        total = jsonObject.optInt("total");
                        JSONArray listJsonArray = jsonObject.optJSONArray("list");
                        List<BaseOrder> list = null;
                        if (listJsonArray != null) {
                            list = BaseOrder.getBaseOrders(listJsonArray);
                        }
                        // a pull-up refresh appends the next page, otherwise the list is replaced
                        if (isRefursh) {
                            if (list != null && list.size() > 0) {
                                orders.addAll(list);
                            }
                        } else {
                            // A full load replaces the list; a missing "list" array becomes an
                            // empty list so showData shows the empty view.
                            orders = list;
                            if (list == null) {
                                orders = new ArrayList<BaseOrder>();
                            }
                        }
                        showData(orders);
                        if (isRefursh) {
                            mListView.refreshComplete();
                        }
                    }
                }
            };
        }
        task.excute();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // A tap on the last position while more pages can load does nothing; other taps open the
        // order stored as the row view's tag.
        if (position == arg0.getCount() - 1 && mListView.canPullUp()) {

        } else {
            BaseOrder item = (BaseOrder) view.getTag();
            OrderDetailController.lanuchOrderDetail(this, item);
        }

    }

    @Override
    public void onRefresh() {
        getHistory(true);
    }

    private void showData(List<BaseOrder> orders) {
        if (orders != null) {
            mAdapter.setmData((ArrayList<BaseOrder>) orders);
            mAdapter.notifyDataSetChanged();
            if (orders.size() == 0) {
                mListView.setVisibility(View.INVISIBLE);
                mNoHistory.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
                mNoHistory.setVisibility(View.INVISIBLE);
            }
            // With total 25 and pages of 10: after page 1 there are 10 orders, 25 > 10, so pull-up
            // stays on and pageIndex becomes 2; after page 3 there are 25 orders, 25 > 25 is
            // false, so pull-up turns off and pageIndex stays 3.
            if (total > orders.size()) {
                mListView.setCanPullUp(true);
                pageIndex++;
            } else {
                mListView.setCanPullUp(false);
            }
            // Shows the server total, e.g. 共(25)条, even when fewer orders are loaded.
            mTotalHistory.setText("共(" + total + ")条");
        }
    }

    /**
     * A null date keeps the old title and still reloads from page 1 without a filter.
     */
    private void setDate(Date date){
        selectedDate = date;
        if(selectedDate!=null){
            tvTitle.setText(sf.format(date));
        }
        pageIndex = 1;
        getHistory(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK is read as a chosen date in the serializable "date" extra.
        if(requestCode==1&&resultCode==RESULT_OK){
            Date date = (Date)data.getSerializableExtra("date");
            setDate(date);
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Holds the activity's orders list by reference; showData passes in the list object that is
     * current at that time.
     */
    private class mListAdapter extends BaseAdapter {
        private ArrayList<BaseOrder> mData;
        private Context mContext;

        public void setmData(ArrayList<BaseOrder> mData) {
            this.mData = mData;
        }

        public mListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            if (mData == null) {
                return 0;
            } else {
                return mData.size();
            }
        }

        /**
         * Rows are not looked up through getItem; onItemClick reads the order from the row view's
         * tag.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == mData.size()) {
                return null;
            } else {
                BaseOrder item = mData.get(position);
                View view = null;
                if (convertView == null) {
                    view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.payment_history_list_item, null);
                } else {
                    view = convertView;
                }
                // The tag lets onItemClick recover the order behind a tapped row.
                view.setTag(item);
                TextView pName = (TextView) view.findViewById(R.id.history_pname);
                TextView money = (TextView) view.findViewById(R.id.history_money);
                TextView date = (TextView) view.findViewById(R.id.history_ordertime);
                TextView status = (TextView) view.findViewById(R.id.history_statusname);
                // Any exception while filling the fields is swallowed, and the row is still
                // returned.
                try {
                    pName.setText(item.getOrderName());
                    // The amount is rendered green, followed by the 元 unit in grey.
                    money.setText(Html.fromHtml("<font color=#188306>" + item.getMoney() + "</font><font color=#909090>   元</font>"));
                    date.setText(item.getOrderTime());
                    status.setText(item.getStatusName());
                } catch (Exception e) {
                }
                return view;
            }
        }
    }
}
