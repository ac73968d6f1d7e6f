/*
 * Holds process-wide app state in static fields: the screen size and the two service URLs set by
 * init, plus the logged-in user. The user is cached in memory and also stored as JSON under the
 * key "user" in the private "P2P" preferences. init must run first, because the preferences are
 * opened lazily from the context it stores. getCurrentUser fills the cache on demand,
 * onSaveCurrentUser and logout write both the cache and the stored copy, and isLogin and isMember
 * read through getCurrentUser.
 */
package com.teltalio.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.teltalio.enity.LoginEnity;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class P2PApplication {

	private static Context mContext;
	private static SharedPreferences mSharedPreferences;
	private static LoginEnity mUser;
	public static String baseUrl;
	public static String advertisementUrl;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/**
	 * 初始化资源数据
	 * 
	 * @param context
	 */
	public static void init(String ip, Context context) {
		P2PApplication.mContext = context;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		// Both URLs end in "?" so callers can append query parameters directly; for an ip of "X",
		// baseUrl becomes "X/P2PServiceHandel.ashx?".
		baseUrl = ip + "/P2PServiceHandel.ashx?";
		advertisementUrl = ip + "/advertisementHandle.ashx?";
	}
	
	/**
	 * Opened once and then reused; it throws if called before init has stored a context, since
	 * mContext is still null.
	 */
	private static SharedPreferences getSharedPreferences() {
		if (P2PApplication.mSharedPreferences == null) {
			P2PApplication.mSharedPreferences = P2PApplication.mContext
					.getSharedPreferences("P2P", Context.MODE_PRIVATE);
		}
		return P2PApplication.mSharedPreferences;
	}

	public static boolean isLogin() {
		return getCurrentUser() != null
				&& !StringUtil.isEmpty(getCurrentUser().getMemberId());
	}

	public static boolean isMember() {
		LoginEnity mLoginEnity = getCurrentUser();
		if (mLoginEnity == null
				|| StringUtil.isEmpty(mLoginEnity.getMemberId())
				|| !"1"
						.equals(mLoginEnity.getAccountType())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取当前用户
	 * 
	 * @return
	 */
	public static LoginEnity getCurrentUser() {
		// A null cache means either nothing has been loaded yet or the last load found no usable
		// data, so each call reads the stored JSON again until a user is parsed.
		if (P2PApplication.mUser == null) {
			String jsonString = getSharedPreferences().getString("user", null);
			if (TextUtils.isEmpty(jsonString)) {
				return P2PApplication.mUser;
			}
			try {
				JSONObject josnObject = new JSONObject(jsonString);
				P2PApplication.mUser = LoginEnity
						.onParseResponse(josnObject);
			} catch (Exception e) {
				return P2PApplication.mUser;
			}
		}
		return P2PApplication.mUser;
	}

	/**
	 * 设置登录用户信息
	 * 
	 * @param mUser
	 */
	public static void onSaveCurrentUser(LoginEnity mUser,
			JSONObject jsonObject) {
		// The object and the JSON are stored separately, so the caller must pass JSON that parses
		// back to the same user, or a later getCurrentUser after a restart will see a different
		// user.
		P2PApplication.mUser = mUser;
		SharedPreferences.Editor mEditor = getSharedPreferences().edit();
		mEditor.putString("user", jsonObject.toString());
		mEditor.commit();
	}

	/**
	 * 注销登录
	 */
	public static void logout() {
		P2PApplication.mUser = null;
		SharedPreferences.Editor mEditor = getSharedPreferences().edit();
		// Storing null for a key removes it, so getCurrentUser then finds an empty value and
		// returns null.
		mEditor.putString("user", null);
		mEditor.commit();
	}

	public static boolean NetWorkIsAlive(Context context) {
		// 获得网络状态管理器
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 建立网络数组
			NetworkInfo[] net_info = connectivityManager
					.getAllNetworkInfo();
			if (net_info != null) {
				// Returns true as soon as any network reports CONNECTED; it returns false when
				// there is no manager, no network list or no connected entry.
				for (int i = 0; i < net_info.length; i++) {
					// 判断获得的网络状态是否是处于连接状态
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
