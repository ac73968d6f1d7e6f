/*
 * Holds the detail view of one loan product: core loan figures, two status strings, and extra
 * asset fields from MatterType through Nodel. onParseResponse always returns an object and copies
 * each JSON value as text with optString. It converts nothing, so callers read statuses, amounts
 * and dates as strings.
 */
package com.teltalio.enity;

import org.json.JSONObject;

public class ProductDetailEnity {

    /**
     * InvestStatus holds the raw "InvestStatus" value, kept apart from status, which comes from
     * "Status". Unlike ProductListEnity, no label is derived from either one.
     */
    private String InvestStatus;
    private String status;
    private String memberId;
    private String name;
    private String loanId;
    private String tenderTime;
    /**
     * Amounts and the rate stay exactly as sent; a value such as "5.5" remains a String, so parse
     * it before doing arithmetic.
     */
    private String loanMoney;
    private String yieldRate;
    private String loanExpect;
    private String repaymentType;
    private String arLoanMoney;

    /**
     * These fields are read for every record, whatever MatterType holds, and keys absent from the
     * JSON give "".
     */
    private String MatterType;
    private String MarketValue;
    private String BuyDate;
    private String HAddress;
    private String HSize;

    private String Brand;
    private String Mieage;
    /**
     * Mieage is filled from the "Mileage" key and Nodel from the "Model" key.
     */
    private String Nodel;

    /**
     * A null argument does not give null here. It gives an instance whose fields are all null,
     * while a non-null object with missing keys gives "" for those fields. A null check therefore
     * cannot tell a missing response from a parsed one; only the field values show the difference.
     */
    public static ProductDetailEnity onParseResponse(JSONObject json) {
        ProductDetailEnity productDetail = new ProductDetailEnity();
        if (json != null) {
            productDetail.name = json.optString("Name");
            productDetail.loanId = json.optString("LoanId");
            productDetail.tenderTime = json.optString("TenderTime");
            productDetail.loanMoney = json.optString("LoanMoney");
            productDetail.yieldRate = json.optString("YieldRate");
            productDetail.loanExpect = json.optString("LoanExpect");
            productDetail.repaymentType = json.optString("RepaymentType");
            productDetail.arLoanMoney = json.optString("ArLoanMoney");
            productDetail.memberId = json.optString("MemberId");
            productDetail.status = json.optString("Status");
            productDetail.InvestStatus = json.optString("InvestStatus");
            productDetail.MatterType = json.optString("MatterType");
            productDetail.MarketValue = json.optString("MarketValue");
            productDetail.BuyDate = json.optString("BuyDate");
            productDetail.HAddress = json.optString("HAddress");
            productDetail.HSize = json.optString("HSize");
            productDetail.Brand = json.optString("Brand");
            productDetail.Mieage = json.optString("Mileage");
            productDetail.Nodel = json.optString("Model");
        }
        return productDetail;
    }

    public String getInvestStatus() {
        return InvestStatus;
    }

    public void setInvestStatus(String investStatus) {
        InvestStatus = investStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoanId() {
        return loanId;
    }

    public void setLoanId(String loanId) {
        this.loanId = loanId;
    }

    public String getTenderTime() {
        return tenderTime;
    }

    public void setTenderTime(String tenderTime) {
        this.tenderTime = tenderTime;
    }

    public String getLoanMoney() {
        return loanMoney;
    }

    public void setLoanMoney(String loanMoney) {
        this.loanMoney = loanMoney;
    }

    public String getYieldRate() {
        return yieldRate;
    }

    public void setYieldRate(String yieldRate) {
        this.yieldRate = yieldRate;
    }

    public String getLoanExpect() {
        return loanExpect;
    }

    public void setLoanExpect(String loanExpect) {
        this.loanExpect = loanExpect;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public String getArLoanMoney() {
        return arLoanMoney;
    }

    public void setArLoanMoney(String arLoanMoney) {
        this.arLoanMoney = arLoanMoney;
    }

    public String getMatterType() {
        return MatterType;
    }

    public void setMatterType(String matterType) {
        MatterType = matterType;
    }

    public String getMarketValue() {
        return MarketValue;
    }

    public void setMarketValue(String marketValue) {
        MarketValue = marketValue;
    }

    public String getBuyDate() {
        return BuyDate;
    }

    public void setBuyDate(String buyDate) {
        BuyDate = buyDate;
    }

    public String getHAddress() {
        return HAddress;
    }

    public void setHAddress(String hAddress) {
        HAddress = hAddress;
    }

    public String getHSize() {
        return HSize;
    }

    public void setHSize(String hSize) {
        HSize = hSize;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getMieage() {
        return Mieage;
    }

    public void setMieage(String mieage) {
        Mieage = mieage;
    }

    public String getNodel() {
        return Nodel;
    }

    public void setNodel(String nodel) {
        Nodel = nodel;
    }
}
