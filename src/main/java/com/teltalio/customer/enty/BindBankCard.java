/*
 * Holds a bank card linked to a holder as plain strings: holder name and ID number, card number,
 * bank and branch names, province and city, linked phone, photo references and account type. An
 * object is either built empty and filled by setters, or built in one step from a JSON object
 * whose keys the constructor maps to fields. No value is checked or converted, so each field keeps
 * the exact text it was given.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

public class BindBankCard implements Serializable {
    private String holderName;// 持卡人
    private String cardNumber;// 银行卡号码
    private String bankName;// 银行名称
    private String unionNumber;// 联行号
    private String bankProvince;// 银行卡开户省份
    private String bankCity;// 银行卡开户城市
    private String bankMobilePhone;// 银行卡绑定手机号
    private String bankFontPhoto;// 正面照
    private String bankBackPhoto;// 反面照
    private String bankAllName;// 银行全称
    private String fenHangName;// 分行
    private String zhiHangName;// 支行
    private String accountType;// 账户类型
    private String holderIDs;// 持卡人身份证号

    /**
     * Leaves every field null until a setter assigns it, whereas the JSON constructor fills absent
     * keys with empty strings.
     */
    public BindBankCard() {
        super();
    }

    /**
     * Copies all fourteen fields with optString, so a missing key gives an empty string rather
     * than null or an exception. The JSON object is used without a null check, so it must not be
     * null. Several keys differ from the field names, so renaming a field or a key means keeping
     * this mapping in step.
     */
    public BindBankCard(JSONObject jsonObject) {
        holderName = jsonObject.optString("HolderName");
        cardNumber = jsonObject.optString("CardNumber");
        bankName = jsonObject.optString("BankName");
        // The union number is read from the key "TogetherLineNumber", not from a key named after
        // the field.
        unionNumber = jsonObject.optString("TogetherLineNumber");
        bankProvince = jsonObject.optString("Province");
        bankCity = jsonObject.optString("City");
        // The phone comes from "HolderMobilePhone", and the two photos below come from
        // "BankCardFontPhoto" and "BankCardBackPhoto".
        bankMobilePhone = jsonObject.optString("HolderMobilePhone");
        bankFontPhoto = jsonObject.optString("BankCardFontPhoto");
        bankBackPhoto = jsonObject.optString("BankCardBackPhoto");
        bankAllName = jsonObject.optString("BankAllName");
        // The branch names use the keys "FenBankName" and "ZhiBankName".
        fenHangName = jsonObject.optString("FenBankName");
        zhiHangName = jsonObject.optString("ZhiBankName");
        accountType = jsonObject.optString("AccountType");
        holderIDs = jsonObject.optString("HolderIDs");
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUnionNumber() {
        return unionNumber;
    }

    public void setUnionNumber(String unionNumber) {
        this.unionNumber = unionNumber;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBankMobilePhone() {
        return bankMobilePhone;
    }

    public void setBankMobilePhone(String bankMobilePhone) {
        this.bankMobilePhone = bankMobilePhone;
    }

    public String getBankFontPhoto() {
        return bankFontPhoto;
    }

    public void setBankFontPhoto(String bankFontPhoto) {
        this.bankFontPhoto = bankFontPhoto;
    }

    public String getBankBackPhoto() {
        return bankBackPhoto;
    }

    public void setBankBackPhoto(String bankBackPhoto) {
        this.bankBackPhoto = bankBackPhoto;
    }

    public String getBankAllName() {
        return bankAllName;
    }

    public void setBankAllName(String bankAllName) {
        this.bankAllName = bankAllName;
    }

    public String getFenHangName() {
        return fenHangName;
    }

    public void setFenHangName(String fenHangName) {
        this.fenHangName = fenHangName;
    }

    public String getZhiHangName() {
        return zhiHangName;
    }

    public void setZhiHangName(String zhiHangName) {
        this.zhiHangName = zhiHangName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getHolderIDs() {
        return holderIDs;
    }

    public void setHolderIDs(String holderIDs) {
        this.holderIDs = holderIDs;
    }
}
