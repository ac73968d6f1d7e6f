/*
 * Drives the fast payment flow through CustomerAsyncTask tasks: loading supported banks and the
 * user's bound cards, unbinding a card, creating a prepay order, sending the SMS, paying and
 * querying an order. Each public request calls onStart and runs a task that calls PayInterface
 * with the bean's url and userAccount. The task turns a PayException into a flag-0 response with
 * the exception status as errorCode and hands the result to onResponse. Two results are kept for
 * later reads: the banks grouped by card type, read through getBanks(type), and the bound cards,
 * read through getUserBindBankCards. Both are filled only on success and stay null until then.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.model.fastpayment.Bank;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.model.order.FastPaymentOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付
 */
public class FastPaymentBean extends BeanBase {

    /**
     * Holds the latest task of each request kind. Tasks that take call arguments are rebuilt on
     * every call; makeOrder and refundOrder create theirs on first use and run it again later.
     */
    private CustomerAsyncTask mCustomerAsyncTask = null;
    private CustomerAsyncTask mGetUserBindBankCardTask = null;
    private CustomerAsyncTask mUnBindBankCardTask = null;
    private CustomerAsyncTask mChannelMakeOrderTask = null;
    private CustomerAsyncTask mPayOrderTask = null;
    private CustomerAsyncTask mMakeOrderTask = null;
    private CustomerAsyncTask mRefundOrderTask = null;
    private CustomerAsyncTask mSendSMSTask = null;
    private CustomerAsyncTask mQueryOrderTask = null;

    /**
     * Filled by the private getBanks from the last successful non-empty bank list; a non-null
     * value lets getSupportBanks answer without a request.
     */
    private Map<Define.BankCardType, List<Bank>> bankMaps;
    /**
     * Replaced on each successful getUserBindBankCard; a failed request keeps the previous list.
     */
    private List<BankCard> mUserBindBankCards;

    public FastPaymentBean(Context context, BeanListener listener) {
        super(context, listener);
    }

    public FastPaymentBean(Context context, BeanListener listener,
                           String userAccount, String url) {
        super(context, listener, userAccount, url);
    }

    /**
     * 获取支持的银行
     *
     * @param OrderID
     */
    public void getSupportBanks(final String tag, final String OrderID) {
        // Uses the cached banks when they are present.
        getSupportBanks(tag, OrderID, false);
    }

    /**
     * 获取支持的银行
     *
     * @param OrderID
     */
    public void getSupportBanks(final String tag, final String OrderID, boolean reget) {
        onStart(tag);
        // With a cached map and no reget, success is reported at once with no data and no request;
        // callers then read the banks through getBanks(type).
        if (!reget && bankMaps != null) {
            Response res = new Response();
            res.flag = 1;
            onResponse(tag, res);
        } else {
            // Clearing the field makes the null check below always pass, so the new task captures
            // this call's OrderID and tag.
            mCustomerAsyncTask = null;
            if (mCustomerAsyncTask == null) {
                mCustomerAsyncTask = new CustomerAsyncTask(mContext) {
                    Response res = null;

                    @Override
                    public void doInBack() {
                        try {
                            res = PayInterface
                                    .getFastPayMentSupportBanks(mContext, url,
                                            userAccount, OrderID);
                        } catch (PayException e) {
                            e.printStackTrace();
                            res = new Response();
                            res.flag = 0;
                            res.errorCode = e.getStatus() + "";
                            res.errorMsg = e.getMessage();
                        }
                    }

                    @Override
                    public void onPosExcute() {
                        super.onPosExcute();
                        // The grouped map is built before onResponse, so a listener can call
                        // getBanks(type) from inside onCompelete.
                        if (res.flag == 1) {
                            List<Bank> banks = Bank.getList((JSONArray) res.data);

                            getBanks(banks);
                        }
                        onResponse(getTag(), res);
                    }
                };
                mCustomerAsyncTask.setTag(tag);
            }
            mCustomerAsyncTask.excute();
        }
    }

