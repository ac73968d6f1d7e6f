package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.teltalio.model.TLV;
import com.teltalio.model.WorkingKey;
import com.teltalio.pay.config.FileServer;
import com.teltalio.pay.file.FileUploadControler;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {

	private static final String TAG = "Pay";
	private static boolean DEBUG = false;
	private static String FLOWID = "";
	private String userAccount = "";
	private int reverseCount = 0;
	private String reverseFlowID = "";
	private PayFileUpLoadListener mPayFileUpLoadListener;
	private String baseUrl = "";
	private Context context;
	
	//把文件上传的进度和结果转给外部监听器
	private FileUploadControler.UploadListener uploadListener = new FileUploadControler.UploadListener() {
		@Override
		public void onTransferred(String url, long length) {
			if(Pay.this.mPayFileUpLoadListener != null){
				Pay.this.mPayFileUpLoadListener.onTransferred(url, length);
			}
		}

		@Override
		public void onStart(String url, long fileSize) {
			if(Pay.this.mPayFileUpLoadListener != null){
				Pay.this.mPayFileUpLoadListener.onStart(url, fileSize);
			}
		}

		@Override
		public void onError(String url, String errorMessage) {
			if(Pay.this.mPayFileUpLoadListener != null){
				Pay.this.mPayFileUpLoadListener.onError(url, errorMessage);
			}
		}

		@Override
		public void onCompelete(String url, String result) {
			if(Pay.this.mPayFileUpLoadListener != null){
				Response res;
				try {
					res = Pay.this.parseUploadPhotoResponse(result);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
				Pay.this.mPayFileUpLoadListener.onCompelete(url, res);
			}
		}
	};
	
	Pay(String aServerUrl) {
		baseUrl = aServerUrl;
	}
	
	Pay(Context context,String aServerUrl){
		this(aServerUrl);
		this.context = context;
	}
	
	Pay(String aServerUrl,String userAccount) {
		this(aServerUrl);
	}
	
	Pay(Context context,String aServerUrl,String userAccount) throws PayException{
		this(aServerUrl);
		if(!StringUtil.isEmpty(userAccount)){
		init(context,userAccount);
		}
	}
	
	private void init(Context context,String userAccount) throws PayException{
		
		this.userAccount = userAccount;
		this.context = context;
		LogUtil.log("PAY", "userAccount init....");
		if(this.needUpdateWorkingKey(context)){
			sign(context,userAccount);
		}
	}
	
	//检查工作密钥是否过期
  boolean needUpdateWorkingKey(Context context){
		boolean result = true;
		String workingKey = FileServer.getInstance(context).getWorkingKey();
		LogUtil.log("PAY", "needUpdateWorkingKey WorkingKey:"+workingKey);
		if(!StringUtil.isEmpty(workingKey)){
			try {
				JSONObject json = new JSONObject(workingKey);
				if(json != null){
					WorkingKey wk = new WorkingKey(json);
					if(wk != null){
					  if(DateUtils.isToday(wk.getSignTime())){
						  result = false;
					  }
						
					}
					
				}
			} catch (Exception e) {				
				
			}
		}
		return result;
	}
	
	
  void saveWorkingKey(Context context,Response res) throws PayException{
		if(res.flag == 1){
			boolean needLoadICConfig = FileServer.getInstance(context).dealSignInfo((JSONObject)res.data);
			try {
				String needSynICData  = ((JSONObject)res.data).optString("NeedSynICData");
				if(needLoadICConfig || !needSynICData.equals("1")){
				String requestType = "0";
				String dataType = "0";
				String content = "";
				Response response;
				String backData;
				JSONObject cjson;
				JSONArray cJsonArray = new JSONArray();
				JSONArray pjsonArray = new JSONArray();
				String info = getICConfig(requestType,dataType,content);//下载CAPK公钥信息
				JSONObject json = new JSONObject(info);
				response = parseResponse(info);
				if(response.flag == 0){
					throw new PayException(response.errorMsg);
				}
				backData = json.optString("backData");
				List<TLV> tlvs = TLVUtil.parseTLVTLList(backData);
				if(tlvs != null){
					int i = 0;
					//依次取出每一对9F06/9F22
					while(true){
						TLV tlv9F06 = null;
						while(i<tlvs.size()){
							TLV tlv = tlvs.get(i);
							i++;
							if(tlv.tag.equals("9F06")){
								tlv9F06 =  tlv;
								break;
							}
						}
						if(tlv9F06 == null){
							break;
						}
						TLV tlv9F22 = null;
						while(i<tlvs.size()){
							TLV tlv = tlvs.get(i);
							i++;
							if(tlv.tag.equals("9F22")){
								tlv9F22 =  tlv;
								break;
							}
						}
						if(tlv9F22 == null){
							break;
						}
						content = tlv9F06.value + "|"+tlv9F22.value;

						info = getICConfig("1",dataType,content);//下载CAPK公钥信息
						response = parseResponse(info);
						if(response.flag == 0){
							throw new PayException(response.errorMsg);
						}
						cjson = new JSONObject(info);
						backData = cjson.optString("backData");
						
						cJsonArray.put(backData);
					}
				}
				getICConfig("2",dataType,content);//结束下载CAPK公钥
				
				requestType = "0";
				dataType = "1";
				info = getICConfig(requestType,dataType,content);//下载证书公钥
				json = new JSONObject(info);
				response = parseResponse(info);
				if(response.flag == 0){
					throw new PayException(response.errorMsg);
				}
				backData = json.optString("backData");
				tlvs = TLVUtil.parseTLVTLList(backData);
				if(tlvs != null){
					int i = 0;
					//依次取出每一个9F06
					while(true){
						TLV tlv9F06 = null;
						while(i<tlvs.size()){
							TLV tlv = tlvs.get(i);
							i++;
							if(tlv.tag.equals("9F06")){
								tlv9F06 =  tlv;
								break;
							}
						}
						if(tlv9F06 == null){
							break;
						}
						content = tlv9F06.value ;

						info = getICConfig("1",dataType,content);//下载证书公钥
						response = parseResponse(info);
						if(response.flag == 0){
							throw new PayException(response.errorMsg);
						}
						cjson = new JSONObject(info);
						backData = cjson.optString("backData");
						
						pjsonArray.put(backData);
					}
				}
				getICConfig("2",dataType,content);//结束下载证书公钥				
				FileServer.getInstance(context).saveICPublicCertificates(pjsonArray,cJsonArray);//保存到本地
				
			}} catch (JSONException e) {			
				e.printStackTrace();
			}
		}
	}
	
	String getICConfig(String requestType,String dataType,String content){
		String result = "";
		  final String act = "iccarddatadownload";

		try {
			String url = baseUrl;
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action",act);
			map.put("CustomerID",userAccount);
			map.put("requestType",requestType);
			map.put("dataType",dataType);
			map.put("content",content);
			result = Http.doRequest("POST", url, addParams(map));
		} catch (PayException e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * 签到
	 * @param context
	 * @param userAccount
	 * @throws PayException
	 */
	void sign(Context context,String userAccount) throws PayException{
		LogUtil.log("PAY", "userAccount sign....");
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "签到时,用户名不能为空";
			LogUtil.log(TAG, errorMsg+userAccount);
			throw new PayException(errorMsg);
		}
		final String act = "signin";
		String res = null;
		
		if(DEBUG){
			try {
				JSONObject json = new JSONObject();
				json.put("MacKey","0123456789ABCDEF");
				json.put("PinKey", "0123456789ABCDEF");
				json.put("EncKey", "0123456789ABCDEF");
				json.put("PayKey", "0123456789ABCDEF");
				json.put("DataKey","0123456789ABCDEF");
				res = createResponse(json);
			} catch (Exception e) {				
			}
		}else{
			String url = baseUrl;
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("CustomerID",userAccount);
			res = Http.doRequest("POST", url, addParams(map));
		}
		Response response = parseSignResponse(res);
		if(response == null || response.flag != 1){
			throw new PayException("签到失败");
		}
		this.userAccount = userAccount;
		saveWorkingKey(context,response);
	}
	
	/**
	 * 登录
	 * @param context
	 * @param userAccount
	 * @param password
	 * @return
	 * @throws PayException
	 */
	Response login(Context context,String userAccount,String password) throws PayException{
		
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "登录时,用户名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(password)){
			String errorMsg = "登录时,登录密码不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		final String act = "login";
		String res = "";
		if(DEBUG){
			
			res = "{\"failInfo\":\"\",\"msgCode\":\"1001\",\"userNum\":\"13000000000\",\"userName\":\"testuser\",\"userId\":\"\",\"userStatus\":3,\"money\":\"112695.980\",\"Email\":\"user@mail.example\",\"SNID\":\"0A13110410000001\"}";
		}else{
			String url = baseUrl;
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("CustomerID",userAccount);
			map.put("password", EncrptUtil.getMd5String(password));
			res = Http.doRequest("POST", url, addParams(map));
		}
		Response response = parseLoginResponse(res);
		if(response != null && response.flag == 1){
			this.sign(context,userAccount);
		}

			return response;
	}
	
	private String createResponse(JSONObject json) throws JSONException{
		json.put("failInfo", "");
		json.put("msgCode", "1001");
		return json.toString();
	}
	
	/**
	 * 修改登录密码(需签到)
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	Response modifyLoginPasswd(String oldPassword,String newPassword) throws PayException{
		
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "修改密码,用户名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(oldPassword)){
			String errorMsg = "旧密码不正确!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(newPassword)){
			String errorMsg = "新密码不正确!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		final String act = "changepwd";
		
		String res = null;
		if(DEBUG){
			try {
				res = createResponse(new JSONObject());
			} catch (Exception e) {			
			}
		}else{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("CustomerID",userAccount);
			map.put("oldLoginPassword",EncrptUtil.getMd5String(oldPassword));
			map.put("loginPassword", EncrptUtil.getMd5String(newPassword));
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(map));
		}
		return parseResponse(res);
	}
	
	/**
	 * 修改支付密码(需签到)
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	Response modifyPayPasswd(String oldPassword,String newPassword) throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "修改密码,用户名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(oldPassword)){
			String errorMsg = "旧密码不正确!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(newPassword)){
			String errorMsg = "新密码不正确!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		final String act = "changepaypwd";
		
		String res = null;
		if(DEBUG){
			try {
				res = createResponse(new JSONObject());
			} catch (Exception e) {			
			}
		}else{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("CustomerID",userAccount);
			map.put("oldLoginPassword",oldPassword);
			map.put("loginPassword", newPassword);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(map));
		}
		return parseResponse(res);
	}
	
	/**
	 * 查询账户余额(需签到)
	 * @return
	 */
	Response queryAccountBalance() throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "用户名不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "validquery";
		String res = null;
		if(DEBUG){
			try {
				JSONObject json = new JSONObject();
				json.put("money", 920.2d);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action",act);
			map.put("CustomerID",userAccount);
			 String url = baseUrl;
			res = Http.doRequest("POST",url, addParams(map));
		}
		return parseAccountBalance(res);
		
	}
	
	/**
	 * 查询银行卡卡余额(需签到)
	 * @param bundle
	 * @return
	 */
	Response queryBankCardBalance(String passwd,String PID,Bundle bundle) throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(PID)){
			String errorMsg = "该功能未开放!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "bankcardquery";
		String res = null;
		if(DEBUG){
			JSONObject json= new JSONObject();
			try {
				json.put("money", 920.2d);
				res = createResponse(json);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}else{
			String url = baseUrl;
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action",act);
			map.put("CustomerID",userAccount);
			String T1 = bundle.getString("Track1");
			T1 = T1==null?"":T1;
			String T2 = bundle.getString("Track2");
			T2 = T2==null?"":T2;
			String T3 = bundle.getString("Track3");
			T3 = T3==null?"":T3;
			String Track = bundle.getString("Track");
			Track = Track==null?"":Track;
			String KSN = bundle.getString("SN");
			
			boolean isIscard = bundle.getBoolean("IsICCard");
			map.put("T1", T1);
			map.put("T2", T2);
			map.put("T3", T3);
			map.put("ICData", Track);
			map.put("ISIC", isIscard ? "1" : "0");
			map.put("POSSerial", KSN);
			map.put("PID", PID);
			map.put("password", passwd.toUpperCase());
			
			res = Http.doRequest("POST",url,addParams(map));
		}
		return parseCardBalance(res);
	}
	
	/**
	 * 获取卡余额查询产品列表(需签到)
	 * @return
	 */
	Response getQueryCardBalanceProducts() throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "getproductdetail";
		
		String res = null;
		if(DEBUG){
			JSONObject root;
			try {
				root = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<10;i++){
					JSONObject json = new JSONObject();
					json.put("PID", "P000001"+i);
					json.put("paName", "卡余额查询"+i);
					jsonArray.put(json);
				}

				root.put("retLt", jsonArray);
				res = createResponse(root);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", act);
		map.put("PType", 8+"");
		map.put("CustomerID", userAccount);
		String url = baseUrl;
		res = Http.doRequest("POST", url, addParams(map));
		}
		return parseProductsResponse(res);
	}
    
    /**
     * 获取充值产品列表
     * @return
     */
	Response getRechargeProductList() throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "getproductdetail";
		
		String res = null;
		if(DEBUG){
			try {
				JSONObject root = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<5;i++){
					JSONObject json = new JSONObject();
					json.put("PID", "P000001"+i);
					json.put("paName", "银行卡充值"+i);
					jsonArray.put(json);
				}
				root.put("retLt", jsonArray);
				res = createResponse(root);
			} catch (Exception e) {				
			}
		}
		else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("PType", "5,10");
			map.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url,addParams(map));
		}
		
		return parseProductsResponse(res);
		
	}
	
	/**
	 * 获取QQ充值产品列表(需签到)
	 * @return
	 */
	Response getQQProductList() throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空！";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}else{
		String act = "getproductdetail";
		
		String res = null;
		if(DEBUG){
			JSONObject root;
			try {
				root = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<5;i++){
					JSONObject json = new JSONObject();
					json.put("PID", "P00000"+i);
					json.put("paName", "QQ充值"+i);
					json.put("Price", 20+i);
					jsonArray.put(json);
				}
				root.put("retLt", jsonArray);
				res = createResponse(root);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
		String url = baseUrl;
	
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", act);
		map.put("PType", "3");
		map.put("CustomerID",userAccount);
			res = Http.doRequest("POST", url, addParams(map));
		}
		return parsePhoneProductsResponse(res);
	}
	}

	/**
	 * 获取游戏产品列表(需签到)
	 * @return
	 */
	Response getGameProductList(String menuCode) throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "getproductdetail";
		String res = null;
		if(DEBUG){
			try {
				JSONObject root = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<5;i++){
					JSONObject json = new JSONObject();
					json.put("PID", "P00000"+i);
					json.put("paName", "手机充值"+(i+1)*10);
					json.put("Price", (i+1)*10);
					jsonArray.put(json);
				}
				root.put("retLt", jsonArray);
				res = createResponse(root);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", act);
		map.put("PType", "3");
		map.put("MenuCode", menuCode);
		map.put("CustomerID",userAccount);
		String url = baseUrl;
	
			res = Http.doRequest("POST", url, addParams(map));
		}
		return parsePhoneProductsResponse(res);
	}
	
	/**
	 * 获取产品列表(需签到)
	 * @param productcode 商品大类代码
	 * @param menuCode 菜单代码
	 * @return
	 */
	Response getProductList(String productcode,String menuCode) throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String act = "getproductdetail";
		String res = null;
		if(DEBUG){
			JSONObject root;
			try {
				root = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for(int i = 0;i<5;i++){
					JSONObject json = new JSONObject();
					json.put("PID", "P00000"+i);
					json.put("paName", "产品充值"+(i+1)*10);
					json.put("Price", (i+1)*10);
					jsonArray.put(json);
				}
				root.put("retLt", jsonArray);
				res = createResponse(root);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("action", act);
		map.put("PType", productcode);
		map.put("MenuCode", menuCode);
		map.put("CustomerID",userAccount);
		String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(map));
		}
		return parsePhoneProductsResponse(res);
	}

}
