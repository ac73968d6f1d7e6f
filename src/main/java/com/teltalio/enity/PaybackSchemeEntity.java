/*
 * Holds one repayment scheme parsed from JSON through strict getString lookups. Through toString
 * it renders as its scheme name.
 */
package com.teltalio.enity;

import com.teltalio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaybackSchemeEntity {

    private static final String TAG = "PaybackSchemeEntity";
    private String LoanRate;

    public String getLoanRate() {
        return LoanRate;
    }

    public void setLoanRate(String loanRate) {
        LoanRate = loanRate;
    }

    /**
     * The argument must not be null, or a NullPointerException is thrown. Keys are read in the
     * order shown, and a missing key throws JSONException, which is caught and logged. Fields
     * before the failing key keep their values, the rest stay null, and the partly filled entity
     * is still returned. Example: if "PaymentType" is absent, schemeId, SchemeName and
     * FinancelLimit are set, while PaymentType, PaymentTerm and LoanRate stay null.
     */
    public static PaybackSchemeEntity onParseResponse(JSONObject jsonObject) {
        PaybackSchemeEntity entity = new PaybackSchemeEntity();
        try {
            entity.schemeId = jsonObject.getString("SchemeID");
            entity.SchemeName = jsonObject.getString("SchemeName");
            entity.FinancelLimit = jsonObject.getString("FinancelLimit");
            entity.PaymentType = jsonObject.getString("PaymentType");
            entity.PaymentTerm = jsonObject.getString("PaymentTerm");
            entity.LoanRate = jsonObject.getString("LoanRate");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.log(TAG, "JSON 解析出错——————");
        }
        return entity;
    }

    /**
     * 方案id
     */
    private String schemeId;
    /**
     * 方案名称
     */
    private String SchemeName;
    /**
     * 方案总额度
     */
    private String FinancelLimit;
    /**
     * 还款方式
     */
    private String PaymentType;
    /**
     * 还款期限
     */
    private String PaymentTerm;


    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }


    public String getSchemeName() {
        return SchemeName;
    }

    public void setSchemeName(String schemeName) {
        SchemeName = schemeName;
    }

    public String getFinancelLimit() {
        return FinancelLimit;
    }

    public void setFinancelLimit(String financelLimit) {
        FinancelLimit = financelLimit;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String paymentType) {
        PaymentType = paymentType;
    }

    public String getPaymentTerm() {
        return PaymentTerm;
    }

    public void setPaymentTerm(String paymentTerm) {
        PaymentTerm = paymentTerm;
    }

    /**
     * Returns SchemeName, which is null if parsing failed before that key or nothing set it, so
     * string concatenation then shows "null".
     */
    @Override
    public String toString() {
        return SchemeName;
    }
}
