/*
 * Parses the login JSON returned by the server into a flat set of customer fields, reading them
 * from the top level of the object rather than from a nested "data" member. The string constructor
 * hands the raw text to the ResponseDate superclass and then runs parseJson, which fills each
 * field with optString, so absent keys become empty strings. getDebugUserInfo builds a fixed
 * sample response and feeds it through the same constructor. getPromotionID substitutes a fixed
 * default when no promotion id is present.
 */
package com.teltalio.customer.login;

import com.teltalio.customer.ResponseDate;
import com.teltalio.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseLogin extends ResponseDate {
	
	/**
	 * JSON key names read by parseJson; matching is case-sensitive, so each must equal the
	 * server's spelling exactly.
	 */
	private static final String JSON_FLAG_LOGIN_SNID = "SNID";

	private static final String JSON_FLAG_LOGIN_BALANCE = "balance";
	
	private static final String JSON_FLAG_LOGIN_CUSTOMERID = "customerID";
	
	private static final String JSON_FLAG_LOGIN_CUSTOMERNAME = "customerName";
	
	private static final String JSON_FLAG_LOGIN_IDNAME = "idName";

	private static final String JSON_FLAG_LOGIN_PROMOTION= "PromotionID";

	private static final String JSON_FLAG_LOGIN_IDS = "ids";
	
	private static final String JSON_FLAG_LOGIN_MOBILEPHONE = "mobilePhone";

	private static final String JSON_FLAG_LOGIN_P2PACCOUNTID = "P2PAccountID";

	private static final String JSON_FLAG_LOGIN_PROVINCE = "province";
	
	private static final String JSON_FLAG_LOGIN_CITY = "city";

	private String customerName;
	
	private String type;

	private  String balance;

	private String mobilePhone;

	private String ids;

	private String SNID;

	private String province;

	private String city;

	private String idName;
	
	private String PromotionID;
		
	private String customerID;
	
	private String deviceModel;
	
	private String P2PAccountID;

	private String status;

	/**
	 * A malformed string only prints the JSONException, so every field stays null and nothing is
	 * thrown to the caller.
	 */
	public ResponseLogin(String responseDate) {
		super(responseDate);
		try {
			parseJson(responseDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves all fields null, so getters return null until setters run, except getPromotionID,
	 * which falls back to its default.
	 */
	public ResponseLogin(){
		
	}

	/**
	 * Returns a login built from hard-coded sample values, or null if building the JSON fails.
	 */
	public static ResponseLogin getDebugUserInfo() {
		try {
			JSONObject exampleOut = new JSONObject();
			JSONObject exampleJsonOut = new JSONObject();

			exampleOut.put("flag", 1);
			exampleOut.put("errorCode", "");
			exampleOut.put("errorMsg", "");
			exampleOut.put("data", "");

			exampleJsonOut.put("customerID", "c000000");
			exampleJsonOut.put("P2PAccountID", "p000000");
			exampleJsonOut.put("PromotionID", "p000000");
			exampleJsonOut.put("customerName", "XXX");
			exampleJsonOut.put("balance", "20000005.00");
			exampleJsonOut.put("mobilePhone", "119110112");
			exampleJsonOut.put("ids", "5555555555555");
			exampleJsonOut.put("menuVersion", "10.0");
			exampleJsonOut.put("province", "北京");
			exampleJsonOut.put("city", "北京");
			exampleJsonOut.put("idName", "XX");
			exampleJsonOut.put("type", "type");

			// parseJson reads keys from the top level, so each sample field is copied up beside
			// flag and errorCode as well as kept under data; without this copy loop the parsed
			// fields would all be empty.
			exampleOut.put("data", exampleJsonOut);
			Iterator<?> keys = exampleJsonOut.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				exampleOut.put(key, exampleJsonOut.get(key));
			}

			String str = exampleOut.toString();

			// Routes the sample through the normal parsing constructor, so it is parsed exactly
			// like a server reply.
			ResponseLogin login = new ResponseLogin(str);
			return login;
		} catch (JSONException e) {
          e.printStackTrace();
		}
		return null;
	}

	/**
	 * A field whose key is missing gets optString's empty string, not null. "Type", "DeviceModel"
	 * and "status" are read by literal keys, each with its own capitalization.
	 */
	@Override
	public void parseJson(String jsonDate) throws JSONException {

		JSONObject mJson = new JSONObject(jsonDate);
		customerName = mJson.optString(JSON_FLAG_LOGIN_CUSTOMERNAME);
		balance = mJson.optString(JSON_FLAG_LOGIN_BALANCE);
		mobilePhone = mJson.optString(JSON_FLAG_LOGIN_MOBILEPHONE);
		ids = mJson.optString(JSON_FLAG_LOGIN_IDS);
		SNID = mJson.optString(JSON_FLAG_LOGIN_SNID);
		province = mJson.optString(JSON_FLAG_LOGIN_PROVINCE);
		idName = mJson.optString(JSON_FLAG_LOGIN_IDNAME);
		customerID = mJson.optString(JSON_FLAG_LOGIN_CUSTOMERID);
		P2PAccountID = mJson.optString(JSON_FLAG_LOGIN_P2PACCOUNTID);
		PromotionID = mJson.optString(JSON_FLAG_LOGIN_PROMOTION);
		city = mJson.optString(JSON_FLAG_LOGIN_CITY);
		type = mJson.optString("Type");
		deviceModel = mJson.optString("DeviceModel");
		status = mJson.optString("status");
	}
	
	

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getSNID() {
		return SNID;
	}

	public void setSNID(String sNID) {
		SNID = sNID;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getCity() {
		return city;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}



	public void setCity(String city) {
		this.city = city;
	}

	public String getType() {
		return type;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getP2PAccountID() {
		return P2PAccountID;
	}

	public void setP2PAccountID(String p2pAccountID) {
		this.P2PAccountID = p2pAccountID;
	}

	/**
	 * For example, a response with no PromotionID key leaves the field as "", so this returns the
	 * fixed default; any non-empty value is returned unchanged.
	 */
	public String getPromotionID() {
		if(StringUtil.isEmpty(PromotionID)){
			return "D0140505000002";
		}
		return PromotionID;
	}

	public void setPromotionID(String promotionID) {
		PromotionID = promotionID;
	}



	
}
