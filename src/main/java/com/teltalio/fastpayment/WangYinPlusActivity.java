/*
 * Shows a payment page by POSTing the postData extra to the postUrl extra in a WebView with
 * JavaScript on. A progress dialog covers the load and is dismissed by the page-finished callback,
 * the back key or delClick.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.util.EncodingUtils;

public class WangYinPlusActivity extends Activity {
	private WebView mWebView;
	private String url;
	private String posData;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wang_yin_plus);
		Intent intent = getIntent();
		url = intent.getStringExtra("postUrl");
		// Both extras must be present, because initWebView calls replace on posData and would
		// throw on null.
		posData = intent.getStringExtra("postData");
		initWebView();
	}

	public void delClick(View v) {
		if (null != dialog) {
			dialog.dismiss();
		}
		finish();
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Escapes literal plus signs so that the form-encoded body does not turn them into spaces
		// on the server.
		posData = posData.replace("+", "%2B");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		mWebView.postUrl(url, EncodingUtils.getBytes(posData, "UTF-8"));
		// This is shown on the UI thread right after postUrl returns, so dialog is already set
		// when onPageFinished runs.
		dialog = ProgressDialog.show(this, null, "页面加载中，请稍后..");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != dialog) {
				dialog.dismiss();
			}
		}
		// The dialog is dismissed, but back still goes to the default handling, which closes the
		// activity.
		return super.onKeyDown(keyCode, event);
	}

}
