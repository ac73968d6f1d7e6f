package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.pay.config.FileServer;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {

	private static boolean DEBUG = false;

	private String userAccount = "";
	private String baseUrl = "";

	private Context context;

	private 	Response parseCustomerInfoResponse(String response) throws PayException{
		 Response res = parseResponse(response);
		 if(res.flag == 1)
		 {   
		     try
		     {
		    	 JSONObject dataJSON = new JSONObject();
		         JSONObject json = new JSONObject(response);
		    	 dataJSON.put("CustomerID", json.optString("CustomerID"));
	    	 	 dataJSON.put("CustomerName",json.optString("CustomerName"));
	    	 	 dataJSON.put("MobilePhone",json.optString("MobilePhone"));
	    	 	 dataJSON.put("IDs",json.optString("IDs"));
	    	 	 dataJSON.put("Status",json.optString("Status"));
		    	 
	    	 	 dataJSON.put("HoldIDsPhoto",json.optString("HoldIDsPhoto"));
	    	 	 dataJSON.put("IDsFontPhoto",json.optString("IDsFontPhoto"));
				 dataJSON.put("IDsBackPhoto",json.optString("IDsBackPhoto"));
				 res.data = dataJSON;
		     }catch(JSONException e)
		     {
		    	 e.printStackTrace();
		    	 LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
		    	throw new PayException("返回数据格式有误!"+response);
		     }
		 }
		 return res;
	 }

     Response bindBankCard(String CustomerID,String BankCardNumber,String CardHolderName,String HolderIDs,String AccountType,String CardHolderMobilePhone,
    		String Province,String City,String BankName,String BankAllName,String FenHangName,String ZhiHangName,String TogetherLineNumber,
    		String BankCardFontPhoto,String BankCardBackPhoto) throws PayException
    {
		String res = null;
		
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("action", "bindbankcard");
			params.put("CustomerID", CustomerID);
			params.put("BankCardNumber", onEncrptData(context,BankCardNumber));
			params.put("CardHolderName", onEncrptData(context, CardHolderName));
			params.put("CardHolderIDs", onEncrptData(context, HolderIDs));
			params.put("CardHolderMobilePhone", onEncrptData(context, CardHolderMobilePhone));
			params.put("Province", Province);
			params.put("City", City);
			params.put("BankName", BankName);
			params.put("BankAllName", BankAllName);
			params.put("FenHangName", FenHangName);
			params.put("ZhiHangName", ZhiHangName);
			params.put("AccountType", AccountType);
			params.put("TogetherLineNumber", TogetherLineNumber);
			params.put("BankCardFontPhoto", BankCardFontPhoto);
			params.put("BankCardBackPhoto", BankCardBackPhoto);
			String url = baseUrl;
		
		
			res = Http.doRequest("POST", url, addParams(params));
		}
	
		return parseResponse(res);
	
	}

	Response getCreditInfo(String CustomerID) throws PayException
	{
		String res = null;
		
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getcreditinfo");
			params.put("CustomerID", userAccount);
			params.put("CustomerID",CustomerID);
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseCreditInfoResponse(res);
	}
	


	private Response parseCreditInfoResponse(String response) throws PayException
	{
		Response res = parseResponse(response);
	     if(res.flag == 1)
	     {   
	     	try
	     	{
	     		JSONObject dataCustomerJSON = new JSONObject();
	     		JSONObject json = new JSONObject(response);
	     		dataCustomerJSON = json.optJSONObject("Customer");
	     		
	     		JSONObject dataBankCardJSON = new JSONObject();
	     		dataBankCardJSON = json.optJSONObject("BankCard");
	     		res.data = new JSONObject[]{dataCustomerJSON,dataBankCardJSON};
		     
	     	 }catch(JSONException e)
	     	 {
	     		 e.printStackTrace();
	     		 LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
	     		 throw new PayException("返回数据格式有误!"+response);
	     	 }
	      }
	     return res;
	}

	Response updateCreditInfo(String CustomerID,String customerName,String contactPhone,String ids,String holdCardPhoto,
		        String idFontPhoto,String idBackPhoto,String BankCardNumber,String CardHolderName,String HolderIDs,String AccountType,String CardHolderMobilePhone,
		         String Province,String City,String BankName,String BankAllName,String FenHangName,String ZhiHangName,String TogetherLineNumber,
		         String BankCardFontPhoto,String BankCardBackPhoto) throws PayException {
		String res = null;
		
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();

			params.put("action", "updatecreditinfo");
			params.put("CustomerID", contactPhone);
			params.put("CustomerID",CustomerID);
			params.put("customerName", customerName);
			params.put("contactPhone", contactPhone);
			params.put("ids", ids);
			params.put("holdCardPhoto", holdCardPhoto);
			params.put("idFontPhoto", idFontPhoto);
			params.put("idBackPhoto", idBackPhoto);
			params.put("BankCardNumber", onEncrptData(context,BankCardNumber));
			params.put("CardHolderName", onEncrptData(context, CardHolderName));
			params.put("CardHolderIDs", onEncrptData(context, HolderIDs));
			params.put("CardHolderMobilePhone", onEncrptData(context, CardHolderMobilePhone));
			params.put("Province", Province);
			params.put("City", City);
			params.put("BankName", BankName);
			params.put("BankAllName", BankAllName);
			params.put("FenHangName", FenHangName);
			params.put("ZhiHangName", ZhiHangName);
			params.put("AccountType", AccountType);
			params.put("TogetherLineNumber", TogetherLineNumber);
			params.put("BankCardFontPhoto", BankCardFontPhoto);
			params.put("BankCardBackPhoto", BankCardBackPhoto);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));

		}
		return parseResponse(res);

	}
	
	Response getBanks() throws PayException
	{
		String res = null;

		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getbanks");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parsegetBanksResponse(res);

	}
	
	 Response parsegetBanksResponse(String response) throws PayException
	{
          Response res = parseOrderDetailResponse(response);
          try {
        	  if(res.flag == 1)
              {   
        		 JSONObject json = new JSONObject(response);
        		 JSONArray jsonArray = json.optJSONArray("retLt");
        		 JSONArray dataJSONArray = new JSONArray();
        		 for(int i = 0; jsonArray != null && i < jsonArray.length(); i++)
        		 {
        			 JSONObject dataJSON = new JSONObject();
        			 JSONObject j = jsonArray.optJSONObject(i);
    				 if(j!=null)
    				 {
    					 dataJSON.put("Name", j.optString("Name"));
    					 dataJSON.put("Code", j.optString("Code"));
    					 dataJSONArray.put(dataJSON);
    				 }
        		 }
        		 res.data = dataJSONArray;
              }
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
			
			throw new PayException("返回数据格式有误!"+response);
			
		}
		return res;
	}
	 
	 Response getCustomers(String mobilePhone) throws PayException
	 {
		    String res = null;

			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getcustomers");
				params.put("MobilePhone", mobilePhone);
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			return parseGetCustomersResponse(res);
	 }

	 Response parseGetCustomersResponse(String response) throws PayException
	 {
		 Response res = parseOrderDetailResponse(response);
		 try {
			 if(res.flag == 1)
			 {   
				JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for(int i = 0; jsonArray != null && i < jsonArray.length(); i++)
				{
				 JSONObject dataJSON = new JSONObject();
				 JSONObject j = jsonArray.optJSONObject(i);
				 if(j!=null)
				 {
					 dataJSON.put("CustomerID", j.optString("CustomerID"));
					 dataJSON.put("CustomerName", j.optString("CustomerName"));
					 dataJSONArray.put(dataJSON);
				 }
				}
				res.data = dataJSONArray;
			 }
			}catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
			
			throw new PayException("返回数据格式有误!"+response);
			
			}
		return res;
	 }
	 
	 Response activeCustomer(String CustomerID) throws PayException {
			String res = null;

			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "activiecustomer");
				params.put("userNum", "111111");
				params.put("CustomerID", CustomerID);
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));

			}
			return parseCustomerInfoResponse(res);

		}
	 
	 Response getFastPayMentSupportBanks(String OrderID) throws PayException
	 {
		 String res = null;
			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("action", "fastpaymentquerysupportbanks");
				params.put("CustomerID", userAccount);
				params.put("OrderID", OrderID);
				
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			return parseGetFastPayMentSupportBankResponse(res);

	 }
	
    private Response parseGetFastPayMentSupportBankResponse(String response) throws PayException
	{
	    Response res = parseResponse(response);
	    try {
	        	if(res.flag == 1)
	        	{   
	        	 JSONObject json = new JSONObject(response);
	        	 JSONArray jsonArray = json.optJSONArray("retLt");
	        	 JSONArray dataJSONArray = new JSONArray();
	        	 for(int i = 0; jsonArray != null && i < jsonArray.length(); i++)
	        	 {
	        		 JSONObject dataJSON = new JSONObject();
	        		 JSONObject j = jsonArray.optJSONObject(i);
	        		 if(j!=null)
	        		 {
	        			 dataJSON.put("Code", j.optString("Code"));
	        			 dataJSON.put("Name", j.optString("Name"));
	        			 dataJSON.put("Type", j.optString("Type"));
	        			 dataJSONArray.put(dataJSON);
	        		 }
	        	 }
	        	 res.data = dataJSONArray;
	        	}
	    	} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
			throw new PayException("返回数据格式有误!"+response);
		}
	return res;
     }
   
   Response getFastPayMentUserBindBankCards(String OrderID) throws PayException
   {
	   String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0 ; i< 3 ; i ++)
				{
					JSONObject json = new JSONObject();
					json.put("ID", i);
					json.put("BankName", "中国银行");
					json.put("CardNumber", "622848******981"+i);
			        jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("action", "fastpaymentqueryuserbindbanks");
			params.put("CustomerID", userAccount);
			params.put("OrderID", OrderID);
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));

		}
		return parseGetFastPayMentUserBindBankCards(res);
   }

   private Response parseGetFastPayMentUserBindBankCards(String response) throws PayException
	{
	    Response res = parseResponse(response);
	    try {
       	if(res.flag == 1)
       	{   
       	 JSONObject json = new JSONObject(response);
       	 JSONArray jsonArray = json.optJSONArray("retLt");
       	 JSONArray dataJSONArray = new JSONArray();
       	 for(int i = 0; jsonArray != null && i < jsonArray.length(); i++)
       	 {
       		 JSONObject dataJSON = new JSONObject();
       		 JSONObject j = jsonArray.optJSONObject(i);
       		 if(j!=null)
       		 {
       			 dataJSON.put("bankName", j.optString("BankName"));
       			 dataJSON.put("cardNumber", j.optString("CardNumber"));
       			 dataJSON.put("id", j.optString("ID"));
       			 dataJSONArray.put(dataJSON);
       		 }
       	 }
       	 res.data = dataJSONArray;
       	}
   	} catch (JSONException e) {
		e.printStackTrace();
		LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!"+response);
		throw new PayException("返回数据格式有误!"+response);
	}
	return res;
    }
   
   Response fastPayMentRechargPrePayOrder(String OrderID,String bindId,String bankCode,String cardNumber,String cardHolder,
			String cvv2,String validate,String ids,String accountType,String cardType,String mobile) throws PayException
	{
		 String res = null;
			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("action", "fastpaymentchannelmakeorder");
				params.put("CustomerID", userAccount);
				params.put("OrderID", OrderID);
				params.put("BankCode", bankCode);
				params.put("CardNumber", onEncrptData(context,cardNumber));
				params.put("CardHolder", onEncrptData(context,cardHolder));
				params.put("BindID", onEncrptData(context,bindId));
				params.put("AccountType", accountType);
				params.put("CardType", cardType);
				params.put("Mobile", onEncrptData(context,mobile));
				params.put("IDs", onEncrptData(context,ids));
				params.put("Cvv2", cvv2);
				params.put("Validate", validate);
				
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			return parseResponse(res);
	}
   
   Response fastPayMentRechargPayOrder(String OrderID,String bindId,String bankCode,String cardNumber,String cardHolder,
			String cvv2,String validate,String ids,String accountType,String cardType,String mobile,String verifyCode) throws PayException
	{
		 String res = null;
			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("action", "fastPaymentpayorder");
				params.put("CustomerID", userAccount);
				params.put("OrderID", OrderID);
				params.put("BankCode", bankCode);
				params.put("CardNumber", onEncrptData(context, cardNumber));
				params.put("CardHolder", onEncrptData(context, cardHolder));
				params.put("BindID", onEncrptData(context, bindId));
				params.put("AccountType", accountType);
				params.put("CardType", cardType);
				params.put("Mobile",onEncrptData(context, mobile));
				params.put("IDs", onEncrptData(context, ids));
				params.put("Cvv2", cvv2);
				params.put("VerifyCode", onEncrptData(context, verifyCode));
				params.put("Validate", validate);
				
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			return parseOrderDetailResponse(res);
	}

	Response fastPaymentSendSms(String OrderID) throws PayException
	{
		 String res = null;
			if (DEBUG) {
				try {
					JSONObject dataJSON = new JSONObject();
					res = createResponse(dataJSON);
				} catch (Exception e) {
				}
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				
				params.put("action", "fastpaymentsendsms");
				params.put("CustomerID", userAccount);
				params.put("OrderID", OrderID);
				
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			return parseResponse(res);
	}
	
	Response fastPaymentUnBindBankCard(String orderId,String bindId) throws PayException
	{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("action", "fastpaymentunbindbankcard");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderId);
			params.put("bindId", bindId);
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}
    
    Response fastPaymentQueryOrder(String orderId) throws PayException
    {
    	String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			
			params.put("action", "fastpaymentqueryorder");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderId);
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseOrderDetailResponse(res);
    }
   
     static String EncriptBankPasswd(Context context,String passwd) throws PayException
    {
    	 try {
				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey());
				String pinKey = wk.getPin();
				if(pinKey == null || pinKey.length() <= 0)
				{
				    FileServer.getInstance(context).clearConfig();
					throw new PayException("请重新签到");
				}
				passwd = EncrptUtil.onThreeDESedeEcode(passwd,pinKey);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PayException("支付密码加密失败");
			}
			return passwd;
	 }

     static String EncriptPayPasswd(Context context,String passwd) throws PayException
    {
		 try {
				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey());
				String pinKey = wk.getPay();
				if(pinKey == null || pinKey.length() <= 0)
				{
				    FileServer.getInstance(context).clearConfig();
					throw new PayException("请重新签到");
				}
				passwd = EncrptUtil.onThreeDESedeEcode(passwd,pinKey);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PayException("支付密码加密失败");
			}
			return passwd;

	}
	
    static String onEncrptData(Context context,String data) throws PayException {
		if (!StringUtil.isEmpty(data)) {

			try {
				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey());
				String dataKey = wk.getData();
				if (StringUtil.isEmpty(dataKey)) {
					FileServer.getInstance(context).clearConfig();
					throw new PayException("请重新签到");
				}

				String dst = EncrptUtil.RSAEncode(data, dataKey);
				data = dst;
			} catch (Exception e) {
				throw new PayException("数据加密失败");
			}
		}

		return data;
	}
	
	Response downLoadKey() throws PayException
	{
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "downLoadKey");
			String url = baseUrl;
			res = Http.doRequest("POST", url,
					addParams(params));
		}
		return parseDownLoadKeyResponse(res);

	}
	
	private Response parseDownLoadKeyResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				res.data = json.optString("Key");
			} catch (JSONException e) {

				e.printStackTrace();
				LogUtil.log(Pay.class.getSimpleName(), "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;

	}
	
	Response sendEncrptContent(String content) throws PayException {
		String res = null;

		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "sendEncrptContent");
			params.put("EncrptContent", content);
			String url = baseUrl;
			res = Http.doRequest("POST", url,
					addParams(params));
		}
		return parseResponse(res);

	}

	com.teltalio.model.response.Response getAds(String type) throws PayException {
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "GetADList");
			params.put("CustomerID", userAccount);
			params.put("AdType", type);
			String url = baseUrl;
			res = Http.doRequest("POST", url,
					addParams(params));
		}

		com.teltalio.model.response.Response response = new AdvertisementResponse();
		response.onParse(res);

		return response;

	}
	
}
