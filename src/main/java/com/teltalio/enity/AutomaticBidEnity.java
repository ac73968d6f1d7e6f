/*
 * Holds one record of string fields read straight from a JSON object. onParseResponse copies each
 * key into the field of the same name without converting or checking values, and the getters and
 * setters expose those fields.
 */
package com.teltalio.enity;

import org.json.JSONObject;

public class AutomaticBidEnity {

    /**
     * On an instance made with the default constructor every field stays null; only
     * onParseResponse or the setters fill them.
     */
    private String mid;
    private String account;
    private String mr;
    private String rt;
    private String Minlimit;
    private String Maxlimit;
    private String Mrt;
    private String Status;

    /**
     * Null input gives null. optString yields "" for a missing key, so the fields of a parsed
     * object are never null. Keys are case-sensitive and are the names shown.
     */
    public static AutomaticBidEnity onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            // Creates a new object on each call, so the results of separate parses share no state.
            AutomaticBidEnity automaticBidEntity = new AutomaticBidEnity();
            automaticBidEntity.mid = json.optString("mid");
            automaticBidEntity.account = json.optString("account");
            automaticBidEntity.mr = json.optString("mr");
            automaticBidEntity.rt = json.optString("rt");
            // Minlimit and Maxlimit are kept as text, so any numeric comparison between them is
            // left to the caller.
            automaticBidEntity.Minlimit = json.optString("Minlimit");
            automaticBidEntity.Maxlimit = json.optString("Maxlimit");
            automaticBidEntity.Mrt = json.optString("Mrt");
            automaticBidEntity.Status = json.optString("Status");
            return automaticBidEntity;
        }
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMr() {
        return mr;
    }

    public void setMr(String mr) {
        this.mr = mr;
    }

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getMinlimit() {
        return Minlimit;
    }

    public void setMinlimit(String minlimit) {
        Minlimit = minlimit;
    }

    public String getMaxlimit() {
        return Maxlimit;
    }

    public void setMaxlimit(String maxlimit) {
        Maxlimit = maxlimit;
    }

    public String getMrt() {
        return Mrt;
    }

    public void setMrt(String mrt) {
        Mrt = mrt;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
