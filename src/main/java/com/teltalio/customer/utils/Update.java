/*
 * Checks for a new app version. upgrade calls listener.onStart, fetches and parses the version
 * JSON in doInBack, and decides in onPosExcute. A failure calls onError. A version no newer than
 * Config.VERSION calls onCompelete. A newer one calls onPause, opens a dialog, and calls
 * onCompelete once either button is pressed. showMsg only controls the toasts.
 */
package com.teltalio.customer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.Http;
import com.teltalio.util.LogUtil;

import org.json.JSONObject;

/**
 * 版本检查: 读取服务器上的版本文件(JSON: version, url, content), 与Config.VERSION比较,
 * 有新版本时询问是否下载安装包。
 */
public class Update {
	private static final String TAG = "Update";
	private Context mContext;

	public Update(Context context) {
		mContext = context;
	}

	/**
	 * Stays silent and reports only through the listener.
	 */
	public void upgrade(UpdatListener listener) {
		upgrade(false, listener);
	}

	/**
	 * Toasts the outcome, with no listener.
	 */
	public void upgrade(boolean showMsg) {
		upgrade(showMsg, null);
	}

	/**
	 * @param showMsg 为true时提示"已是最新版本"和检查失败
	 */
	public void upgrade(final boolean showMsg, final UpdatListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		// version is set by doInBack and read by onPosExcute. It stays null after any fetch or
		// parse error, which is how the failure branch is chosen.
		new CustomerAsyncTask(mContext) {
			JSONObject version = null;

			@Override
			public void doInBack() {
				try {
					version = new JSONObject(Http.doRequest("GET", BaseApplication.upgradeUrl, null));
				} catch (Exception e) {
					LogUtil.log(TAG, "检查版本失败:" + e.getMessage());
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (version == null) {
					if (showMsg) {
						Toast.makeText(mContext, "检查版本失败!", Toast.LENGTH_SHORT).show();
					}
					if (listener != null) {
						listener.onError();
					}
				} else if (compare(version.optString("version"), Config.VERSION) > 0) {
					// Only a strictly greater version opens the dialog. An equal one counts as up
					// to date.
					showUpdateDialog(version, listener);
				} else {
					if (showMsg) {
						Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
					}
					if (listener != null) {
						listener.onCompelete();
					}
				}
			}
		}.excute();
	}

	/**
	 * onPause comes before the dialog opens. The dialog cannot be cancelled, so onCompelete
	 * follows only after a button press.
	 */
	private void showUpdateDialog(final JSONObject version, final UpdatListener listener) {
		if (listener != null) {
			listener.onPause();
		}
		new AlertDialog.Builder(mContext).setTitle("发现新版本" + version.optString("version"))
				.setMessage(version.optString("content"))
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url")));
						// The flag is needed when mContext is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						if (listener != null) {
							listener.onCompelete();
						}
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onCompelete();
						}
					}
				}).setCancelable(false).show();
	}

	/**
	 * 按点分隔的数字逐段比较版本号, 大于返回正数
	 */
	static int compare(String v1, String v2) {
		// split takes a regex, so the dot is escaped.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		// Runs over the longer version. Missing parts count as 0, so "1.2" and "1.2.0" compare
		// equal.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? toInt(a[i]) : 0;
			int y = i < b.length ? toInt(b[i]) : 0;
			if (x != y) {
				// The first differing part decides. For example, "1.10" against "1.9" gives 10 - 9
				// = 1, so it is newer.
				return x - y;
			}
		}
		return 0;
	}

	/**
	 * Any part that is not a number, such as "beta", counts as 0.
	 */
	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The callbacks are named as shown, and implementers must use these exact names.
	 */
	public interface UpdatListener {
		public void onStart();

		public void onError();

		public void onCompelete();

		public void onPause();
	}
}