    /**
     * 获取用户绑定的银行卡,用于快捷支付判断
     *
     * @param orderId
     */
    public void getUserBindBankCard(final String tag, final String orderId) {
        onStart(tag);
        // Cleared for the same reason as in getSupportBanks: the new task must capture this call's
        // orderId and tag.
        mGetUserBindBankCardTask = null;
        if (mGetUserBindBankCardTask == null) {
            mGetUserBindBankCardTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        res = PayInterface
                                .getFastPayMentUserBindBankCards(mContext, url,
                                        userAccount, orderId);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorCode = e.getStatus() + "";
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // The card list is updated before the listener is notified, so
                    // getUserBindBankCards already returns the new list inside onCompelete.
                    if (res.flag == 1) {
                        mUserBindBankCards = BankCard
                                .getList((JSONArray) res.data);
                    }
                    onResponse(getTag(), res);

                }
            };
            mGetUserBindBankCardTask.setTag(tag);
        }
        mGetUserBindBankCardTask.excute();
    }

    /**
     * 快捷支付解除绑定银行卡
     *
     * @param orderId
     * @param bindId
     */
    public void unBindBankCard(final String tag, final String orderId,
                               final String bindId) {
        onStart(tag);
        mUnBindBankCardTask = null;
        if (mUnBindBankCardTask == null) {
            mUnBindBankCardTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        res = PayInterface.fastPaymentUnBindBankCard(mContext,
                                url, userAccount, orderId, bindId);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorCode = e.getStatus() + "";
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();

                    // An unbind does not change mUserBindBankCards; getUserBindBankCard must run
                    // again to refresh it.
                    onResponse(getTag(), res);
                }
            };
            mUnBindBankCardTask.setTag(tag);
        }
        mUnBindBankCardTask.excute();
    }

    public void makeOrder(final String tag, String money, String pid) {
        onStart(tag);
        if (mMakeOrderTask == null) {
            mMakeOrderTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    res = new Response();
                    res.flag = 0;
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // On success the JSON data is wrapped in a FastPaymentOrder before it reaches
                    // the listener.
                    if (res.flag == 1) {
                        FastPaymentOrder order = new FastPaymentOrder(
                                (JSONObject) res.data);
                        res.data = order;
                    }
                    onResponse(getTag(), res);
                }
            };
            // The tag is set only when the task is first created, so later makeOrder calls report
            // under the first call's tag.
            mMakeOrderTask.setTag(tag);
        }
        mMakeOrderTask.excute();
    }

    /**
     * 生成预支付订单
     *
     * @param orderID
     * @param param
     */
    public void channelMakeOrder(final String tag, final String orderID,
                                 final FastPaymentMakeOrderParam param) {
        onStart(tag);
        // Checked before any task is built; a null or incomplete param gives onStart and then
        // onError within this call, and no request is made.
        if (param == null || !param.isCompelete()) {
            Response res = new Response();
            res.flag = 0;
            res.errorMsg = "请求参数不全";
            onResponse(tag, res);
        } else {
            mChannelMakeOrderTask = null;
            if (mChannelMakeOrderTask == null) {
                mChannelMakeOrderTask = new CustomerAsyncTask(mContext) {
                    Response res = null;

                    @Override
                    public void doInBack() {
                        try {
                            // The param fields are read when doInBack runs, not when
                            // channelMakeOrder is called, so param must stay unchanged while the
                            // request is pending; Define converts the account and card types into
                            // request values.
                            res = PayInterface
                                    .fastPayMentRechargPrePayOrder(
                                            mContext,
                                            url,
                                            userAccount,
                                            orderID,
                                            param.bindId,
                                            param.bankCode,
                                            param.cardNumber,
                                            param.cardHolder,
                                            param.cvv2,
                                            param.validate,
                                            param.ids,
                                            Define.getBankAccountType(param.accountType),
                                            Define.getBankCardType(param.cardType),
                                            param.mobilePhone);
                        } catch (PayException e) {
                            e.printStackTrace();
                            res = new Response();
                            res.flag = 0;
                            res.errorCode = e.getStatus() + "";
                            res.errorMsg = e.getMessage();
                        }
                    }

                    @Override
                    public void onPosExcute() {
                        super.onPosExcute();
                        onResponse(getTag(), res);
                    }
                };
                mChannelMakeOrderTask.setTag(tag);
            }
            mChannelMakeOrderTask.excute();
        }
    }

    /**
     * 支付快捷订单
     *
     * @param orderId
     * @param param
     */
    public void payOrder(final String tag, final String orderId,
                         final FastPaymentMakeOrderParam param) {
        onStart(tag);
        mPayOrderTask = null;
        if (mPayOrderTask == null) {
            mPayOrderTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        // Sends the same fields as channelMakeOrder plus param.verfyCode; param
                        // must be non-null and complete, since no check is made here.
                        res = PayInterface.fastPayMentRechargPayOrder(mContext,
                                url, userAccount, orderId, param.bindId,
                                param.bankCode, param.cardNumber, param.cardHolder,
                                param.cvv2, param.validate, param.ids,
                                Define
                                        .getBankAccountType(param.accountType),
                                Define.getBankCardType(param.cardType),
                                param.mobilePhone, param.verfyCode);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorCode = e.getStatus() + "";
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    onResponse(getTag(), res);
                }
            };
            mPayOrderTask.setTag(tag);
        }
        mPayOrderTask.excute();
    }

    /**
     * 取消快捷订单
     *
     * @param OrderId
     */
    public void refundOrder(final String tag, final String OrderId) {
        onStart(tag);
        if (mRefundOrderTask == null) {
            mRefundOrderTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    res = new Response();
                    res.flag = 0;
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    onResponse(getTag(), res);
                }
            };
            mRefundOrderTask.setMessage("正在取消订单,请稍后...");
            // As in makeOrder, the tag of the first call is kept for every later run.
            mRefundOrderTask.setTag(tag);
        }
        mRefundOrderTask.excute();
    }

    /**
     * 发送短信
     *
     * @param orderId
     */
    public void sendSms(final String tag, final String orderId) {
        onStart(tag);
        // Rebuilt on each call so that the orderId sent is this call's.
        mSendSMSTask = null;
        if (mSendSMSTask == null) {
            mSendSMSTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        res = PayInterface.fastpayMentSendSms(mContext, url,
                                userAccount, orderId);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorCode = e.getStatus() + "";
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    onResponse(getTag(), res);
                }
            };
            mSendSMSTask.setTag(tag);
        }
        mSendSMSTask.excute();
    }

    /**
     * 查询快捷订单
     *
     * @param orderId
     */
    public void queryOrder(final String tag, final String orderId) {
        onStart(tag);
        // Rebuilt on each call so the query uses this call's orderId and tag.
        mQueryOrderTask = null;
        if (mQueryOrderTask == null) {
            mQueryOrderTask = new CustomerAsyncTask(mContext) {
                Response res = null;

                @Override
                public void doInBack() {
                    try {
                        res = PayInterface.fastPaymentQueryOrder(mContext, url,
                                userAccount, orderId);
                    } catch (PayException e) {
                        e.printStackTrace();
                        res = new Response();
                        res.flag = 0;
                        res.errorCode = e.getStatus() + "";
                        res.errorMsg = e.getMessage();
                    }
                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    // The server response is passed on unchanged; a query updates no cached state.
                    onResponse(getTag(), res);
                }
            };
            mQueryOrderTask.setTag(tag);
        }
        mQueryOrderTask.excute();
    }

    /**
     * 按卡类型获取支持的银行
     *
     * @return
     */
    public List<Bank> getBanks(Define.BankCardType type) {
        // Returns null before any successful bank load and for card types other than DEBIT, CREDIT
        // and UNKNOW; after a load those three keys are always present, though their lists may be
        // empty.
        if (bankMaps != null && bankMaps.containsKey(type)) {
            return bankMaps.get(type);
        }
        return null;
    }

    /**
     * 分离银行,对银行进行分类
     */
    private void getBanks(List<Bank> banks) {
        // A null or empty list leaves the previous map in place, so such a reply keeps the earlier
        // banks, or keeps null.
        if (banks != null && banks.size() > 0) {
            // A new map replaces the old one instead of merging with it; for example, banks typed
            // DEBIT, DEBIT and CREDIT give DEBIT with 2 entries, CREDIT with 1 and UNKNOW with 0.
            bankMaps = new HashMap<Define.BankCardType, List<Bank>>();
            Bank b;
            List<Bank> creditBanks = new ArrayList<Bank>();
            List<Bank> debitBanks = new ArrayList<Bank>();
            List<Bank> otherBanks = new ArrayList<Bank>();
            for (int i = 0; i < banks.size(); i++) {
                b = banks.get(i);
                switch (b.getType()) {
                    case DEBIT:
                        debitBanks.add(b);
                        break;
                    case CREDIT:
                        creditBanks.add(b);
                        break;
                    // Any type other than DEBIT and CREDIT is filed under the UNKNOW key.
                    default:
                        otherBanks.add(b);
                        break;
                }
            }
            bankMaps.put(Define.BankCardType.DEBIT, debitBanks);
            bankMaps.put(Define.BankCardType.CREDIT, creditBanks);
            bankMaps.put(Define.BankCardType.UNKNOW, otherBanks);
        }
    }

    /**
     * 获取用户绑定的银行卡
     *
     * @return
     */
    public List<BankCard> getUserBindBankCards() {
        // Null until the first successful getUserBindBankCard.
        return mUserBindBankCards;
    }

}
