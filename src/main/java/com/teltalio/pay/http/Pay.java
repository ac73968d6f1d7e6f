/*
 * Client for one payment server. Each package-level request method checks its arguments, builds a
 * parameter map whose "action" names the server operation, and passes it through addParams, which
 * adds the shared fields and a new flow ID. It then posts the map to baseUrl with Http.doRequest,
 * or builds a canned reply when DEBUG is set. Most replies pass through parseResponse, which maps
 * msgCode "1001" to flag 1, and then through a per-call parser that renames fields into the data
 * callers read. Sign-in hands working keys to FileServer, and the static encryption helpers read
 * them back. The static FLOWID lets a recharge answered with status 506 be reversed.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.teltalio.model.TLV;
import com.teltalio.model.WorkingKey;
import com.teltalio.model.response.AdvertisementResponse;
import com.teltalio.pay.config.FileServer;
import com.teltalio.pay.config.SystemConfig.ProductCode;
import com.teltalio.pay.file.FileUploadControler;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import com.teltalio.util.TLVUtil;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private, so code outside this package reaches it only through other classes here. The
 * account, context, reversal counter and upload listener belong to each instance. DEBUG and FLOWID
 * are static and shared by every instance, so a flow ID written by one instance's request can be
 * read by another instance's 506 handler.
 */
class Pay {

	/**
	 * Log tag used by the sign and login checks and a few others. Most validation branches pass
	 * the literal "Pay", and the later parsers use Pay.class.getSimpleName(), which gives the same
	 * text.
	 */
	private static final String TAG = "Pay";
	/**
	 * When true, no request leaves the device. Each method builds canned JSON and wraps it with
	 * createResponse instead.
	 * DEBUG switches every call between canned JSON wrapped by createResponse and a real POST to
	 * baseUrl. Both paths feed the same parse method, so canned data has to keep the field names
	 * that parser reads.
	 */
	private static boolean DEBUG = false;
	/**
	 * Static, so every Pay instance shares one flow ID. It is read only when a recharge hits
	 * status 506.
	 */
	private static String FLOWID = "";
	/**
	 * Sent as CustomerID on most requests. While it is empty, the methods that check it throw a
	 * PayException before building any request, so an account-setting constructor, init, sign or
	 * login has to run first.
	 */
	private String userAccount = "";
	/**
	 * reverse() increments this before each attempt and throws once it reads 3. It goes back to 0
	 * when a chain ends with a parsed result, with a non-506 failure or at the limit, so the next
	 * chain counts from zero.
	 */
	private int reverseCount = 0; //已冲正次数
	/**
	 * Set only just before reverse() is called after a 506 status.
	 */
	private String reverseFlowID = "";
	/**
	 * Only uploadPhoto assigns this, and only on the non-debug path; until then every bridged
	 * callback is dropped. A later upload replaces it, and the bridge reads the field when each
	 * event arrives, so callbacks from an earlier upload still in flight reach the newer listener.
	 */
	private PayFileUpLoadListener mPayFileUpLoadListener;
	/**
	 * Every request posts to this one URL. The "action" parameter selects the server operation.
	 */
	private String baseUrl = "";
	/**
	 * Only the two constructors that take a Context set this, and the three-argument one sets it
	 * only when the account is non-empty. While it is null, lastDealParam adds no LastTimeDeal and
	 * the encryption helpers receive a null context.
	 */
	private Context context;
	
	//把文件上传的进度和结果转给外部监听器
	private FileUploadControler.UploadListener uploadListener = new FileUploadControler.UploadListener() {
		@Override
		public void onTransferred(String url, long length) {
			// Progress, start and error events pass straight through, and only completion is
			// transformed below. Each callback checks the listener at the moment it runs, so
			// events that arrive before uploadPhoto assigns one are dropped.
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
					// The raw upload reply is parsed here, so the listener receives a Response
					// with flag and data rather than the server text. A malformed reply does not
					// escape the callback. It becomes a fresh Response with flag 0 and the
					// exception message as errorMsg.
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
	
	/**
	 * Every other constructor delegates here. userAccount stays "" and context stays null, so
	 * account-checked requests fail until sign or login succeeds, and no LastTimeDeal parameter is
	 * added.
	 */
	Pay(String aServerUrl) {
		baseUrl = aServerUrl;
	}
	
	Pay(Context context,String aServerUrl){
		// Stores the context but leaves the account empty. Until a sign or login, only calls that
		// skip the account check can reach the server, such as getSystemConfig, regist or
		// getBanks.
		this(aServerUrl);
		this.context = context;
	}
	
	Pay(String aServerUrl,String userAccount) {
		this(aServerUrl);
		// Sets the account without signing in, so no working key is fetched here. Requests go out
		// under this CustomerID, and the encryption helpers rely on whatever key FileServer
		// already holds.
		this.userAccount = userAccount;
	}
	
	Pay(Context context,String aServerUrl,String userAccount) throws PayException{
		this(aServerUrl);
		// An empty account skips init entirely, which leaves context null as well as userAccount
		// empty. A non-empty account may trigger a sign-in during construction, so this
		// constructor can block on the network and throw a PayException.
		if(!StringUtil.isEmpty(userAccount)){
		init(context,userAccount);
		}
	}
	
	private void init(Context context,String userAccount) throws PayException{
		
		// Account and context are stored before the key check, so they stay set even if sign
		// throws afterwards.
		this.userAccount = userAccount;
		this.context = context;
		LogUtil.log("PAY", "userAccount init....");
		// Signing is skipped when FileServer holds a key signed today, so building several
		// instances on the same day reuses that key and makes no request.
		if(this.needUpdateWorkingKey(context)){
			sign(context,userAccount);
		}
	}
	
	//检查工作密钥是否过期
  boolean needUpdateWorkingKey(Context context){
		// Starts at true, so a missing key, text that is not JSON, or any exception while building
		// WorkingKey all ask for a new sign-in. Only a stored key whose sign time falls on today
		// returns false.
		boolean result = true;
		String workingKey = FileServer.getInstance(context).getWorkingKey();
		LogUtil.log("PAY", "needUpdateWorkingKey");
		if(!StringUtil.isEmpty(workingKey)){
			try {
				JSONObject json = new JSONObject(workingKey);
				if(json != null){
					WorkingKey wk = new WorkingKey(json);
					if(wk != null){
					  // DateUtils.isToday compares with the device's current date in its default
					  // time zone. For example, a key signed at 23:59 returns true one minute
					  // later at 00:00, which forces a new sign-in.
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
		// Does nothing unless the sign-in succeeded. res.data must then be the JSONObject that
		// parseSignResponse builds, because it is cast directly.
		if(res.flag == 1){
			// The sign data goes to FileServer.dealSignInfo. Either its boolean result or
			// NeedSynICData equal to "1" starts the download sequence below; otherwise the method
			// returns once this call is done.
			boolean needLoadICConfig = FileServer.getInstance(context).dealSignInfo((JSONObject)res.data);
			try {
				// optString returns "" for an absent key, so equals is never called on null and a
				// missing flag does not count as "1".
				String needSynICData  = ((JSONObject)res.data).optString("NeedSynICData");
				if(needLoadICConfig || needSynICData.equals("1")){
				String requestType = "0";
				String dataType = "0";
				String content = "";
				Response response;
				String backData;
				JSONObject cjson;
				JSONArray cJsonArray = new JSONArray();
				JSONArray pjsonArray = new JSONArray();
				// Each data type is fetched as a sequence. requestType "0" returns a TLV list
				// naming the entries, "1" fetches one entry identified by content, and "2" is sent
				// once after the loop. dataType "0" covers the first list and "1" the second.
				String info = getICConfig(requestType,dataType,content);//下载CAPK公钥信息
				// new JSONObject runs before parseResponse. When getICConfig returns "" after a
				// network failure, the JSONException handler below turns it into the format-error
				// PayException, and the download ends with nothing saved.
				JSONObject json = new JSONObject(info);
				response = parseResponse(info);
				if(response.flag == 0){
					throw new PayException(response.errorMsg);
				}
				backData = json.optString("backData");
				// If TLVUtil gives null, no entries are requested. The closing "2" request still
				// goes out, and an empty array is saved later.
				List<TLV> tlvs = TLVUtil.parseTLVTLList(backData);
				if(tlvs != null){
					// i is shared by both inner scans and never reset, so each pair is a 9F06
					// followed by the next 9F22 after it, and any tags between them are skipped.
					// For example, the tags 9F06, X, 9F22, 9F06, 9F22 give two pairs.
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
						// When no further 9F06 is found, the outer loop ends; this is the normal
						// exit once the list is used up.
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
						// A trailing 9F06 with no 9F22 after it is dropped without a request.
						if(tlv9F22 == null){
							break;
						}
						// The entry key is the two TLV values joined by "|". For values A0 and 03
						// the content is "A0|03".
						content = tlv9F06.value + "|"+tlv9F22.value;

						info = getICConfig("1",dataType,content);//下载CAPK公钥信息
						response = parseResponse(info);
						// A failed fetch aborts the whole download with the server's failInfo as
						// the message. Nothing is saved until both lists are complete, so entries
						// already collected are discarded.
						if(response.flag == 0){
							throw new PayException(response.errorMsg);
						}
						cjson = new JSONObject(info);
						backData = cjson.optString("backData");
						
						// cJsonArray keeps the backData strings of the first list in the order the
						// pairs were found.
						cJsonArray.put(backData);
					}
				}
				// The reply to this closing request is not checked. content still holds the last
				// pair sent, or "" if none was found.
				getICConfig("2",dataType,content);//结束下载CAPK公钥
				
				requestType = "0";
				dataType = "1";
				// content is not cleared before this list request, so it still carries the last
				// value from the first loop.
				info = getICConfig(requestType,dataType,content);//下载证书公钥
				json = new JSONObject(info);
				response = parseResponse(info);
				if(response.flag == 0){
					throw new PayException(response.errorMsg);
				}
				backData = json.optString("backData");
				// Same scan as the first list, except that each entry needs only a 9F06 tag and no
				// pairing.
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
						// Here the content is the single 9F06 value, with no separator.
						content = tlv9F06.value ;

						info = getICConfig("1",dataType,content);//下载证书公钥
						response = parseResponse(info);
						if(response.flag == 0){
							throw new PayException(response.errorMsg);
						}
						cjson = new JSONObject(info);
						backData = cjson.optString("backData");
						
						// pjsonArray gathers the backData strings of the second list.
						pjsonArray.put(backData);
					}
				}
				// content is the last 9F06 value sent in this loop, or whatever the first loop
				// left if this loop found nothing.
				getICConfig("2",dataType,content);//结束下载证书公钥				
				// Both lists are written together only after every request has succeeded. They are
				// passed in this order: the second list first, the first list second.
				FileServer.getInstance(context).saveICPublicCertificates(pjsonArray,cJsonArray);//保存到本地
				
			}} catch (JSONException e) {			
				e.printStackTrace();
				throw new PayException("返回数据格式有误!");
			}
		}
	}
	
	String getICConfig(String requestType,String dataType,String content){
		// There is no DEBUG branch, so this always posts, even when the other calls are faked.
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
			// A PayException from the request is caught below and becomes "", so callers learn of
			// a network failure only when they parse the reply.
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
		// The argument is checked and sent, not the field, so sign can establish a different
		// account. The field changes only once the sign-in has succeeded.
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "签到时,用户名不能为空";
			LogUtil.log(TAG, errorMsg+userAccount);
			throw new PayException(errorMsg);
		}
		final String act = "signin";
		String res = null;
		
		// The canned keys go through createResponse, which adds msgCode "1001" so
		// parseSignResponse treats them as a success. The check values PKCV, MKCV and EKCV are
		// absent and come out as "".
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
			// Only action, CustomerID and the shared addParams fields are sent; the reply carries
			// the working keys.
			res = Http.doRequest("POST", url, addParams(map));
		}
		// parseSignResponse renames the reply keys into the object that saveWorkingKey passes on.
		Response response = parseSignResponse(res);
		// Any flag other than 1 becomes the same generic failure text, and the server's failInfo
		// is not passed on.
		if(response == null || response.flag != 1){
			throw new PayException("签到失败");
		}
		// Set only after a successful sign, so a failed attempt keeps the previous account. It is
		// set before saveWorkingKey, so it stays updated even if the IC download afterwards
		// throws.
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
		
		// Both checks run before any request, so empty input never reaches the server.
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
			
			// This canned reply is fixed text rather than createResponse output. It already
			// contains msgCode "1001" and an empty failInfo, so the login parser accepts it, and
			// userStatus appears as a number.
			res = "{\"failInfo\":\"\",\"msgCode\":\"1001\",\"userNum\":\"13000000000\",\"userName\":\"testuser\",\"userId\":\"\",\"userStatus\":3,\"money\":\"112695.980\",\"Email\":\"user@mail.example\",\"SNID\":\"0A13110410000001\"}";
		}else{
			String url = baseUrl;
		
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("action", act);
			map.put("CustomerID",userAccount);
			// The password is sent as the MD5 string that EncrptUtil produces, never as entered.
			map.put("password", EncrptUtil.getMd5String(password));
			res = Http.doRequest("POST", url, addParams(map));
		}
		Response response = parseLoginResponse(res);
		// Sign-in follows only a successful login. If sign throws, the caller gets that
		// PayException instead of the login Response. A failed login is returned as it is, with
		// flag 0 and no sign-in.
		if(response != null && response.flag == 1){
			this.sign(context,userAccount);
		}

			return response;
	}
	
