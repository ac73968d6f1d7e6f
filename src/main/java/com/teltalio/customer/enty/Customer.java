/*
 * Holds a customer's profile as plain strings: name, password, phone, ID number, balance,
 * identifier, three ID photos, status and referrer phone, plus a public selection flag. It is
 * either built empty and filled by setters, or built from a JSON object. The balance is kept as
 * text, so any arithmetic on it needs parsing by the caller.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

public class Customer implements Serializable {
    private String customerName; // 客户姓名
    private String loginPasswd; // 登陆密码
    private String mobilePhone; // 手机号
    private String IDs; // 身份证号
    private String balanceMoney; // 可用余额
    private String customerID;
    private String holderCardPhoto; // 手持身份证照
    private String IDsFontPhoto; // 身份证正面照
    private String IDsBackPhoto; // 身份证反面照
    private String status; // 状态
    private String promotionMobilePhone; // 推荐人手机号

    public Customer() {
        super();
    }

    /**
     * Reads nine fields with optString, so absent keys become empty strings. loginPasswd and
     * balanceMoney have no key here and stay null until their setters are called. The JSON object
     * is used without a null check.
     */
    public Customer(JSONObject jsonObject) {
        customerName = jsonObject.optString("CustomerName");
        mobilePhone = jsonObject.optString("MobilePhone");
        IDs = jsonObject.optString("IDs");
        customerID = jsonObject.optString("CustomerID");
        // The hand-held ID photo is read from the key "HoldIDsPhoto", whose name differs from the
        // field holderCardPhoto.
        holderCardPhoto = jsonObject.optString("HoldIDsPhoto");
        IDsFontPhoto = jsonObject.optString("IDsFontPhoto");
        IDsBackPhoto = jsonObject.optString("IDsBackPhoto");
        status = jsonObject.optString("Status");
        promotionMobilePhone = jsonObject.optString("PromotionMobilePhone");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getLoginPasswd() {
        return loginPasswd;
    }

    public void setLoginPasswd(String loginPasswd) {
        this.loginPasswd = loginPasswd;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getIDs() {
        return IDs;
    }

    public void setIDs(String iDs) {
        IDs = iDs;
    }

    public String getBalanceMoney() {
        return balanceMoney;
    }

    public void setBalanceMoney(String balanceMoney) {
        this.balanceMoney = balanceMoney;
    }

    public String getHolderCardPhoto() {
        return holderCardPhoto;
    }

    public void setHolderCardPhoto(String holderCardPhoto) {
        this.holderCardPhoto = holderCardPhoto;
    }

    public String getIDsFontPhoto() {
        return IDsFontPhoto;
    }

    public void setIDsFontPhoto(String iDsFontPhoto) {
        IDsFontPhoto = iDsFontPhoto;
    }

    public String getIDsBackPhoto() {
        return IDsBackPhoto;
    }

    public void setIDsBackPhoto(String iDsBackPhoto) {
        IDsBackPhoto = iDsBackPhoto;
    }

    public String getPromotionMobilePhone() {
        return promotionMobilePhone;
    }

    public void setPromotionMobilePhone(String promotionMobilePhone) {
        this.promotionMobilePhone = promotionMobilePhone;
    }

    /**
     * Public flag that starts false; no constructor or setter here changes it, so callers read and
     * write it directly.
     */
    public boolean selected = false;
}
