/*
 * Keeps a payment terminal's persistent state in one private SharedPreferences file: the working
 * key with its sign-in time, an IC configuration object with CAS and AIDS arrays plus a used flag,
 * the last transaction's data, and a deal number. One shared instance also caches the parsed
 * WorkingKey: saveWorkingKey fills it, getWorkingKeyModel reads and expires it, and clearConfig
 * drops it. dealSignInfo stamps and saves a new key, then reports whether IC configuration still
 * has to be downloaded. Every write uses commit, so it finishes before the method returns.
 */
package com.teltalio.pay.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.teltalio.model.WorkingKey;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileServer {

    private Context context;
    private SharedPreferences mPreferences;

    /**
     * 工作密钥+签到时间
     */
    private final String WORKINGKEY = "WORKINGKEY";

    /**
     * 最后的交易数据
     */
    private final String LASTDEALDATA = "LASTDEALDATA";

    /**
     * 当前的流水号
     */
    private final String TERMINAL_DEAL_NUMBER = "TERMINAL_DEAL_NUMBER";
    /**
     * Parsed working key cache; null means not yet loaded from preferences or discarded as stale.
     */
    private WorkingKey mWorkingKey;
    /**
     * Created on the first getInstance call; the Context passed to later calls is ignored.
     */
    private static FileServer instance;
    private String SYSTEM_CONFIG = "system_config";

    private FileServer(Context context) {
        this.context = context;
        mPreferences = context.getSharedPreferences(SYSTEM_CONFIG, Context.MODE_PRIVATE);
    }

    public static FileServer getInstance(Context context) {
        if (instance == null) {
            instance = new FileServer(context);
        }
        return instance;
    }

    /**
     * 处理签到返回的结果：保存工作密钥及签到时间，
     * 返回是否需要下载IC卡配置文件
     */
    public boolean dealSignInfo(JSONObject json) {

        // This local shadows the field; the cache is updated inside saveWorkingKey instead.
        WorkingKey mWorkingKey = new WorkingKey(json);
        /**
         * 设置签到时间
         */
        mWorkingKey.setSignTime(new Date().getTime());
        saveWorkingKey(mWorkingKey);

        // True only when no IC configuration string is stored, for example on the first sign-in or
        // after clearConfig.
        return needDownLoadICConfig();
    }

    /**
     * 保存工作密钥
     */
    public void saveWorkingKey(WorkingKey mWorkingKey) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        // Caching before the write lets getWorkingKeyModel return this object without reparsing
        // the stored JSON.
        this.mWorkingKey = mWorkingKey;
        mEditor.putString(WORKINGKEY, mWorkingKey.toJsonString());
        mEditor.commit();
    }

    /**
     * 获取工作密钥模型，不是当天签到的则视为无效
     */
    public WorkingKey getWorkingKeyModel() {
        // The stored JSON is parsed only when nothing is cached; malformed JSON is swallowed below
        // and leaves the result null.
        if (mWorkingKey == null) {
            String json = getWorkingKey();
            if (!StringUtil.isEmpty(json)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    if (jsonObject != null) {
                        mWorkingKey = new WorkingKey(jsonObject);
                    }
                } catch (Exception e) {
                }
            }
        }
        // A key signed on any earlier calendar day is dropped and null returned; the stored string
        // remains, so later calls reparse and drop it again until a new sign-in.
        if (mWorkingKey != null && !DateUtils.isToday(mWorkingKey.getSignTime())) {
            mWorkingKey = null;
        }
        return mWorkingKey;
    }

    /**
     * 保存IC配置字符串 公钥
     */
    public void saveICPublicCertificates(JSONArray AIDS, JSONArray CAS) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CAS", CAS);
            jsonObject.put("AIDS", AIDS);
            // A freshly saved configuration always starts as unused.
            jsonObject.put("used", false);
            // If either array is null this toString throws, the catch below swallows it and
            // nothing is saved.
            LogUtil.log("FileServer", "ICCA:" + CAS.toString() + ",ICAID:" + AIDS.toString());
            saveICPublicCertificates(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 标记ICC配置为已使用
     */
    public void usedICPublicCertificates() {
        // Read-modify-write that flips only the used flag and keeps both arrays.
        try {
            String json = getICPublicCertificates();
            if (json != null && json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.put("used", true);
                saveICPublicCertificates(jsonObject);
            }
        } catch (Exception e) {
        }
    }


    /**
     * 保存IC配置字符串 公钥
     */
    public void saveICPublicCertificates(JSONObject jsonObject) {
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(ICCONFIG, jsonObject.toString());
        mEditor.commit();
    }

    /**
     * IC公钥配置字符串名
     */
    private final String ICCONFIG = "ICCONFIG";

    /**
     * 获取IC配置字符串 公钥
     */
    public String getICPublicCertificates() {
        // Returns an empty string, not null, when nothing is stored; needDownLoadICConfig relies
        // on that.
        return mPreferences.getString(ICCONFIG, "");
    }

    /**
     * 获取工作密钥字符串
     */
    public String getWorkingKey() {
        return mPreferences.getString(WORKINGKEY, "");
    }

    /**
     * ICC配置是否已使用
     */
    public boolean ICConfigIsUsed() {
        String json = getICPublicCertificates();
        try {
            if (json != null && json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                // A missing flag, an empty store or unparsable JSON all fall through to false.
                if (jsonObject.has("used")) {
                    return jsonObject.optBoolean("used");
                }
            }
        } catch (Exception e) {

        }
        //默认总是没有使用过
        return false;
    }


    /**
     * 获取CA配置信息
     */
    public String getICCA() {
        try {
            String json = getICPublicCertificates();
            if (json != null && json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                // When CAS is absent, optJSONArray yields null, toString throws into the catch,
                // and null is returned as if nothing were stored.
                return jsonObject.optJSONArray("CAS").toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取AID配置信息
     */
    public String getICAID() {
        try {
            String json = getICPublicCertificates();
            if (json != null && json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                // As in getICCA, a missing AIDS key ends in the catch and a null result.
                return jsonObject.optJSONArray("AIDS").toString();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * IC 公钥信息是否需要更新
     */
    public boolean needDownLoadICConfig() {
        // 获取IC配置字符串，为空时需要下载
        String json = getICPublicCertificates();
        // Only presence counts; the used flag and the array contents are not checked.
        return json.isEmpty();
    }

    /**
     * 保存最后的交易数据 用于查询
     */
    public void onSaveLastDealData(Map<String, String> params) {

        // Merges new entries into what is already stored; a key present in both takes the new
        // value.
        String data = mPreferences.getString(LASTDEALDATA, "");
        JSONObject jsonObject = null;
        try {
            // An empty or corrupt stored string makes this throw, and the catch rebuilds the
            // object from params alone; the first save after usedLastDealData takes that path.
            jsonObject = new JSONObject(data);

            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                jsonObject.put(key, value);
            }
        } catch (Exception e) {
            jsonObject = new JSONObject();

            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(LASTDEALDATA, jsonObject == null ? "" : jsonObject.toString());
        mEditor.commit();
        LogUtil.log("FileSercer", "LASTDEALDATA" + " " + jsonObject.toString());
    }


    /**
     * 使用最后的交易数据
     */
    public String usedLastDealData() {
        // One-shot read: the data is cleared as it is returned, so a second call without a new
        // save yields an empty string.
        String data = mPreferences.getString(LASTDEALDATA, "");

        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString(LASTDEALDATA, "");
        mEditor.commit();
        return data;
    }


    /**
     * 获取流水号
     */
    public int getDealNumber() {
        // Falls back to 100 when no number has been saved, including after clearConfig.
        return mPreferences.getInt(TERMINAL_DEAL_NUMBER, 100);
    }

    /**
     * 保存流水号
     */
    public void saveDealNumber(int number) {
        // Stores the number as given; incrementing it is left to the caller.
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putInt(TERMINAL_DEAL_NUMBER, number);
        mEditor.commit();
    }

    /**
     * 清空配置
     */
    public void clearConfig() {
        // Removes every key in this file and drops the cached mWorkingKey as well.
        SharedPreferences.Editor mEditor = mPreferences.edit();
        // This also wipes the IC configuration, last transaction data and deal number, so
        // needDownLoadICConfig turns true and getDealNumber returns 100 again.
        mEditor.clear();
        mEditor.commit();
        mWorkingKey = null;
    }
}
