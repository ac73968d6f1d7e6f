/*
 * Client configuration parsed from a JSON object: app name, about text, Android and iOS download
 * addresses, an update time and a list of ShareModel entries. toString writes the same keys back
 * out as JSON. The getShareModel methods and getCustomerShareModel search the share list by type
 * and source.
 */
package com.teltalio.model;

import com.teltalio.systemdefine.Define;
import com.teltalio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 客户端参数
 */
public class SystermConfig {

	private String applicationName;
	private String about;
	private String url;
	private String iosUrl;
	private long updateTime;
	private List<ShareModel> mShareModels;

	/**
	 * Throws JSONException only when the text is not a JSON object; missing keys are handled by
	 * the other constructor.
	 */
	public SystermConfig(String json) throws JSONException {
		this(new JSONObject(json));
	}

	/**
	 * The opt getters give an empty string or 0 for a missing key. An exception is logged and
	 * leaves the fields set so far, with the later ones null or 0.
	 */
	public SystermConfig(JSONObject json) {
		try {
			applicationName = json.optString("Name");
			about = json.optString("About");
			url = json.optString("Android");
			iosUrl = json.optString("IOS");
			updateTime = json.optLong("UpdateTime");
			JSONArray mShareModelJsonArray = json.optJSONArray("ShareModels");
			mShareModels = ShareModel.getList(mShareModelJsonArray);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("SystermConfig", e.getMessage());
		}

	}

	public String toString() {
		String returnString = "";
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("Name", applicationName);
			mJsonObject.put("About", about);
			mJsonObject.put("Android", url);
			mJsonObject.put("IOS", iosUrl);
			mJsonObject.put("UpdateTime", updateTime);
			JSONArray mJSonArray = new JSONArray();

			// A null list still yields an empty ShareModels array; entries whose toJsonObject
			// returns null are skipped.
			if (mShareModels != null) {
				for (int i = 0; i < mShareModels.size(); i++) {
					JSONObject j = mShareModels.get(i).toJsonObject();
					if (j != null) {
						LogUtil.log("SystemConfig", "mShareModel  to Json :" + j.toString());
						mJSonArray.put(j);
					}
				}
			}

			mJsonObject.put("ShareModels", mJSonArray);
			returnString = mJsonObject.toString();
		} catch (Exception e) {
			// Falls back to Object.toString, the class name and hash, if building the JSON throws.
			returnString = super.toString();
		}
		return returnString;
	}

	public String getUrl() {
		return url;
	}

	/** 安卓版下载地址（推广用） */
	public String getmAndroidPromotionUrl() {
		// Reads the same field as getUrl; there is no separate promotion address.
		return url;
	}

	/** 苹果版下载地址（推广用） */
	public String getmIOSPromotionUrl() {
		return iosUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public List<ShareModel> getmShareModels() {
		return mShareModels;
	}

	public void setmShareModels(JSONArray mShareModelJsonArray) {

		// Replaces the list by parsing JSON again instead of taking ShareModel objects.
		this.mShareModels = ShareModel.getList(mShareModelJsonArray);
	}

	/**
	 * 根据分享类型获取分享信息
	 * 
	 * @param mShareModelType
	 *            分享的类型(查看 Define.java)
	 * @return ShareModel
	 */
	public ShareModel getShareModel(Define.ShareModelType mShareModelType) {
		// Returns the first entry, in list order, whose type equals the argument; it returns null
		// for no match, a null list or an empty list.
		if (mShareModels != null && mShareModels.size() > 0) {
			ShareModel s;
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				if (s.getType().equals(mShareModelType)) {
					return s;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 根据分享类型和模块来源获取分享信息
	 */
	public ShareModel getShareModel(Define.ShareModelType mShareModelType, Define.ShareModelSource mShareModeSource) {
		if (mShareModels != null && mShareModels.size() > 0) {
			ShareModel s;
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				// Logs the argument and the entry on every comparison, so a null source argument
				// or a null entry source throws here.
				LogUtil.log("SystemConfig", "ShareModeType:" + mShareModelType.toString() + ",ShareModelSource:" + mShareModeSource.toString() + "............ShareModeType:" + s.getType().toString()
						+ ",ShareModelSource:" + s.getmShareModelSource().toString());
				if (s.getType().equals(mShareModelType) && mShareModeSource.equals(s.getmShareModelSource())) {
					return s;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 获取来源为客户的分享信息，没有时返回null
	 */
	public List<ShareModel> getCustomerShareModel() {
		if (mShareModels != null && mShareModels.size() > 0) {
			List<ShareModel> customer = new ArrayList<ShareModel>();
			ShareModel s;
			for (int i = 0; i < mShareModels.size(); i++) {
				s = mShareModels.get(i);
				if (Define.ShareModelSource.Custoemr.equals(s.getmShareModelSource())) {
					customer.add(s);
				}
			}
			// No match becomes null, not an empty list, so callers must test for null rather than
			// for size 0.
			if (customer.size() <= 0) {
				customer = null;
			}
			return customer;
		} else {
			return null;
		}
	}
}
