/*
 * Persists account data in the private preferences file "BindBankCardEnity" and a scheme list as
 * JSON text in the file "Scheme". Balance and user-name keys are the caller's mi prefix plus a
 * fixed suffix, so values for several accounts can coexist. Bank-card fields use fixed keys, so
 * saving a new card overwrites the previous one. Every write goes through commit, which writes
 * synchronously before it returns.
 */
package com.teltalio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.teltalio.enity.BindBankCardEnity;

import org.json.JSONArray;

public class SharedPreferenceUtils {
	/**
	 * Default returned when no balance, and also when no user name, has been saved for an mi.
	 */
	public static final String NOMONEY_IN_SD = "-1";

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private SharedPreferenceUtils() {
	}

	// 当前主账号余额
	public static void saveCurrentMoney(Context context,
			String AccountCurrentMoney, String mi) {
		SharedPreferences sharePre = context.getSharedPreferences(
				"BindBankCardEnity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		// An mi of "A" stores under "AAccountCurrentMoney"; a null mi becomes the prefix "null"
		// through string concatenation.
		editor.putString(mi + "AccountCurrentMoney", AccountCurrentMoney);
		editor.commit();

	}

	public static String getCurrentMoney(Context context, String mi) {
		SharedPreferences sharePre = context.getSharedPreferences(
				"BindBankCardEnity", Context.MODE_PRIVATE);
		// Returns the saved text without parsing it, so callers compare it with NOMONEY_IN_SD
		// before treating it as a number.
		return sharePre.getString(mi + "AccountCurrentMoney", NOMONEY_IN_SD);

	}

	// 当前主账号名
	public static void saveUserName(Context context, String Username, String mi) {
		SharedPreferences sharePre = context.getSharedPreferences(
				"BindBankCardEnity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePre.edit();
		editor.putString(mi + "UserName", Username);
		editor.commit();

	}

	public static String getUserName(Context context, String mi) {
		SharedPreferences sharePre = context.getSharedPreferences(
				"BindBankCardEnity", Context.MODE_PRIVATE);
		// Uses the same "-1" default as the balance rather than an empty string.
		return sharePre.getString(mi + "UserName", NOMONEY_IN_SD);

	}

	// 保存绑定的银行卡信息
	public static void saveBankCardInfo(Context context,
			BindBankCardEnity mCardEnity) {
		// A null card writes nothing and leaves any stored card as it was.
		if (mCardEnity != null) {
			SharedPreferences sharePre = context.getSharedPreferences(
					"BindBankCardEnity", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePre.edit();
			editor.putString("AccountType", mCardEnity.getAccountType());
			editor.putString("BankCardID", mCardEnity.getBankCardID());
			editor.putString("BankCode", mCardEnity.getBankCode());
			editor.putString("BankName", mCardEnity.getBankName());
			editor.putString("BankCardNumber", mCardEnity.getBankCardNumber());
			editor.putString("AccountName", mCardEnity.getAccountName());
			editor.putString("AccountUserID", mCardEnity.getAccountUserID());
			editor.putString("BankSubName", mCardEnity.getBankSubName());
			editor.putString("BankFenName", mCardEnity.getBankFenName());
			editor.putString("Province", mCardEnity.getProvince());
			editor.putString("City", mCardEnity.getCity());
			editor.putString("MobileNumber", mCardEnity.getMobileNumber());
			editor.putString("EntryTime", mCardEnity.getEntryTime());
			// All thirteen fields are written in one commit, so a reader sees either the old card
			// or the new one in full.
			editor.commit();
		}

	}

	// 获取绑定的银行卡信息
	public static BindBankCardEnity getBankCardInfo(Context context) {
		SharedPreferences mySharePre = context.getSharedPreferences(
				"BindBankCardEnity", Context.MODE_PRIVATE);
		BindBankCardEnity bcdEnity = null;
		// A non-empty BankCardNumber marks that a card is stored; without it the method returns
		// null even if other keys exist. Other missing fields come back as "".
		if (!"".equals(mySharePre.getString("BankCardNumber", ""))) {
			bcdEnity = new BindBankCardEnity();
			bcdEnity.setAccountType(mySharePre.getString("AccountType", ""));
			bcdEnity.setBankCardID(mySharePre.getString("BankCardID", ""));
			bcdEnity.setBankCode(mySharePre.getString("BankCode", ""));
			bcdEnity.setBankName(mySharePre.getString("BankName", ""));
			bcdEnity.setBankCardNumber(mySharePre
					.getString("BankCardNumber", ""));
			bcdEnity.setAccountName(mySharePre.getString("AccountName", ""));
			bcdEnity.setAccountUserID(mySharePre.getString("AccountUserID", ""));
			bcdEnity.setBankSubName(mySharePre.getString("BankSubName", ""));
			bcdEnity.setBankFenName(mySharePre.getString("BankFenName", ""));
			bcdEnity.setProvince(mySharePre.getString("Province", ""));
			bcdEnity.setCity(mySharePre.getString("City", ""));
			bcdEnity.setMobileNumber(mySharePre.getString("MobileNumber", ""));
			bcdEnity.setEntryTime(mySharePre.getString("EntryTime", ""));
		}
		return bcdEnity;

	}

	// 存储方案列表
	public static void saveSchemeList(Context mContext, JSONArray data) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Scheme", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		// The array is stored as its JSON text, and getSchemeList rebuilds it from that text.
		mEditor.putString("SchemeList", data.toString());
		mEditor.commit();

	}

	// 获取方案列表
	public static JSONArray getSchemeList(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				"Scheme", Context.MODE_PRIVATE);
		String data = mSharedPreferences.getString("SchemeList", null);
		JSONArray jsonArray = null;
		// Returns null when nothing is stored, when the text is empty, or when it fails to parse
		// as a JSON array.
		if (!TextUtils.isEmpty(data)) {
			try {
				jsonArray = new JSONArray(data);
			} catch (Exception e) {

			}
		}
		return jsonArray;
	}

}
