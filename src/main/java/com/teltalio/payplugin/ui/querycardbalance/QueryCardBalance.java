/*
 * Runs a card balance query on top of SwipeBaseUI. When the inherited password step finishes,
 * doQuery sends the request on a background task and swaps the current screen for either an error
 * view or a success view. If the returned IC data needs a second issuance, the work goes to
 * doDealResponse, and onDealCompelete later shows the success view. Both result views go back on
 * completion or cancel.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import android.content.Context;
import android.view.ViewGroup;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.SwipeBaseUI;
import com.teltalio.payplugin.ui.pay.PayError;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class QueryCardBalance extends SwipeBaseUI {
    private final String TAG = "QueryCardBalanceActivity";
    private String pid;
    private String pName;

    public QueryCardBalance(Context context, String url, ViewGroup viewGroup, BaseUiListener baseUiListener, String userAccount, String amount, String customerName, String deviceType, String customerFlow) {
        super(context, url, viewGroup, baseUiListener, userAccount, amount, customerName, deviceType, customerFlow);
    }

    public QueryCardBalance(Context context, ViewGroup viewGroup,
                            BaseUiListener baseUiListener) {
        super(context, viewGroup, baseUiListener);
    }

    /**
     * Chains to the full constructor with an empty amount, then stores pid and pName after the
     * superclass setup.
     */
    public QueryCardBalance(Context context, String url, ViewGroup viewGroup,
                            String userAccount, String customerName, String pName, String pid, String deviceType, String customerFlow, BaseUiListener baseUiListener) {
        this(context, url, viewGroup, baseUiListener, userAccount, "", customerName, deviceType, customerFlow);
        this.pid = pid;
        this.pName = pName;
    }


    /**
     * Builds the success screen. Both completion and cancel lead to doBack(), and listener errors
     * are shown as messages. The order is attached before init() is called.
     */
    private BaseView getQuerySucess(QueryCardBalanceOrder querySucess) {
        BaseView queryCardSucess = new QueryCardSucess(mContext);
        queryCardSucess.setBaseViewListener(new BaseViewListener() {
            @Override
            public void onError(Object params) {
                showErrorMsg(params.toString());
            }

            @Override
            public void onCompelete(Object param) {
                doBack();
            }

            @Override
            public void onCancel(Object params) {
               doBack();
            }
        });
        ((QueryCardSucess)queryCardSucess).setOrder(querySucess);
        queryCardSucess.init();
        return queryCardSucess;
    }

    /**
     * Formats two labelled lines. For example, code "1001" with message "timeout" produces an
     * error-code line ending in "1001," followed by an error-message line "timeout".
     */
    private BaseView getQueryError(String errorCode, String errorMsg) {
        BaseView payError = new PayError(mContext);
        payError.setBaseViewListener(new BaseViewListener() {
            @Override
            public void onError(Object params) {
                showErrorMsg(params.toString());
            }

            @Override
            public void onCompelete(Object param) {
                doBack();
            }

            @Override
            public void onCancel(Object params) {
               doBack();
            }
        });
        ((PayError) payError).setErrorMsg("错误码:" + errorCode + ",\n错误消息:" + errorMsg);
        payError.init();
        return payError;
    }


    /**
     * The progress dialog opened here is closed either directly in onPosExcute or, in the
     * second-issuance case, in onDealCompelete.
     */
    private void doQuery() {
        showProgress("正在查询，请稍等...");
        CustomerAsyncTask mPayTask = new CustomerAsyncTask(mContext) {
            Response response;

            @Override
            public void doInBack() {
                try {
                    // The call uses the inherited url, userAccount, passwd and params along with
                    // this query's pid.
                    response = PayManager.getInstance(url)
                            .getCardBalance(mContext, userAccount, pid, passwd, params);
                } catch (PayException e) {
                    e.printStackTrace();
                    // A PayException becomes a synthetic failed response carrying only the
                    // exception message, so onPosExcute can handle it like a server failure. Other
                    // exception types are not caught here.
                    response = new Response();
                    response.flag = 0;
                    response.errorMsg = e.getMessage();
                }
            }

            @Override
            public void onPosExcute() {
                super.onPosExcute();
                if (response.flag == 0) {
                    cancelProgress();
                    // The old screen is removed before the new view is added, so only one result
                    // screen is shown.
                    removeView();
                    BaseView errorView = getQueryError(response.errorCode, response.errorMsg);
                    addView(errorView);
                } else {
                    // The parsed order is kept in the inherited order field so onDealCompelete can
                    // reuse it after the second-issuance step.
                    order = new QueryCardBalanceOrder((JSONObject) response.data);
                    // When no second issuance is needed, the success view is shown at once.
                    // Otherwise progress stays visible and doDealResponse continues with the IC
                    // data.
                    if(!StringUtil.dealResponseNeedSecondIssuance(((QueryCardBalanceOrder) order).backICData)) {
                        cancelProgress();
                        removeView();
                        BaseView querySucessView = getQuerySucess((QueryCardBalanceOrder) order);
                        addView(querySucessView);
                    } else {
                        doDealResponse(((QueryCardBalanceOrder) order).backICData);
                    }
                }
            }
        };
        mPayTask.excute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInputPasswdCompelete() {
        doQuery();
    }

    /**
     * Copies the inherited cardNumber into the stored order, then closes progress and shows the
     * success view. The isSuccess value is not consulted.
     */
    @Override
    protected void onDealCompelete(boolean isSuccess) {
        ((QueryCardBalanceOrder)order).cardNumber = cardNumber;
        cancelProgress();
        removeView();
        BaseView querySucessView = getQuerySucess((QueryCardBalanceOrder) order);
        addView(querySucessView);
    }
}
