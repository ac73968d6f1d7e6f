/*
 * Holds one entry of a product list parsed from JSON. onParseResponse copies text fields as sent
 * and reads MatterType and ReNew as ints. Three private helpers turn the integer codes FangKuan,
 * PendStatus and InvestStatus into Chinese labels, so the getters for those three return labels
 * rather than codes. Fang_Kuan is the value that getFangKuan compares against.
 */
package com.teltalio.enity;

import org.json.JSONObject;

public class ProductListEnity {

    public static final int MATTER_TYPE_CAR = 2;
    public static final int XIN_BIAO = 0;
    public static final int Fang_Kuan = 1;

    /**
     * Holds the raw int so it can be compared with MATTER_TYPE_CAR. optInt gives 0 when the key is
     * missing or not numeric, so an absent MatterType reads as 0, which differs from
     * MATTER_TYPE_CAR.
     */
    private int MatterType;

    private String FangKuan;
    private String submitTime;

    private int ReNew;
    private String PendStatus;

    private String InvestStatus;


    public static ProductListEnity onParseResponse(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            ProductListEnity productListEntity = new ProductListEnity();
            productListEntity.name = json.optString("Name");
            productListEntity.mainImage = json.optString("MainImage");
            productListEntity.loanMoney = json.optString("LoanMoney");
            // loanAccrualRate is filled from the "YieldRate" key.
            productListEntity.loanAccrualRate = json.optString("YieldRate");
            productListEntity.loanExpect = json.optString("LoanExpect");
            productListEntity.arLoanMoney = json.optString("ArLoanMoney");
            productListEntity.status = json.optString("Status");
            productListEntity.loanID = json.optString("LoanID");
            productListEntity.memberId = json.optString("MemberId");
            productListEntity.MatterType = json.optInt("MatterType");
            productListEntity.submitTime = json.optString("SubmitTime");

            // These three fields hold labels, not codes. The codes are not kept, so the original
            // numbers cannot be recovered from this object.
            productListEntity.FangKuan = getFangKuan(json);
            productListEntity.ReNew = json.optInt("ReNew");
            productListEntity.PendStatus = getPendStatus(json);
            productListEntity.InvestStatus = getInvestStatus(json);


            return productListEntity;
        }
    }

    /**
     * A value of 1 gives "已放款". Any other value gives "未放款", including a missing key, which optInt
     * turns into 0.
     */
    private static String getFangKuan(JSONObject json) {
        return json.optInt("FangKuan") == Fang_Kuan ? "已放款" : "未放款";
    }

    /**
     * Codes 0, 1 and 2 map to labels, and any other code gives null. A missing key reads as 0, so
     * it yields "未满" rather than null. Example: InvestStatus 2 gives "补满", while 5 gives null.
     */
    private static String getInvestStatus(JSONObject json) {
        String result = null;
        switch (json.optInt("InvestStatus")) {
            case 0:
                result = "未满";
                break;
            case 1:
                result = "已满";
                break;
            case 2:
                result = "补满";
                break;
        }
        return result;
    }

    /**
     * Codes -1 to 3 map to labels, and anything else gives null. A missing PendStatus reads as 0,
     * so such a record shows "待审核", while a code of 4 leaves the field null.
     */
    private static String getPendStatus(JSONObject json) {
        String result = null;
        switch (json.optInt("PendStatus")) {
            case -1:
                result = "驳回";
                break;
            case 0:
                result = "待审核";
                break;
            case 1:
                result = "初审通过";
                break;
            case 2:
                result = "复审通过";
                break;
            case 3:
                result = "终审通过";
                break;
        }
        return result;
    }

    public int getMatterType() {
        return MatterType;
    }

    public void setMatterType(int matterType) {
        MatterType = matterType;
    }

    public String getFangKuan() {
        return FangKuan;
    }

    public void setFangKuan(String fangKuan) {
        FangKuan = fangKuan;
    }

    public int getReNew() {
        return ReNew;
    }

    public void setReNew(int reNew) {
        ReNew = reNew;
    }

    public String getPendStatus() {
        return PendStatus;
    }

    public void setPendStatus(String pendStatus) {
        PendStatus = pendStatus;
    }

    public String getInvestStatus() {
        return InvestStatus;
    }

    public void setInvestStatus(String investStatus) {
        InvestStatus = investStatus;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    /**
     * Plain text fields set only by onParseResponse or the setters; on an instance made with the
     * default constructor they are null.
     */
    private String memberId;
    private String name;
    private String mainImage;
    private String loanMoney;
    private String loanAccrualRate;
    private String loanExpect;
    private String arLoanMoney;
    private String status;
    private String loanID;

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

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getLoanMoney() {
        return loanMoney;
    }

    public void setLoanMoney(String loanMoney) {
        this.loanMoney = loanMoney;
    }

    public String getLoanAccrualRate() {
        return loanAccrualRate;
    }

    public void setLoanAccrualRate(String loanAccrualRate) {
        this.loanAccrualRate = loanAccrualRate;
    }

    public String getLoanExpect() {
        return loanExpect;
    }

    public void setLoanExpect(String loanExpect) {
        this.loanExpect = loanExpect;
    }

    public String getArLoanMoney() {
        return arLoanMoney;
    }

    public void setArLoanMoney(String arLoanMoney) {
        this.arLoanMoney = arLoanMoney;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLoanID() {
        return loanID;
    }

    public void setLoanID(String loanID) {
        this.loanID = loanID;
    }
}