	private String createResponse(JSONObject json) throws JSONException{
		// Both fields are overwritten, so any failInfo or msgCode already in the canned JSON is
		// replaced. "1001" is the only code parseResponse turns into flag 1, so every reply built
		// here counts as a success. The passed object is changed in place.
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
		
		// Checks the field, not an argument, so the account must already be set by sign, login or
		// a constructor.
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
			// Both passwords are hashed with the same MD5 helper that login uses.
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
			// Here the passwords are put as given, under the same keys as the login-password
			// change; the action is the other difference.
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
				// The canned balance is the double 920.2. parseAccountBalance reads it with
				// optString, so callers see the string "920.2".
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
		// parseAccountBalance keeps only money, renamed to balance.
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
		// An empty PID fails with a not-available message before any request is built.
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
			// bundle is read only on the network path, so debug mode accepts a null bundle, while
			// here it must be non-null. Absent tracks are sent as "".
			String T1 = bundle.getString("Track1");
			T1 = T1==null?"":T1;
			String T2 = bundle.getString("Track2");
			T2 = T2==null?"":T2;
			String T3 = bundle.getString("Track3");
			T3 = T3==null?"":T3;
			String Track = bundle.getString("Track");
			Track = Track==null?"":Track;
			// KSN is put below without a default, so a bundle with no SN sends null as POSSerial.
			String KSN = bundle.getString("SN");
			
			boolean isIscard = bundle.getBoolean("IsICCard");
			map.put("T1", T1);
			map.put("T2", T2);
			map.put("T3", T3);
			map.put("ICData", Track);
			// The boolean becomes "1" or "0". A bundle without IsICCard reads as false and is sent
			// as "0".
			map.put("ISIC", isIscard ? "1" : "0");
			map.put("POSSerial", KSN);
			map.put("PID", PID);
			// passwd has no check above and is upper-cased here, so it must be non-null on this
			// path.
			map.put("password", passwd.toUpperCase());
			
			res = Http.doRequest("POST",url,addParams(map));
		}
		// parseCardBalance keeps money and BackICData from the reply.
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
		// All product-list calls share the action getproductdetail, and PType selects which
		// catalogue the server returns.
		map.put("PType", ProductCode.BankCardQuery);
		map.put("CustomerID", userAccount);
		String url = baseUrl;
		res = Http.doRequest("POST", url, addParams(map));
		}
		// parseProductsResponse keeps only PID and paName, so any price the server sends is
		// dropped.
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
			// Two product codes go into one PType, joined by a comma. For codes a and b the value
			// is "a,b".
			map.put("PType",
					ProductCode.PosRechargeCode + "," + ProductCode.ShiMingZhiPosRechargeCode);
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
		// The request sits in the else branch of the account check. That check always throws when
		// it matches, so the nesting does not change the flow.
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
		// This is the same PType that getGameProductList sends; this call just sends no MenuCode.
		map.put("PType", ProductCode.GameRecharge);
		map.put("CustomerID",userAccount);
			res = Http.doRequest("POST", url, addParams(map));
		}
		// The phone parser is used because these products carry a Price; the canned entries are
		// priced 20 to 24.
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
					// (i+1)*10 in parentheses is computed before concatenation, so names end in
					// "10" to "50". The same number goes into Price.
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
		map.put("PType", ProductCode.GameRecharge);
		// menuCode is not checked and is put even when null.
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
		// productcode is not checked and goes out as the PType even when null or empty.
		map.put("PType", productcode);
		map.put("MenuCode", menuCode);
		map.put("CustomerID",userAccount);
		String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(map));
		}
		// Each product is read with the phone parser, so every entry needs a numeric Price.
		return parsePhoneProductsResponse(res);
	}


	/**
	 * Unlike the other requests, userAccount is not checked here. An empty account is sent as
	 * CustomerID unchanged.
	 */
	Response GamePayOrder(String pid, String orderId, String payPasswd,
			String money) throws PayException {
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(orderId)) {
			String errorMsg = "订单编号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = " 缴费密码不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(money)) {
			String errorMsg = "缴费金额不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			// Each pass adds one entry and rebuilds res from the whole array, so res ends with ten
			// entries. On an exception the loop stops and res keeps the last complete build.
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					// The canned entries add only a companys list. Apart from msgCode and
					// failInfo, the generic parser reads none of it, and callers get the whole
					// JSON as data.
					json.put("companyCode", "0000001");
					json.put("target", "AD00001");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			// This action and field set match getLifePayOrder exactly.
			params.put("action", "publicservicepayorder");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			params.put("money", money);
			String url = baseUrl;
			// addParams runs on every request map before posting, so the fields above are only
			// part of what is sent.
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseResponse leaves the whole reply JSON in data, so callers read server fields
		// directly under their raw names.
		return parseResponse(res);
	}

	/**
	 * 获取手机充值产品列表
	 * 
	 * @throws PayException
	 */
	Response getPhoneProductList() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Builds five products. For example, i = 2 gives PID "P000002" and Price 30, so
				// prices run 10 to 50.
				for (int i = 0; i < 5; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P00000" + i);
					json.put("paName", "手机充值" + ((i + 1) * 10));
					json.put("Price", ((i + 1) * 10));
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			// This request and getDepositProducts differ only in PType and in the parser used on
			// the reply.
			params.put("PType", ProductCode.PhoneRechargeCode);
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parsePhoneProductsResponse(res);
	}

	/**
	 * 获取刷卡器小额取款产品列表
	 * 
	 * @throws PayException
	 */
	Response getDepositProducts() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Builds exactly one product, PID "P000000".
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P00000" + i);
					json.put("paName", "小额取款" + ((i + 1) * 10));
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			params.put("PType", ProductCode.DepositCode);
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseProductsResponse is used because these entries carry no price.
		return parseProductsResponse(res);
	}

	/**
	 * 购买产品
	 * 
	 * @param payPasswd
	 * @param target
	 * @param PID
	 * @param amount
	 * @throws PayException
	 */
	Response buyProduct(String payPasswd, String target, String PID,
			int amount) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = "支付密码不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// PID and target are both required. amount is an int, so it has no emptiness check.
		if (StringUtil.isEmpty(PID)) {
			String errorMsg = "产品错误!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(target)) {
			String errorMsg = "充值号码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("customerID", "C0000001");
				json.put("customerName", "tester");
				json.put("consumeType", "消费");
				json.put("orderNum", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("realMoney", "2599.00");
				json.put("target", "13800000000");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "productrecharge");
			// The purchase also carries the device MAC from getMac.
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("payPassword", payPasswd);
			params.put("Target", target);
			params.put("PID", PID);
			// The int amount is sent as a decimal string. For example, 50 becomes "50".
			params.put("amount", amount + "");
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// Reply keys are renamed: consumeType becomes dealType, orderNum becomes flowId and
		// realMoney becomes money.
		Response response =parseBuyProductResponse(res);


		return response;
	}

	/**
	 * 通过刷卡方式充值
	 * 
	 * @param pid
	 * @param passwd
	 * @param amount
	 * @param bundle
	 * @throws PayException
	 */
	Response rechargeAccountByBankCard(String pid, String passwd,
			String amount, Bundle bundle) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// An empty pid is reported as the account not supporting the feature.
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(amount)) {
			String errorMsg = "充值金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				// The canned recharge text carries its own flowid and msgCode. createResponse
				// rewrites msgCode and failInfo with the same values, and parseResponse copies
				// flowid into the Response.
				String str = "{\"flowid\":\"1411642382197\",\"failInfo\":\"\",\"msgCode\":\"1001\",\"BackICData\":\"910A782E0D954091F7C230309F36020121\",\"orderId\":\"080A21200006\",\"orderNum\":\"000036\",\"customerID\":\"826100048140002\",\"terminalID\":\"91000083\",\"cardNo\":\"6212260000000000000\",\"consumeType\":\"000000\",\"date\":\"2014/9/25 18:52:05\",\"money\":\"53.0\",\"assignNo\":\"411569\",\"banNo\":\"000001\",\"customerName\":\"测试商户(刷卡器)\",\"productContent\":\"消费\",\"acquirer\":\"00000000000\",\"cardIssuers\":\"00000000000\",\"refNo\":\"979818      \",\"internalCustomerID\":\"C041408260000D\"}";
				JSONObject json = new JSONObject(str);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			// passwd is not checked for emptiness above, but it must be non-null here because it
			// is upper-cased before sending. bundle must also be non-null.
			params.put("password", passwd.toUpperCase());
			params.put("PID", pid);
			params.put("rechargeSum", amount);

			// A missing track is sent as "" so the T1, T2, T3 and ICData keys always carry a
			// string.
			String T1 = bundle.getString("Track1");
			if (T1 == null) {
				T1 = "";
			}
			String T2 = bundle.getString("Track2");
			if (T2 == null) {
				T2 = "";
			}
			String T3 = bundle.getString("Track3");
			if (T3 == null) {
				T3 = "";
			}
			String Track = bundle.getString("Track");
			if (Track == null) {
				Track = "";
			}
			// SN gets no default and goes out as whatever the bundle holds, including null.
			String KSN = bundle.getString("SN");
			// Bundle.getBoolean gives false when the key is absent, so a bundle without IsICCard
			// is sent as ISIC "0".
			boolean isIscard = bundle.getBoolean("IsICCard");

			params.put("T1", T1);
			params.put("T2", T2);
			params.put("T3", T3);
			params.put("ICData", Track);
			// The server receives the IC flag as the string "1" or "0", not as a boolean.
			params.put("ISIC", isIscard ? "1" : "0");
			params.put("POSSerial", KSN);

			String url = baseUrl;
			try {
				// addParams runs before doRequest and writes a new value to FLOWID. When the 506
				// handler below reads FLOWID, it names this recharge, unless another request ran
				// addParams in between.
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException ex) {
				// 状态506时对当前流水进行冲正
				if (ex != null) {
					// Status 506 starts a reversal of the current flow. reverseFlowID must take
					// FLOWID before reverse() runs, and the reversal's result is returned in place
					// of the recharge result.
					if (ex.getStatus() == 506) {
						reverseFlowID = FLOWID;
						return reverse();
					}
				}
				// Any other failure, including other HTTP statuses, reaches the caller unchanged.
				throw ex;
			}
		}
		// Only a successful post reaches this parser; the 506 path returns the reversal result
		// instead.
		return parserRechargeAcountByBankCardResponse(res);
	}

	/**
	 * 刷卡器小额取款
	 * 
	 * @param pid
	 * @param payPasswd
	 * @param amount
	 * @throws PayException
	 */
	Response deposit(String pid, String payPasswd, String amount)
			throws PayException {
		// pid is not checked here and is sent as given.
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = "支付密码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(amount)) {
			String errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("customerID", "22222222222");
				json.put("customerName", "tester");
				json.put("cardNumber", "6228480000000000000");
				json.put("consumeType", "消费");
				json.put("orderNum", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("realMoney", "2599.00");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "deposit");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			// The pay password is sent as given, with no hashing or change of case.
			params.put("password", payPasswd);
			params.put("PID", pid);
			params.put("money", amount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		// parseDepositResponse reads the order number from orderNums and the fee from ShouXu.
		return parseDepositResponse(res);
	}

	/**
	 * 订单查询
	 * 
	 * @param type
	 *            订单类型
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param page
	 *            需要查看的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getOrderList(String type, String startTime, String endTime,
			int page, int pageCount) throws PayException {
		// Pages start at 1, so page 0 or below is rejected before any request is made. pageCount
		// must also be at least 1.
		if (page <= 0) {
			String errorMsg = "订单查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "订单查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// In debug mode the fake page holds exactly pageCount orders, whatever the page
				// number.
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("orderNum", "22222222222" + i);
					json.put("orderState", "1");
					json.put("statusName", "处理成功");
					json.put("State", "0");
					json.put("ToCardNumber", "62284800000000000001");
					json.put("pCode", "P10000011");
					json.put("paName", "手机充值" + 1);
					json.put("money", "20.00");
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				// The fake total is pageCount * 2 + 1. For example, pageCount 10 gives 21, so a
				// caller sees at least three pages.
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderquery");
			params.put("CustomerID", userAccount);
			// type goes to the server as oType with no check, so null is allowed.
			params.put("oType", type);
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			// Paging values are sent as decimal strings. page 2 with pageCount 10 gives orderPage
			// "2" and pageCount "10".
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// The parser returns total and list under data; total is taken from the reply, not
		// counted.
		return parseOrderListResponse(res);
	}
	/**
	 * 订单查询,订单类型固定为1
	 * 
	 * @param code
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param page
	 *            需要查看的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getTicketOrderList(String code,String startTime, String endTime,
			int page, int pageCount) throws PayException {
		// Same paging rules as getOrderList: page and pageCount must both be at least 1.
		if (page <= 0) {
			String errorMsg = "订单查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "订单查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("orderNum", "22222222222" + i);
					json.put("orderState", "1");
					json.put("statusName", "处理成功");
					json.put("State", "0");
					json.put("ToCardNumber", "62284800000000000001");
					json.put("pCode", "P10000011");
					json.put("paName", "手机充值" + 1);
					json.put("money", "20.00");
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderquery");
			params.put("CustomerID", userAccount);
			params.put("code", code);
			// oType is always "1" here, whatever the caller wants. code is sent alongside it as
			// given.
			params.put("oType", 1+"");
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseOrderListResponse(res);
	}

	/**
	 * 账户收支明细查询
	 * 
	 * @param type
	 * @param page
	 *            需要加载的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getAccountFlowList(String type, int page, int pageCount)
			throws PayException {
		if (page <= 0) {
			String errorMsg = "账户收支明细查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "账户收支明细查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("OrderID", "22222222222" + i);
					json.put("paName", "手机充值");
					// Even entries carry "due" and odd entries carry "receive", so the fake list
					// alternates the two directions.
					if (i % 2 == 0) {
						json.put("due", "20.00");
					} else {
						json.put("receive", "20.00");
					}
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "tradeDetail");
			params.put("CustomerID", userAccount);
			// type goes to the server as oType without any check, null included.
			params.put("oType", type);
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseFlowResponse picks one money value per row from receive and due.
		return parseFlowResponse(res);
	}

	/**
	 * 取出刷卡器账户
	 * 
	 * @throws PayException
	 */
	Response getDepositBankcard() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("bankName", "中国农业银行");
				json.put("bankcard1", "6228******0000");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "bankcard");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// Only bankcard1 is read from the reply, as cardNumber.
		return parseDepositBankcard(res);
	}

	/**
	 * 获取消息
	 * 
	 * @param type
	 * @param lastestTime
	 *            上次获取的消息时间
	 * @param page
	 *            需要查询的页数
	 * @param count
	 *            查询的消息数
	 * @throws PayException
	 */
	Response getMessage(String type, String lastestTime, int page, int count)
			throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Ten identical messages, whatever page or count was requested.
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("title", "忘记密码,肿么办？");
					dataJSON.put("content", "凉拌吧,放点醋,放点辣椒,味道倍儿棒");
					dataJSON.put("releaseTime", "2014-03-08 17:32:00");
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "messagequery");
			params.put("CustomerID", userAccount);
			// lastestTime is passed through unchanged, so the server decides which messages are
			// newer.
			params.put("lastMessageTime", lastestTime);
			// count is sent under pageCount, the same key the list queries use.
			params.put("orderPage", page + "");
			params.put("pageCount", count + "");
			params.put("pType", type);
			// cType is always "1" for message queries. pType carries the caller's type.
			params.put("cType", "1");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseMessageResponse(res);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @throws PayException
	 */
	Response getOrderDetail(String orderId) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(orderId)) {
			String errorMsg = "订单号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		// Unlike the other methods, this debug branch swallows any exception silently, leaving res
		// null.
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("paName", "消费");
				// The debug detail echoes the requested orderId as orderNum, so callers can match
				// reply to request.
				json.put("orderNum", orderId);
				json.put("orderTime", "2013/1/6 16:38:00");
				json.put("money", "2599.00");
				json.put("target", "13800000000");
				json.put("statusName", "处理成功");
				json.put("ToCardNumber", "22222******2222");
				res = createResponse(json);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderstatequery");
			params.put("orderId", orderId);
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseOrderDetailResponse adds train or flight fields depending on pCode.
		return parseOrderDetailResponse(res);
	}

	



	/**
	 * Lists flight-ticket products under their own PType; the canned reply has a single entry.
	 */
	Response getFlightTicketProducts() throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			// The message is logged under tag "Pay" before it is thrown, so the failure appears in
			// the log even if the caller ignores the exception.
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// The loop runs once, and "P000001" + 0 gives the single canned PID "P0000010".
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "飞机票" + i);
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			// PType is the only difference between the three product calls: 14 here, 15 for train
			// tickets, 11 for life products. All three share action getproductdetail and
			// parseProductsResponse.
			params.put("PType", ProductCode.FlightTicketCode);
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// The plain product parser drops any Price, as for the other catalogues without prices.
		return parseProductsResponse(res);
	}

	/**
	 * Checks run in this order: account, fromCity, toCity, date, pid. The first empty one sets the
	 * message of the PayException. No request is made until all of them pass.
	 */
	Response getFlights(String pid, String fromCity, String toCity, String date, String cabinType) throws PayException {
		// 校验参数合法性
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromCity)) {
			String errorMsg = "出发机场不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toCity)) {
			String errorMsg = "到达机场不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( date)) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// An empty cabinType is only logged, and the request below still goes out with it.
		if (StringUtil.isEmpty( cabinType)) {
			String errorMsg = "舱位类型不能为空!";
			LogUtil.log("Pay", errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {

				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("ArrTerm", "T2");
					dataJSON.put("DptTerm", "T3");
					dataJSON.put("YPrice", "1130.00");
					dataJSON.put("Mileage", "");
					dataJSON.put("Oil", "120.00");
					dataJSON.put("PlanType", "320");
					dataJSON.put("Meal", "");
					dataJSON.put("Aircraft", "");
					dataJSON.put("direct", "");
					dataJSON.put("AirportFee", "50.00");
					dataJSON.put("ArrTime", "0905");
					dataJSON.put("DptTime", "0650");
					dataJSON.put("DptAirport", "PEKS");
					dataJSON.put("ArrAirport", "SHA");
					dataJSON.put("Carrier", "HO");
					dataJSON.put("Code", "HO1252");
					JSONArray ja = new JSONArray();
					JSONObject jo = new JSONObject();
					jo.put("Code", "F");
					jo.put("Status", "5");
					jo.put("Price", "3050.00");
					ja.put(jo);

					JSONObject jo1 = new JSONObject();

					jo1.put("Code", "A");
					jo1.put("Status", "A");
					jo1.put("Price", "1020.00");
					ja.put(jo1);

					JSONObject jo2 = new JSONObject();
					jo2.put("Code", "B");
					jo2.put("Status", "9");
					jo2.put("Price", "960.00");
					ja.put(jo2);

					dataJSON.put("Cabins", ja);
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryticketflights");
			params.put("CustomerID", this.userAccount);
			// The product id goes under the lower-case key "pid".
			params.put("pid", pid);
			// fromCity travels as DptAirport and toCity as ArrAirport. The order of put calls does
			// not matter because HashMap keeps no order.
			params.put("ArrAirport", toCity);
			params.put("DptAirport", fromCity);
			params.put("time", date);
			params.put("cabintype", cabinType);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseFlightsResponse checks that msgCode is present and passes retLt on unchanged as
		// flights.
		return parseFlightsResponse(res);
	}

	/**
	 * Only the account and pid are checked here; every other argument is passed to the server as
	 * given. dptTime, arrTime and date are formatted below in the non-debug path.
	 */
	Response fligtTicketMakeOrder(String pid, String flightNo, String cabin, String arrAipPort, String arrTerm, Date arrTime,
								  String dptAirport, String dptTerm, Date dptTime, Date date, String oilFee, String osiMobile,
								  String policyContent, String airportFee, String routes, String passengers, String officeId,
								  String policyId, String price, String isChild, String yprice, String companycode,
								  String companynamebref, String mileage, String discount, String planetype, String planetypename,
								  String dptcode, String arrcode, String isneedrt, String proxyfee, String pricesource, String deliverprice,
								  String policytext) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			// New SimpleDateFormat instances are made for each call because the class is not
			// thread-safe, so shared instances could corrupt output. Both use the default time
			// zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "ticketmakeorder");
			params.put("CustomerID", this.userAccount);
			// dptTime is sent twice, as "time" and as "dpttime", both as "yyyy-MM-dd HH:mm". For
			// example, 11:25 on 4 July 2014 becomes "2014-07-04 11:25", while "date" gets only
			// "2014-07-04".
			params.put("time", timeFormat.format(dptTime));
			params.put("pid", pid);
			params.put("flightno", flightNo);
			params.put("cabincode", cabin);
			params.put("arrairport", arrAipPort);
			params.put("arrterm", arrTerm);
			// arrTime, dptTime and date are formatted without a null check, so each must be
			// non-null on this path.
			params.put("arrtime", timeFormat.format(arrTime));
			params.put("dptairport", dptAirport);
			params.put("dptterm", dptTerm);
			params.put("dpttime", timeFormat.format(dptTime));
			params.put("date", dateFormat.format(date));
			params.put("oilfee", oilFee);
			params.put("osimobile", osiMobile);
			params.put("policycontent", policyContent);
			params.put("airportfee", airportFee);
			params.put("routes", routes);
			params.put("passengers", passengers);
			params.put("officeid", officeId);
			params.put("policyid", policyId);
			params.put("price", price);
			params.put("ischild", isChild);
			params.put("yprice", yprice);
			params.put("companycode", companycode);
			params.put("companynamebref", companynamebref);
			params.put("mileage", mileage);
			params.put("discount", discount);
			params.put("planetype", planetype);
			params.put("planetypename", planetypename);
			params.put("dptcode", dptcode);
			params.put("arrcode", arrcode);
			params.put("isneedrt", isneedrt);
			params.put("proxyfee", proxyfee);
			params.put("pricesource", pricesource);
			params.put("deliverprice", deliverprice);
			params.put("policytext", policytext);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// The order parser maps orderNum to orderId and passes FanRun through.
		return parseFlightTicketMakeOrderResponse(res);
	}

	/**
	 * pid must be non-empty here, but the request itself carries only CustomerID, orderId and
	 * payPasswd. The canned debug reply is the same one the order call builds. The result goes
	 * through the generic parseResponse.
	 */
	Response fligtTicketPayOrder(String pid, String orderId, String payPasswd) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		// pid must be present even though the request below does not send it.
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( orderId)) {
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( payPasswd)) {
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "ticketpayorder");
			params.put("CustomerID", this.userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}

	/**
	 * Lists train-ticket products. It has the same shape as getFlightTicketProducts, with the
	 * train PType and a single canned entry.
	 */
	Response getTrainTicketProducts() throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "火车票" + i);
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			params.put("PType", ProductCode.TrainTicketCode);
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	/**
	 * Lists life-service products under the public-service PType. The result is the plain list of
	 * pid and pName.
	 */
	Response getLifeProducts() throws PayException{
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "水费" + i);
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			params.put("PType", ProductCode.PublicServiceRecharge);
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	/**
	 * Unlike getFlights, the date here is a Date, checked for null and sent as "yyyy-MM-dd". The
	 * product id goes under the key "PID", while the flight calls use "pid".
	 */
	Response getTrainTickets(String pid, String fromStation, String toStation, Date date) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromStation)) {
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toStation)) {
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (date == null) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("TrainCode", "T8");
					dataJSON.put("StartStation", "成都");
					dataJSON.put("StartTime", "07:00");
					dataJSON.put("EndStation", "北京西");
					dataJSON.put("EndTime", "15:00");
					dataJSON.put("DstStation", "成都");
					dataJSON.put("DstTime", "07:00");
					dataJSON.put("ArriveStation", "北京西");
					dataJSON.put("ArriveTime", "15:00");
					dataJSON.put("CostTime", "160");
					JSONArray ja = new JSONArray();
					// j + 1 + "" adds before concatenating, so the three seats get SeatType and
					// Prices "1", "2", "3" (not "01"). MoreTicket stays an int, 0 to 2.
					for (int j = 0; j < 3; j++) {
						JSONObject jo = new JSONObject();
						jo.put("SeatType", j + 1 + "");
						jo.put("Prices", j + 1 + "");
						jo.put("MoreTicket", j);
						ja.put(jo);
					}
					dataJSON.put("Seats", ja);
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "querytrainnums");
			params.put("CustomerID", this.userAccount);
			params.put("DptStation", fromStation);
			params.put("ArrStation", toStation);
			// The Date is formatted as year-month-day in the device's default time zone, so the
			// time of day is dropped.
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// parseTrainTicketsResponse renames the train keys and nests each train's Seats.
		return parseTrainTicketsResponse(res);
	}

	/**
	 * This is like getTrainTickets with a required trainCode, but it uses action "querytrainnum"
	 * instead of "querytrainnums" and its own parser.
	 */
	Response getTrainTicket(String pid, String fromStation, String toStation, Date date, String trainCode) throws PayException {
		// 校验参数合法性
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromStation)) {
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toStation)) {
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (date == null) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( trainCode)) {
			String errorMsg = "车次不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("TrainCode", "T8");
				dataJSON.put("StartStation", "成都");
				dataJSON.put("StartTime", "07:00");
				dataJSON.put("EndStation", "北京西");
				dataJSON.put("EndTime", "15:00");
				dataJSON.put("DstStation", "成都");
				dataJSON.put("DstTime", "07:00");
				dataJSON.put("CostTime", "160");
				dataJSON.put("ArriveStation", "北京西");
				dataJSON.put("ArriveTime", "15:00");
				JSONArray ja = new JSONArray();
				for (int j = 0; j < 3; j++) {
					JSONObject jo = new JSONObject();
					jo.put("SeatType", j + 1 + "");
					jo.put("Prices", j + 1 + "");
					jo.put("MoreTicket", j);
					ja.put(jo);
				}
				dataJSON.put("Seats", ja);

				JSONArray stationsJsonArray = new JSONArray();
				for (int j = 0; j < 20; j++) {
					JSONObject stationJsonObject = new JSONObject();
					stationJsonObject.put("Arrtime", "08:00");
					stationJsonObject.put("CostTime", "当日");
					stationJsonObject.put("Name", "绵阳");
					stationJsonObject.put("Distance", "200");
					stationJsonObject.put("Interval", "5");
					// "" + j gives stop numbers "0" to "19" as strings.
					stationJsonObject.put("No", "" + j);
					stationJsonObject.put("StartTime", "08:05");
					stationsJsonArray.put(stationJsonObject);
				}
				dataJSON.put("Stations", stationsJsonArray);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "querytrainnum");
			params.put("CustomerID", this.userAccount);
			params.put("DptStation", fromStation);
			params.put("ArrStation", toStation);
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			// TrainCode is sent on top of the fields that getTrainTickets sends.
			params.put("TrainCode", trainCode);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		// The single-train parser also keeps the Stations list.
		return parseTrainTicketResponse(res);
	}

	/**
	 * 车票下单
	 * @param pid						产品ID
	 * @param fromStation               出发车站
	 * @param fromTime                  出发时间
	 * @param toStation					到达车站
	 * @param toTime					到达时间
	 * @param date                      出发日期
	 * @param trainCode                 车次代码
	 * @param passengers                乘客名称
	 * @param contactName               联系人姓名
	 * @param contactMobile             联系人手机号码
	 * @param contactAddress 		    联系人地址
	 * @param contactMail               电子邮箱
	 * @param seatType                  座位类型
	 * @param money                     需支付金额
	 * @param ticketPrice               单张票面面值
	 * @return
	 * @throws PayException
	 */
	Response trainTicketMakeOrder(String pid, String fromStation, Date fromTime, 
					String toStation, Date toTime, Date date, 
					String trainCode, String passengers, String contactName, 
					String contactMobile, String contactAddress, String contactMail,
					String seatType, String ticketPrice, String money) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(fromStation)){
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(toStation)){
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(date == null){
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(pid)){
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(trainCode)){
			String errorMsg = "车次不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "trainticketmakeorder");
			params.put("CustomerID", userAccount);
			params.put("StartStation", fromStation);
			// fromTime and toTime are not checked above but are formatted here as "HH:mm", so they
			// must be non-null, and their date part is dropped; for example, 07:00 becomes
			// "07:00".
			params.put("StartTime", timeFormat.format(fromTime));
			params.put("ArriveStation", toStation);
			params.put("ArriveTime", timeFormat.format(toTime));
			// The travel date comes separately, from the date argument, as "yyyy-MM-dd".
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			params.put("TrainCode", trainCode);
			// passengers is not checked and must be non-null, because URLEncoder.encode is called
			// on it. The one-argument encode uses the platform's default charset.
			params.put("Passengers", URLEncoder.encode(passengers));
			// Optional contact fields become "" when empty. Only the address is URL-encoded; mail,
			// name and mobile go out as entered.
			params.put("ContactAddress", StringUtil.isEmpty(contactAddress) ? "" : URLEncoder.encode(contactAddress));
			params.put("ContactMail", StringUtil.isEmpty(contactMail) ? "" : contactMail);
			params.put("ContactName", StringUtil.isEmpty(contactName) ? "" : contactName);
			params.put("ContactMobile", StringUtil.isEmpty(contactMobile) ? "" : contactMobile);
			params.put("SeatType", seatType);
			params.put("Money", money);
			params.put("TicketPrice", ticketPrice);
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		// The order parser keeps customer, time, order number as orderId, name, money and fee.
		return parseTrainTicketMakeOrderResponse(res);
	}
	
	/**
	 * Uses the same renaming as the flight order parser, with orderNum becoming orderId, but keeps
	 * fee where that parser keeps FanRun.
	 */
	private Response parseTrainTicketMakeOrderResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderName", json.optString("orderName"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("fee", json.optString("fee"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	/**
	 * 车票支付
	 * @param orderId	订单ID
	 * @param payPasswd	支付密码
	 * @return
	 * @throws PayException
	 */
	Response trainTicketPayOrder(String orderId, String payPasswd) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(payPasswd)){
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "trainticketpayorder");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}
	
	/**
	 * 订单退单
	 * @param orderId		订单ID
	 * @param payPasswd   	支付密码
	 * @return
	 * @throws PayException
	 */
	Response refundOrder(String orderId, String payPasswd) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(payPasswd)){
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
	
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			// Sends the same three fields as the train-ticket payment; only the action differs.
			params.put("action", "refundorder");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	
	}
	
	/**
	 *查询省份（便民缴费，公共事业）
	 * @param pid   产品ID
	 * @return      省份列表
	 * @throws PayException
	 */
	Response getProvinces(String pid) throws PayException{
		//参数检查
		if(StringUtil.isEmpty(pid)){
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		// Only pid is checked, and userAccount is sent as CustomerID even when it is empty.
		String res = null;
		// The canned reply stores its list under companys, while parseProvincesResponse reads
		// reLt, so in debug mode the province list comes out empty.
		if(DEBUG){
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("pid", "0");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicequerycitys");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProvincesResponse(res);
	}
	
	/**
	 * 根据城市名称查询缴费单位(便民缴费)。
	 * @param pid		产品ID(缴费产品所对应的ID)
	 * @param province  省份名称
	 * @param city	    城市名称
	 * @return          缴费单位列表
	 * @throws PayException
	 */
	Response getLifeCompanys(String pid, String province, String city) throws PayException {
		//参数检查
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(province)) {
			String errorMsg = " 省 不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(city)) {
			String errorMsg = "城市名不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("CustomerID", userAccount);
					json.put("province", "北京");
					json.put("city", "北京");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicequerycompanys");
			params.put("CustomerID", userAccount);
			// Province and city are URL-encoded with the default charset; pid and CustomerID go as
			// given.
			params.put("province", URLEncoder.encode(province));
			params.put("city", URLEncoder.encode(city));
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		// parseLifeCompanysResponse reads reLt and keeps code and name for each company.
		return parseLifeCompanysResponse(res);
	}
	
	/**
	 * 根据缴费单位以及客户编号查询账单(便民生活缴费)
	 * @param pid			产品ID
	 * @param companyCode	缴费单位代码
	 * @param target	    客户编号
	 * @return              账单信息
	 * @throws PayException
	 */
	Response getLifeQueryBills(String pid, String companyCode, String target) throws PayException {
		//参数检查
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(companyCode)) {
			String errorMsg = " 缴费单位不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(target)) {
			String errorMsg = "客户编号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("companyCode", "0000001");
					json.put("target", "AD00001");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicequerybills");
			params.put("companyCode", companyCode);
			// Only target is URL-encoded here; companyCode goes out as given.
			params.put("target", URLEncoder.encode(target));
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		// The bills parser keeps orderId, RechargeTargetName, BillDate and BillMoney.
		return parseQueryBillsResponse(res);
	}
	
	/**
	 * 支付订单(便民缴费)
	 * @param pid			产品ID
	 * @param orderId		订单编号
	 * @param payPasswd	  支付密码
	 * @param money		  金额
	 * @return
	 * @throws PayException
	 */
	Response getLifePayOrder(String pid, String orderId, String payPasswd, String money) throws PayException {
		//参数检查
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(orderId)) {
			String errorMsg = "订单编号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = " 缴费密码不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(money)) {
			String errorMsg = "缴费金额不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
	
		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("companyCode", "0000001");
					json.put("target", "AD00001");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicepayorder");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			params.put("money", money);
	
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	}
	
	/**
	 * 上传签名数据
	 * @param orderId   订单ID
	 * @param datas 	签名数据
	 * @return
	 * @throws PayException
	 */
	Response uploadSignData(String orderId, byte[] datas) throws PayException{
		//参数检查
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// The array is checked only for null, so an empty array passes and is sent.
		if(datas == null){
			String errorMsg = "签名数据不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadsigndata");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			// The raw byte array goes into the same map as the strings, so Http.doRequest receives
			// a mix of value types.
			params.put("data", datas);
			String url = baseUrl;

			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	}
	
	/**
	 * 获取系统配置参数。
	 * @return         参数列表
	 * @throws PayException
	 */
	Response getSystemConfig() throws PayException{
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getSystemConfig");
			// The CustomerID sent is a fixed literal rather than the userAccount field, so this
			// call needs no signed-in account.
			params.put("CustomerID", "useraccount");
	
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		// The config parser keeps Name, About, Android and IOS as strings.
		return parseSystemConfigResponse(res);
	}
	
	/**
	 * 快速充值下单
	 * @param pid			产品ID(快速充值所对应的ID)
	 * @param money		金额
	 * @return
	 * @throws PayException
	 */
	Response fastPaymentMakeOrder(String pid, String money) throws PayException{
		// pid and money are not checked and may be sent as null.
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "fastpaymentrecharge");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			params.put("money", money);
	
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		// The reply goes through the order-detail parser first and then gains the channel fields.
		return parseFastPaymentRechargeResponse(res);
	}
	
	/**
	 * Stores the given flow ID and then runs the same reversal that the 506 handlers start.
	 */
	Response reverse(String reverseFlowID) throws PayException{
		this.reverseFlowID = reverseFlowID;
		return reverse();
	}
	
	Response reverse() throws PayException{
		String res = null;
		// Three attempts are allowed per chain. Counts 0, 1 and 2 each send a request, and the
		// fourth entry reads 3, resets the counter and throws.
		if(reverseCount == 3){
			reverseCount = 0;
			throw new PayException("冲正失败,请联系运营商!");
		}
		reverseCount ++;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "reverse");
			params.put("CustomerID", userAccount);
			// oldflowid names the transaction to undo. The reversal also gets its own new flowId
			// from addParams, which overwrites FLOWID.
			params.put("oldflowid", reverseFlowID);
			String url = baseUrl;
			try {
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException e) {
				// A 506 on the reversal itself recurses with the same reverseFlowID. The counter
				// bounds the recursion, so one chain sends at most three reversal requests.
				if(e != null && e.getStatus() == 506){
					return reverse();
				}
				// Any other failure ends the chain: the counter is reset and the exception
				// rethrown.
				reverseCount = 0;
				throw e;
			}
		}

		Response response = parseResponse(res);
		// On failure the server's failInfo is prefixed with a failure note; on success the message
		// is replaced by fixed text.
		if(response.flag == 0){
			response.errorMsg = "交易失败,冲正失败!" + response.errorMsg;
		}else{
			response.errorMsg = "交易失败,冲正成功!";
		}
		// flag is forced to 0 in both outcomes, to match the messages, which report the
		// transaction as failed. Callers tell the two outcomes apart only by errorMsg.
		response.flag = 0;
		reverseCount = 0;
		return response;
	}
	
	private String getMac(){
		// Returns the same constant on every call, and addParams uses it as the MAC field of every
		// request.
		return "ceshimac";
	}
	
	private Map<String, Object> addParams(Map<String, Object> params){
		// A null map is replaced by a new one. Each caller here passes its own map, which is
		// changed in place and returned.
		if(params == null){
			params = new HashMap<String, Object>();
		}
		// These puts overwrite same-named keys from the caller, so a request cannot choose its own
		// PosType, flowId, MAC or Version.
		params.put("PosType", "1");
		// Each call creates a new flow ID and also stores it in the static FLOWID, so FLOWID names
		// the most recent request built by any instance.
		params.put("flowId", generateFlowID());
		params.put("MAC", getMac());
		params.put("Version", "1.0");
		// LastTimeDeal is added last, and only when a context is present.
		lastDealParam(params);
		return params;
	}
	
	private void lastDealParam(Map<String, Object> params){
		// Without a context, no LastTimeDeal key is sent at all.
		if(context != null){
			params.put("LastTimeDeal", FileServer.getInstance(context).usedLastDealData());
		}
	}
	
	private String generateFlowID(){
		Date date = new Date();
		// The flow ID is the current time in milliseconds as a decimal string, which for
		// present-day clocks has 13 digits. Two requests built in the same millisecond get the
		// same ID. The assignment inside the return also updates FLOWID.
		return FLOWID = date.getTime() + "";
	}
	
	/**
	 * Renames the key fields to the names saveWorkingKey passes on: MacKey to MAC, PinKey to PIN,
	 * EncKey to TRACK, PayKey to PAY, DataKey to DATA and EKCV to TKCV. PKCV, MKCV and
	 * NeedSynICData keep their names, and missing keys become "".
	 */
	private Response parseSignResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("MAC", json.optString("MacKey"));
				dataJSON.put("PIN", json.optString("PinKey"));
				dataJSON.put("TRACK", json.optString("EncKey"));
				dataJSON.put("PAY", json.optString("PayKey"));
				dataJSON.put("DATA", json.optString("DataKey"));

				dataJSON.put("PKCV", json.optString("PKCV"));
				dataJSON.put("MKCV", json.optString("MKCV"));
				dataJSON.put("TKCV", json.optString("EKCV"));
				dataJSON.put("NeedSynICData", json.optString("NeedSynICData"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				// the response carries key material, so it is kept out of the log
				LogUtil.log("Pay", "返回数据格式有误!");
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	/**
	 * On success, renames login fields for callers: money to balance, userId to customerID,
	 * userName to customerName and userNum to mobilePhone. The other keys keep their names.
	 */
	private Response parseLoginResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("DeviceModel", json.optString("DeviceModel"));
				dataJSON.put("Email", json.optString("Email"));
				dataJSON.put("IsPromotion", json.optString("IsPromotion"));
				dataJSON.put("P2PAccountID", json.optString("P2PAccountID"));
				dataJSON.put("PromotionID", json.optString("PromotionID"));
				dataJSON.put("SNID", json.optString("SNID"));
				dataJSON.put("Type", json.optString("Type"));

				dataJSON.put("balance", json.optString("money"));
				dataJSON.put("customerID", json.optString("userId"));
				dataJSON.put("customerName", json.optString("userName"));
				dataJSON.put("mobilePhone", json.optString("userNum"));
				// optInt gives 0 when userStatus is missing or not numeric, so status is always a
				// digit string; the canned 3 becomes "3".
				dataJSON.put("status", json.optInt("userStatus") + "");
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	


	/**
	 * Returns a list of pid/pName pairs. A missing retLt gives an empty list, and entries that are
	 * not objects are skipped, so the result can be shorter than retLt.
	 */
	private Response parseProductsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				// The text is parsed again instead of reusing res.data, and the new array then
				// replaces that raw object as data.
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				// jsonArray != null is part of the loop condition, so a missing retLt just skips
				// the loop.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("pid", j.optString("PID"));
						dataJSON.put("pName", j.optString("paName"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	/**
	 * The try covers only the success branch, so exceptions from parseResponse reach the caller
	 * unchanged.
	 */
	private Response parserRechargeAcountByBankCardResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("internalCustomerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				// The names cross over here: customerID holds internalCustomerID, while
				// customerNumber holds the server's customerID.
				dataJSON.put("customerNumber", json.optString("customerID"));
				dataJSON.put("terminalNumber", json.optString("terminalID"));
				dataJSON.put("cardNumber", json.optString("cardNo"));
				dataJSON.put("dealType", json.optString("productContent"));
				// orderNum becomes flowId, while orderId keeps its own name. For the canned reply,
				// flowId is "000036" and orderId is "080A21200006".
				dataJSON.put("flowId", json.optString("orderNum"));
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("singleInstitution", json.optString("acquirer"));
				dataJSON.put("issueCardInstitution",
						json.optString("cardIssuers"));
				dataJSON.put("createTime", json.optString("date"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("batchNumber", json.optString("banNo"));
				dataJSON.put("grantNumber", json.optString("assignNo"));
				dataJSON.put("referenceNumber", json.optString("refNo"));
				// BackICData is copied through as backICData, "" when absent.
				dataJSON.put("backICData", json.optString("BackICData"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	/**
	 * Same shape as parseProductsResponse, plus a numeric price per entry.
	 */
	private Response parsePhoneProductsResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("pid", j.optString("PID"));
						dataJSON.put("pName", j.optString("paName"));
						// optDouble yields NaN when Price is missing or not numeric, and
						// JSONObject.put rejects non-finite doubles with a JSONException, so one
						// such product makes the whole list fail as a PayException.
						dataJSON.put("price", j.optDouble("Price"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseBuyProductResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("dealType", json.optString("consumeType"));
				dataJSON.put("flowId", json.optString("orderNum"));
				dataJSON.put("createTime", json.optString("date"));
				// money comes from realMoney, so the canned purchase gives money "2599.00".
				dataJSON.put("money", json.optString("realMoney"));
				dataJSON.put("target", json.optString("target"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseAccountBalance(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				// The reply is parsed again to read money, and a missing key gives balance "".
				dataJSON.put("balance", new JSONObject(response)
						.optString("money"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseCardBalance(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				// The key is always present, but it is set to an empty string and is not read from
				// the response.
				dataJSON.put("cardNumber", "");
				dataJSON.put("cardBalance", json.optString("money"));
				dataJSON.put("backICData", json.optString("BackICData"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseDepositResponse(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("dealType", json.optString("consumeType"));
				// flowId is read from orderNums (plural), and ShouXu is stored under free.
				// cardNumber comes from ToCardNumber, so any key named cardNumber in the reply is
				// not read.
				dataJSON.put("flowId", json.optString("orderNums"));
				dataJSON.put("createTime", json.optString("date"));
				dataJSON.put("money", json.optString("realMoney"));
				dataJSON.put("free", json.optString("ShouXu"));
				dataJSON.put("cardNumber", json.optString("ToCardNumber"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	/**
	 * data holds the server's total next to the parsed list. total is not recomputed, so it can
	 * differ from the list length when entries are skipped.
	 */
	private Response parseOrderListResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONObject jsondata = new JSONObject();
				// optInt gives 0 when total is missing, so callers always see a number.
				int jsonTotal = json.optInt("total");
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						// The per-order customer ID is read from customerId, with a lower-case d.
						dataJSON.put("customerID", j.optString("customerId"));
						dataJSON.put("customerName",
								j.optString("customerName"));
						dataJSON.put("orderId", j.optString("orderNum"));
						dataJSON.put("statusName", j.optString("statusName"));
						dataJSON.put("status", j.optString("State"));
						dataJSON.put("cardNumber",
								j.optString("ToCardNumber"));
						// Target and signUrl may be absent, and a missing key gives "".
						dataJSON.put("target", j.optString("Target"));
						dataJSON.put("code", j.optString("pCode"));
						dataJSON.put("orderName", j.optString("paName"));
						dataJSON.put("money", j.optString("money"));
						dataJSON.put("orderTime", j.optString("orderTime"));
						dataJSON.put("signUrl", j.optString("signUrl"));
						dataJSONArray.put(dataJSON);
					}
				}
				jsondata.put("total", jsonTotal);
				jsondata.put("list", dataJSONArray);
				res.data = jsondata;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseDepositBankcard(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				// bankName is always empty, and only cardNumber comes from the response.
				dataJSON.put("bankName", "");
				dataJSON.put("cardNumber", json.optString("bankcard1"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	/**
	 * Builds one row per flow entry, with a single money value and a type that tells which amount
	 * was used.
	 */
	private Response parseFlowResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject jsondata = new JSONObject();
				int jsonTotal = json.optInt("total");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						// OrderID becomes flowId and paName becomes flowName.
						dataJSON.put("flowId", j.optString("OrderID"));
						dataJSON.put("flowName", j.optString("paName"));
						String receiveStr = j.optString("receive");
						String dueStr = j.optString("due");
						double receive = 0;
						double due = 0;
						// Empty or unparsable amounts stay 0 instead of failing the row, so a bad
						// receive falls back to due.
						if (!StringUtil.isEmpty(receiveStr)) {
							try {
								receive = Double.parseDouble(receiveStr);
							} catch (Exception e) {
							}
						}

						if (!StringUtil.isEmpty(dueStr)) {
							try {
								due = Double.parseDouble(dueStr);
							} catch (Exception e) {
							}
						}

						// A positive receive wins over due, and type records which one was used.
						// For example, receive "12.5" and due "3" give money "12.5" and type "1",
						// while receive "" and due "3" give money "3.0" and type "0".
						double money = receive > 0 ? receive : due;
						// Concatenating the double uses Double.toString, so whole amounts come out
						// with a trailing ".0", such as "3.0" rather than "3".
						dataJSON.put("money", money + "");
						dataJSON.put("type", (receive > 0 ? 1 : 0) + "");
						dataJSON.put("orderTime", j.optString("orderTime"));
						dataJSONArray.put(dataJSON);
					}
				}
				jsondata.put("total", jsonTotal);
				jsondata.put("list", dataJSONArray);
				res.data = jsondata;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseMessageResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject dataJson = new JSONObject();
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("title", j.optString("title"));
						dataJSON.put("content", j.optString("content"));
						dataJSON.put("createDate", j.optString("releaseTime"));
						dataJSONArray.put(dataJSON);
					}
				}
				// The raw total is passed through, and org.json drops a key put with null, so
				// "total" is absent when the server omits it. The order and flow lists use optInt
				// instead and always get a number, 0 when it is missing.
				dataJson.put("total", json.opt("total"));
				dataJson.put("list", dataJSONArray);
				res.data = dataJson;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	/**
	 * Common order fields are filled first, and then the branch for the ticket kind adds its own
	 * keys to the same object.
	 */
	private Response parseOrderDetailResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderName", json.optString("paName"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("cardNumber", json.optString("ToCardNumber"));
				dataJSON.put("target", json.optString("Target"));
				dataJSON.put("status", json.optString("State"));
				dataJSON.put("state", json.optString("orderState"));
				dataJSON.put("statusName", json.optString("statusName"));
				dataJSON.put("fee", json.optString("fee"));
				dataJSON.put("credit", json.optString("credit"));
				dataJSON.put("signUrl", json.optString("signUrl"));
				String code = json.optString("pCode");
				dataJSON.put("code", code);

				// Only pCode "15" takes the train branch. Any other code, including an empty one
				// from a missing key, is parsed as a flight order. optString never returns null,
				// so equals is called on a non-null string.
				if (code.equals(ProductCode.TrainTicketCode)) {
					// 火车票订单详情
					ParseTrainTicketOrderDetail(dataJSON, json);
				} else {
					// 机票订单详情
					ParseFlightTicketOrderDetail(dataJSON, json);
				}

				res.data = dataJSON;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	// 解析机票订单详情
	private void ParseFlightTicketOrderDetail(JSONObject dstJson,
			JSONObject sourceJson) throws JSONException {
		// Flight details are added on top of the common order fields, under the same key names as
		// in the reply.
		dstJson.put("flightNo", sourceJson.optString("flightNo"));
		dstJson.put("companyNameBref", sourceJson.optString("companyNameBref"));
		dstJson.put("planeType", sourceJson.optString("planeType"));
		dstJson.put("flightNo", sourceJson.optString("flightNo"));
		dstJson.put("dptAirport", sourceJson.optString("dptAirport"));
		dstJson.put("dptTerm", sourceJson.optString("dptTerm"));
		dstJson.put("dptTime", sourceJson.optString("dptTime"));
		dstJson.put("arrTime", sourceJson.optString("arrTime"));
		dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
		dstJson.put("contactMobile", sourceJson.optString("contactMobile"));
		JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
		// optJSONArray returns null for a missing or non-array value, and putting null removes the
		// key, so "passengers" is then absent rather than empty.
		dstJson.put("passengers", passengersJSONArray);
	}

	// 解析火车票订单详情
	private void ParseTrainTicketOrderDetail(JSONObject dstJson,
			JSONObject sourceJson) throws JSONException {
		// Train details are added on top of the common fields. passengers is copied as the raw
		// array and dropped when absent, as for flights.
		dstJson.put("trainCode", sourceJson.optString("trainCode"));
		dstJson.put("date", sourceJson.optString("date"));
		dstJson.put("seatType", sourceJson.optString("seatType"));
		dstJson.put("dptStation", sourceJson.optString("dptStation"));
		dstJson.put("arrStation", sourceJson.optString("arrStation"));
		dstJson.put("dptTime", sourceJson.optString("dptTime"));
		dstJson.put("arrTime", sourceJson.optString("arrTime"));
		dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
		dstJson.put("contactMobile", sourceJson.optString("contactMobile"));
		JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
		dstJson.put("passengers", passengersJSONArray);
	}

	private Response parseFlightsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				// msgCode must be present, otherwise the response counts as malformed
				json.getString("msgCode");
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject dataJSON = new JSONObject();
				// retLt is forwarded unchanged. If it is missing, "flights" is left out of data
				// for the same null-removal reason.
				dataJSON.put("flights", jsonArray);
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseFlightTicketMakeOrderResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderName", json.optString("orderName"));
				dataJSON.put("money", json.optString("money"));
				// FanRun is passed through under its own name.
				dataJSON.put("FanRun", json.optString("FanRun"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	/**
	 * Builds one train per retLt entry, each with a nested Seats list. Train keys are renamed on
	 * the way out, for example DstStation becomes FromStation.
	 */
	private Response parseTrainTicketsResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						// TrainCode becomes Code, and DstStation and DstTime become FromStation
						// and FromTime; the other train keys keep their names.
						dataJSON.put("Code", j.optString("TrainCode"));
						dataJSON.put("StartStation", j.optString("StartStation"));
						dataJSON.put("EndStation", j.optString("EndStation"));
						dataJSON.put("StartTime", j.optString("StartTime"));
						dataJSON.put("EndTime", j.optString("EndTime"));
						dataJSON.put("FromStation", j.optString("DstStation"));
						dataJSON.put("FromTime", j.optString("DstTime"));
						dataJSON.put("ArriveStation", j.optString("ArriveStation"));
						dataJSON.put("ArriveTime", j.optString("ArriveTime"));
						dataJSON.put("CostTime", j.optString("CostTime"));
						JSONArray seatJSONArray = new JSONArray();
						JSONArray cj =j.optJSONArray("Seats");
						if(cj !=null && cj.length()>=0){
							for (int m=0;m<cj.length();m++) {
								// Each seat's SeatType becomes Type and MoreTicket becomes More.
								// optString turns a numeric MoreTicket such as 2 into "2".
								JSONObject jo = cj.optJSONObject(m);
								JSONObject c =new JSONObject();
								c.put("Type", jo.optString("SeatType"));
								c.put("More",jo.optString("MoreTicket"));
								// Prices is copied as whatever JSON value the server sent, without
								// conversion.
								c.put("Prices", jo.opt("Prices"));
								seatJSONArray.put(c);
							}
						}
						// Seats is always present, and it is empty when the server sends no Seats
						// array.
						dataJSON.put("Seats", seatJSONArray);
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}


	private Response parseTrainTicketResponse(String response) throws PayException {

		// Parses a single train at the top level of the reply rather than a retLt list, with the
		// same renaming as parseTrainTicketsResponse.
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject j = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("Code", j.optString("TrainCode"));
				dataJSON.put("StartStation", j.optString("StartStation"));
				dataJSON.put("EndStation", j.optString("EndStation"));

				dataJSON.put("StartTime", j.optString("StartTime"));
				dataJSON.put("EndTime", j.optString("EndTime"));
				dataJSON.put("FromStation", j.optString("DstStation"));
				dataJSON.put("FromTime", j.optString("DstTime"));
				dataJSON.put("ArriveStation", j.optString("ArriveStation"));
				dataJSON.put("ArriveTime", j.optString("ArriveTime"));

				dataJSON.put("CostTime", j.optString("CostTime"));
				JSONArray seatJSONArray = new JSONArray();
				JSONArray cj = j.optJSONArray("Seats");
				if (cj != null && cj.length() >= 0) {
					for (int m = 0; m < cj.length(); m++) {
						JSONObject jo = cj.optJSONObject(m);
						JSONObject c = new JSONObject();
						c.put("Type", jo.optString("SeatType"));
						c.put("More", jo.optString("MoreTicket"));
						c.put("Prices", jo.opt("Prices"));
						seatJSONArray.put(c);
					}
				}

				dataJSON.put("Seats", seatJSONArray);

				// Stations keep their key names, with each value read as a string; a missing
				// Stations array gives an empty list.
				JSONArray stationJSONArray = new JSONArray();
				JSONArray station = j.optJSONArray("Stations");
				if (station != null && station.length() >= 0) {
					for (int m = 0; m < station.length(); m++) {
						JSONObject jo = station.optJSONObject(m);
						JSONObject c = new JSONObject();
						c.put("Arrtime", jo.optString("Arrtime"));
						c.put("CostTime", jo.optString("CostTime"));
						c.put("Name", jo.optString("Name"));
						c.put("Distance", jo.optString("Distance"));
						c.put("Interval", jo.optString("Interval"));
						c.put("No", jo.optString("No"));
						c.put("StartTime", jo.optString("StartTime"));
						stationJSONArray.put(c);
					}
				}

				dataJSON.put("Stations", stationJSONArray);

				res.data = dataJSON;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseProvincesResponse(String response) throws PayException {

		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				// This reply lists provinces under reLt, not retLt. Each entry keeps its name and
				// its cities value as sent.
				JSONArray jsonArray = new JSONObject(response).optJSONArray("reLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						JSONObject jo = new JSONObject();
						jo.put("name", j.optString("name"));
						// opt copies cities as whatever JSON value the server sent. A missing
						// value is null, and put with null drops the key.
						jo.put("cities", j.opt("cities"));
						dataJSONArray.put(jo);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseLifeCompanysResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				// Also reads reLt, keeping code and name for each company.
				JSONArray jsonArray = new JSONObject(response).optJSONArray("reLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("code", j.optString("code"));
						dataJSON.put("name", j.optString("name"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseQueryBillsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
				dataJSON.put("BillDate", json.optString("BillDate"));
				dataJSON.put("BillMoney", json.optString("BillMoney"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	private Response parsePayOrderResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
				dataJSON.put("BillDate", json.optString("BillDate"));
				dataJSON.put("BillMoney", json.optString("BillMoney"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	private Response parseSystemConfigResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("Name", json.optString("Name"));
				dataJSON.put("About", json.optString("About"));
				dataJSON.put("Android", json.optString("Android"));
				dataJSON.put("IOS", json.optString("IOS"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseFastPaymentRechargeResponse(String response) throws PayException {
		// Builds on the order-detail parser, so data already holds the order fields when the
		// channel fields are added.
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				// On success res.data is the JSONObject that parseOrderDetailResponse built, so
				// the cast holds and the keys below are added to it in place.
				JSONObject dataJSON = (JSONObject) res.data;

				JSONObject json = new JSONObject(response);
				// Several keys are renamed: channelName becomes Tag, angencyId AngencyID, verify
				// Verfify and backOrderId BackOrderID. PostUrl and PostData keep their names.
				dataJSON.put("Tag", json.optString("channelName"));
				dataJSON.put("AngencyID", json.optString("angencyId"));
				dataJSON.put("AngencyName", json.optString("angencyName"));
				dataJSON.put("BackUrl", json.optString("backUrl"));
				dataJSON.put("Verfify", json.optString("verify"));
				dataJSON.put("BackOrderID", json.optString("backOrderId"));
				dataJSON.put("PlatID", json.optString("platId"));
				dataJSON.put("PostUrl", json.optString("PostUrl"));
				dataJSON.put("PostData", json.optString("PostData"));
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseResponse(String response) throws PayException {
		// The per-call parsers use this, or parseOrderDetailResponse, which calls it, for flag and
		// error handling. A reply counts as a success only when msgCode is exactly "1001".
		Response res = new Response();
		try {
			JSONObject resultJson = new JSONObject(response);
			// Without msgCode, flag keeps the Response default. Unless that is 1, the getString
			// below then throws, and the reply is reported as malformed.
			if (resultJson.has("msgCode")) {
				// For example, msgCode "1001" gives flag 1 and "2003" gives flag 0.
				res.flag = "1001".equals(resultJson.getString("msgCode")) ? 1 : 0;

			}
			if (resultJson.has("failInfo")) {
				// failInfo is copied even on success, where it is normally "".
				res.errorMsg = resultJson.getString("failInfo");
			}

			if (res.flag != 1) {
				// errorCode is filled only on failure, and an empty msgCode becomes "9000". For
				// example, msgCode "" gives flag 0 and errorCode "9000".
				res.errorCode = resultJson.getString("msgCode");
				if (res.errorCode == null || res.errorCode.length() == 0) {
					res.errorCode = "9000";
				}
			}

			if (resultJson.has("flowid")) {
				// The lower-case flowid is carried into flowId when present, as in the canned
				// recharge reply.
				res.flowId = resultJson.getString("flowid");
			}
			// The whole reply object becomes data, so calls that return parseResponse directly
			// give callers the raw JSON.
			res.data = resultJson;

		} catch (JSONException e) {
			// Any JSON error, including an empty reply, becomes a PayException whose message
			// includes the reply text.
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}

		return res;
	}
	Response getBindCardRechargeProductList() throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(userAccount)) {
			errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 5; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "银行卡充值" + i);
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (Exception e) {
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			// Uses a single PType, unlike the two-code value in getRechargeProductList.
			params.put("PType", ProductCode.RechargeCode);
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseProductsResponse(res);
	}

	Response rechargeAccountByBindCard(String pid, String KSN, String track2, String track3, String passwd,
			String amount) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(userAccount)) {
			errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		// track2 is required, and its absence is reported as a card-swipe error. track3 and KSN
		// are not checked.
		if (StringUtil.isEmpty(track2)) {
			errorMsg = "刷卡错误";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(pid)) {
			errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(amount)) {
			errorMsg = "充值金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("internalCustomerID", "C0000001");
				json.put("customerName", "tester");
				json.put("customerID", "22222222222");
				json.put("terminalID", "222222222");
				json.put("cardNo", "6200000000000000000");
				json.put("productContent", "消费");
				json.put("orderNum", "0000002");
				json.put("acquirer", "0000002");
				json.put("cardIssuers", "0000002");
				json.put("banNo", "0000002");
				json.put("assignNo", "0000002");
				json.put("refNo", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("money", "2599.00");
				res = createResponse(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			// passwd is not checked above and is upper-cased here, so it must be non-null.
			params.put("password", passwd.toUpperCase());
			params.put("PID", pid);
			params.put("rechargeSum", amount);
			params.put("T2", track2);
			params.put("T3", track3);
			// Unlike the bank-card recharge, this request has no T1, ICData or ISIC field.
			params.put("POSSerial", KSN);
			String url = baseUrl;
			try {
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException ex) {
				// 返回状态506时进行冲正操作
				if (ex != null && ex.getStatus() == 506) {
					// Same 506 handling as rechargeAccountByBankCard. FLOWID names this request
					// because addParams ran just before the post.
					reverseFlowID = FLOWID;
					return reverse();
				}
				throw ex;
			}
		}

		// Shares the bank-card recharge parser, which moves internalCustomerID into customerID.
		return parserRechargeAcountByBankCardResponse(res);
	}

	Response uploadPhoto(String type, byte[] data, String tag, PayFileUpLoadListener Listener) throws PayException {
		String errorMsg = null;
		// An empty array is rejected as well as null.
		if (data == null || data.length <= 0) {
			errorMsg = "不能上传空数据";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);

		}

		// In debug mode nothing is uploaded and no listener is called; the canned JSON is built
		// and discarded.
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {

			}

		} else {
			FileUploadControler fc = FileUploadControler.getInstance(context);
			// The upload controller gets this instance's bridge listener, which looks up
			// mPayFileUpLoadListener as each event arrives.
			fc.setUploadListener(uploadListener);
			// The caller's listener is assigned before uploadFile starts, so it is in place for
			// the first callback.
			mPayFileUpLoadListener = Listener;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			// CustomerID is a fixed literal here, not userAccount.
			params.put("CustomerID", "1111");
			params.put("type", type);
			params.put("data", data);
			String url = baseUrl;

			// The upload goes through FileUploadControler with the same addParams fields as a
			// normal post, and its result arrives only through the listener.
			fc.uploadFile(url, tag, addParams(params));
		}
		// Always returns null; callers get the outcome from onCompelete.
		return null;
	}

	Response parseUploadPhotoResponse(String response) throws PayException {
		// Called by the upload bridge. On success, only name survives in data.
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {

				JSONObject dataJSON = new JSONObject();

				JSONObject json = new JSONObject(response);
				dataJSON.put("name", json.optString("name"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}

		return res;
	}

	Response queryBankName(String bankName) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(bankName)) {
			errorMsg = "搜索关键字不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "searchbank");
			// Also sends a fixed CustomerID rather than userAccount, so a search needs no
			// signed-in account.
			params.put("CustomerID", "1111");
			params.put("bankName", bankName);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseQueryBankNameResponse(res);

	}

	Response parseQueryBankNameResponse(String response) throws PayException {
		// The order-detail parser runs first for its flag and error handling. On success its data
		// object is replaced by the bank list.
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONArray jsonArray = new JSONObject(response).optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("BankName", j.optString("BankName"));
						// TogetherLineNumber is exposed as UnionNumber.
						dataJSON.put("UnionNumber", j.optString("TogetherLineNumber"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	Response memberConsumeMakeOrder(String money) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(money)) {
			errorMsg = "订单金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumemakeorder");
			params.put("CustomerID", userAccount);
			params.put("money", money);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		// The make, query and status-update calls all share this parser.
		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response parseMemberConsumeMakeOrderResponse(String response) throws PayException {
		// As in the bank search, the order-detail data is replaced on success by the five
		// member-order fields.
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("OrderID", json.optString("OrderID"));
				dataJSON.put("DueMoney", json.optString("DueMoney"));
				dataJSON.put("PaidMoney", json.optString("PaidMoney"));
				dataJSON.put("Status", json.optString("Status"));
				dataJSON.put("EntryTime", json.optString("EntryTime"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	Response queryMemberConsumeOrder(String orderID) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(orderID)) {
			errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryjoinmemberconsumeorder");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response updateMemberConsumeOrderStatus(String orderID, String Status) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(orderID)) {
			errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumeupdatestatus");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			// Status is sent as given, without a check.
			params.put("Status", Status);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response regist(String POSSerial, String customerName, String loginPasswd, String contactPhone, String ids,
			String promotionMobilePhone, String holdCardPhoto, String idFontPhoto, String idBackPhoto)
			throws PayException {
		// No argument is checked, and the contact phone also serves as the CustomerID.
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "regist");
			params.put("POSSerial", POSSerial);
			params.put("CustomerID", contactPhone);
			params.put("customerName", customerName);
			// loginPasswd is hashed with the same MD5 helper that login uses.
			params.put("loginPasswd", EncrptUtil.getMd5String(loginPasswd));
			params.put("contactPhone", contactPhone);
			params.put("ids", ids);
			params.put("promotionMobilePhone", promotionMobilePhone);
			params.put("holdCardPhoto", holdCardPhoto);
			params.put("idFontPhoto", idFontPhoto);
			params.put("idBackPhoto", idBackPhoto);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		// Parsed as customer info, the same parser activeCustomer uses.
		return parseCustomerInfoResponse(res);
	}



	private 	Response parseCustomerInfoResponse(String response) throws PayException{
		 // Keeps the customer fields and the three photo references under their reply names.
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
			// CustomerID comes from the argument here, not from userAccount.
			params.put("CustomerID", CustomerID);
			// The card number, holder name, holder IDs and holder phone go through onEncrptData
			// with the stored data key, and empty values pass through unchanged. The other fields
			// are sent as given.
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
			// The second put replaces the first, so the CustomerID argument is what gets sent,
			// even when null.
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
	     		// optJSONObject returns null for a missing or non-object value, so either element
	     		// of the array below may be null.
	     		dataCustomerJSON = json.optJSONObject("Customer");
	     		
	     		JSONObject dataBankCardJSON = new JSONObject();
	     		dataBankCardJSON = json.optJSONObject("BankCard");
	     		// data is a two-element array, customer first and bank card second, rather than a
	     		// JSONObject.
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
			// Same overwrite as in getCreditInfo: the CustomerID argument replaces contactPhone
			// under CustomerID, and contactPhone is still sent under its own key.
			params.put("CustomerID",CustomerID);
			params.put("customerName", customerName);
			params.put("contactPhone", contactPhone);
			params.put("ids", ids);
			params.put("holdCardPhoto", holdCardPhoto);
			params.put("idFontPhoto", idFontPhoto);
			params.put("idBackPhoto", idBackPhoto);
			// Only these four bank-card fields are encrypted; identity fields and photo references
			// go as given.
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
			// No CustomerID is added, so the bank list needs no account.
			params.put("action", "getbanks");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parsegetBanksResponse(res);

	}
	
	 Response parsegetBanksResponse(String response) throws PayException
	{
          // The order-detail result supplies flag and errors. On success data becomes the list of
          // Name and Code pairs.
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
				// The lookup is by mobile phone, and no CustomerID is sent.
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
				// userNum is a fixed literal; the customer to activate comes from CustomerID.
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
	    // Each supported bank keeps Code, Name and Type.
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
					// The canned ID is an int. The parser reads it with optString, so the ids come
					// out as "0", "1" and "2".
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
       			 // ID becomes id and is read as a string, whatever its JSON type.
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
				// Card number, holder, bind ID, mobile and IDs are encrypted with the data key;
				// the other fields go as given.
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
				// The pay step also encrypts VerifyCode, on top of the fields the pre-pay step
				// encrypts.
				params.put("VerifyCode", onEncrptData(context, verifyCode));
				params.put("Validate", validate);
				
				String url = baseUrl;
				res = Http.doRequest("POST", url, addParams(params));
			}
			// Parsed as an order detail, so pCode decides between train and flight fields.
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
			// The bind ID goes under the lower-case key bindId and is sent as given, while the pay
			// calls encrypt it under BindID.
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
				// Any exception while loading the stored key or reading its PIN field is caught
				// below and reported as an encryption failure.
				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey());
				String pinKey = wk.getPin();
				// An empty PIN key clears FileServer's stored configuration before throwing.
				if(pinKey == null || pinKey.length() <= 0)
				{
				    FileServer.getInstance(context).clearConfig();
					// This PayException is thrown inside the try, so the catch below replaces its
					// message with the generic encryption failure; clearConfig has already run by
					// then.
					throw new PayException("请重新签到");
				}
				// The password is encrypted with EncrptUtil's triple-DES helper, using the PIN
				// key.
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
				// Same steps as EncriptBankPasswd, but with the PAY key from sign-in.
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
		// Null or empty data is returned unchanged, with no key lookup.
		if (!StringUtil.isEmpty(data)) {

			try {
				WorkingKey wk = new WorkingKey(FileServer.getInstance(context).getWorkingKey());
				String dataKey = wk.getData();
				if (StringUtil.isEmpty(dataKey)) {
					FileServer.getInstance(context).clearConfig();
					throw new PayException("请重新签到");
				}

				// RSAEncode takes the DATA key from sign-in as its key argument.
				String dst = EncrptUtil.RSAEncode(data, dataKey);
				data = dst;
			} catch (PayException e) {
				// Unlike in the password helpers, a PayException is rethrown as it is, so the
				// sign-in-again message reaches the caller; any other failure becomes the
				// data-encryption message.
				throw e;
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
			// No CustomerID is sent.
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
				// data is the Key string itself, "" when absent, not a JSONObject.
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
			// content is sent as given.
			params.put("EncrptContent", content);
			String url = baseUrl;
			res = Http.doRequest("POST", url,
					addParams(params));
		}
		return parseResponse(res);

	}

	/**
	 * Returns the model package's Response type, not the one the other calls return.
	 */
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

		// parseResponse is not used here; AdvertisementResponse.onParse handles the raw reply.
		com.teltalio.model.response.Response response = new AdvertisementResponse();
		response.onParse(res);

		return response;

	}
	

}
