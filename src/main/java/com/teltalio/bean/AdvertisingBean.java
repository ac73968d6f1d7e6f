/*
 * Serves advertisements of one type from the local database at once and refreshes them from the
 * server through a CustomerAsyncTask. getAdvertising returns the stored rows, then runs a task
 * that fetches ads for the type. The task converts the reply into Advertising items, replaces that
 * type's rows in the database and reports the new list to the listener. The task is built once per
 * bean and run again on each call; it reads the type from a field, so every run uses the type of
 * the latest call.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.dao.AdvertisingDao;
import com.teltalio.db.DBManager;
import com.teltalio.model.Advertising;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.model.response.Response;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告管理
 */
public class AdvertisingBean extends BeanBase {

    /**
     * Shared with the task; it is set before each run so the reused task fetches and stores the
     * type of the most recent call.
     */
    private Define.AdvertisingType type;

    private CustomerAsyncTask mGetAdvertisingTask ;

    public AdvertisingBean(Context context, BeanListener listener, String userAccount, String url) {
        super(context, listener, userAccount, url);
    }

    public List<Advertising> getAdvertising(final Define.AdvertisingType mAdvertisingType){
        // The returned list is what was stored before this call; refreshed data reaches the caller
        // only through the listener.
        List<Advertising> ads = AdvertisingDao.getAdvertisingsByType(mAdvertisingType, DBManager.getInstance(mContext));
        type = mAdvertisingType;
        if (mGetAdvertisingTask == null) {
            mGetAdvertisingTask = new CustomerAsyncTask(mContext) {
                com.teltalio.model.response.Response res = null;

                @Override
                public void doInBack() {
                    try {
                        res = PayInterface.getAds(mContext,url, userAccount, Define.getAdvertisingType(type));
                    } catch (PayException e) {
                        e.printStackTrace();
                        // A failure becomes a FAIL response carrying the exception status as
                        // errorCode, so onPosExcute reports it like a server error.
                        res = new AdvertisementResponse();
                        res.flag = Response.FLAG.FAIL;
                        res.errorCode = e.getStatus() + "";
                        res.errorMessage = e.getMessage();
                    }

                }

                @Override
                public void onPosExcute() {
                    super.onPosExcute();
                    try {
                        if (res.flag == Response.FLAG.SUCCESS){
                            JSONObject json = (JSONObject)res.data;
                            String aidsPath = json.optString("ADFilePath");
                            JSONArray jsonArray = json.optJSONArray("ADs");
                            // The reply's ADFilePath and ADs array are combined into Advertising
                            // items for the current type, and the list replaces the raw JSON in
                            // res.data.
                            List<Advertising> ads = Advertising.getList(type,aidsPath,jsonArray);
                            res.data = ads;
                            ads.size();
                            // Old rows of this type are deleted before the new ones are inserted,
                            // so the table holds only the latest server set for each type.
                            AdvertisingDao.clean(type,DBManager.getInstance(mContext));
                            AdvertisingDao.insertAdvertising((List<Advertising>)res.data,DBManager.getInstance(mContext));
                            if (listener!=null){
                                listener.onCompelete("",res.data);
                            }
                        }else {
                            if (listener!=null){
                                listener.onError("",res.errorCode,res.errorMessage);
                            }
                        }
                    }catch (Exception e){
                        LogUtil.log("AdvertisingBean",e.getMessage());
                    }

                }
            };
        }
        mGetAdvertisingTask.excute();
        return ads;
    }

}
