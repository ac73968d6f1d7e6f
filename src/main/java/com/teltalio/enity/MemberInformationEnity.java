/*
 * Holds a member's profile and loan counters as strings, filled from a JSON object by
 * onParseResponse and exposed through getters and setters. Each field reads one key, and the key
 * name often differs from the field name, so the mapping in onParseResponse is the reference when
 * adding a field. No value is converted, so numbers and flags stay as text.
 */
package com.teltalio.enity;

import org.json.JSONObject;

public class MemberInformationEnity {


    /**
     * 用户账户 ID
     */
    private String userAccountID;
    /**
     * 用户姓名
     */
    private String realName;
    private String memberId;
    private String memberName;
    /**
     * age is filled from the "Birthday" key and keeps that value unchanged; no age is computed
     * from it.
     */
    private String age;
    private String isMarried;
    /**
     * provice is filled from the "Province" key.
     */
    private String provice;
    private String city;
    private String industry;
    private String incomeOfYear;
    private String phoneNumber;

    /**
     * These five counters come, in order, from the keys LoanTotal, LoanFaBu, LoanFangKuan,
     * LoanComplate and LoanYuQi.
     */
    private String total;
    private String faBu;
    private String fangKuan;
    private String complate;
    private String yuQi;

    /**
     * CreditLevel and Assets use the same spelling for the field and the key.
     */
    private String CreditLevel;
    private String Assets;

    public String getAssets() {
        return Assets;
    }

    public void setAssets(String assets) {
        Assets = assets;
    }

    public String getCreditLevel() {
        return CreditLevel;
    }

    public void setCreditLevel(String creditLevel) {
        CreditLevel = creditLevel;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFaBu() {
        return faBu;
    }

    public void setFaBu(String faBu) {
        this.faBu = faBu;
    }

    public String getFangKuan() {
        return fangKuan;
    }

    public void setFangKuan(String fangKuan) {
        this.fangKuan = fangKuan;
    }

    public String getComplate() {
        return complate;
    }

    public void setComplate(String complate) {
        this.complate = complate;
    }

    public String getYuQi() {
        return yuQi;
    }

    public void setYuQi(String yuQi) {
        this.yuQi = yuQi;
    }

    /**
     * Null input gives null. Otherwise every field is set, and because optString is used, a
     * missing key leaves "" rather than null. realName and userAccountID are declared first but
     * read last, from "RealName" and "UserAccountID".
     */
    public static MemberInformationEnity onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            MemberInformationEnity memberInformation = new MemberInformationEnity();
            memberInformation.memberId = json.optString("MemberId");
            memberInformation.memberName = json.optString("MemberName");
            memberInformation.age = json.optString("Birthday");
            memberInformation.isMarried = json.optString("IsMarried");
            memberInformation.provice = json.optString("Province");
            memberInformation.city = json.optString("City");
            memberInformation.industry = json.optString("Industry");
            memberInformation.incomeOfYear = json.optString("IncomeOfYear");
            memberInformation.phoneNumber = json.optString("PhoneNumber");
            // total keeps the LoanTotal text as sent; it is not checked against the other four
            // counters.
            memberInformation.total = json.optString("LoanTotal");
            memberInformation.faBu = json.optString("LoanFaBu");
            memberInformation.fangKuan = json.optString("LoanFangKuan");
            memberInformation.complate = json.optString("LoanComplate");
            memberInformation.yuQi = json.optString("LoanYuQi");
            memberInformation.CreditLevel = json.optString("CreditLevel");
            memberInformation.Assets = json.optString("Assets");
            memberInformation.realName = json.optString("RealName");
            memberInformation.userAccountID = json.optString("UserAccountID");
            return memberInformation;
        }
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIsMarried() {
        return isMarried;
    }

    public void setIsMarried(String isMarried) {
        this.isMarried = isMarried;
    }

    public String getProvice() {
        return provice;
    }

    public void setProvice(String provice) {
        this.provice = provice;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIncomeOfYear() {
        return incomeOfYear;
    }

    public void setIncomeOfYear(String incomeOfYear) {
        this.incomeOfYear = incomeOfYear;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserAccountID() {
        return userAccountID;
    }

    public void setUserAccountID(String userAccountID) {
        this.userAccountID = userAccountID;
    }
}
