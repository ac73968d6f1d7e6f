/*
 * Runs a signature screen where the user draws on a DrawView and the cancel, redraw and ok buttons
 * drive the result. On ok, the drawn bitmap either goes straight to the listener or is uploaded
 * first. It is uploaded when both setUserAccount and setOrderId have given non-empty values:
 * uploadSign PNG-encodes it in a CustomerAsyncTask and reports the upload outcome to the listener.
 * mDrawView is assigned only in init, so clicks on redraw or ok depend on init having run.
 */
package com.teltalio.payplugin.ui.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.R;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.view.DrawView;
import com.teltalio.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Sign extends BaseView implements View.OnClickListener {

	private DrawView mDrawView;

	private String userAccount;

	private String orderId;

	private Bitmap bitmap;

	public Sign(Context context) {
		super(context);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			mBaseViewListener.onCancel(null);
		} else if (id == R.id.reDraw) {
			mDrawView.clean();
		} else if (id == R.id.ok) {
			ok();
		}
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * With either the account or the order id empty, the bitmap goes straight to the listener.
	 * With both set, the signature is uploaded for the order (a missing one is shown as a message
	 * instead of going to onError).
	 */
	private void ok() {
		// DrawView.getBitmap returns null when nothing has been drawn since the surface was
		// created or last cleaned, so null here means an empty pad.
		bitmap = mDrawView.getBitmap();

		if (StringUtil.isEmpty(userAccount) || StringUtil.isEmpty(orderId)) {
			if (bitmap == null) {
				if (mBaseViewListener != null) {
					mBaseViewListener.onError("未发现任何签名!");
				}
			} else {
				if (mBaseViewListener != null) {
					mBaseViewListener.onCompelete(bitmap);
				}
			}
		} else {
			if (bitmap == null) {
				showMessage("没有发现任何签名!");
			} else {
				uploadSign(null, bitmap);
			}
		}
	}

	@Override
	public void init() {
		mDrawView = (DrawView) getContentView().findViewById(R.id.drawView);

		getContentView().findViewById(R.id.cancel).setOnClickListener(this);

		getContentView().findViewById(R.id.ok).setOnClickListener(this);

		getContentView().findViewById(R.id.reDraw).setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_sign;
	}

	/**
	 * The url is handed to PayManager.getInstance, and ok passes null. The account and order id
	 * are read from this view when the background work runs, not when the task is built.
	 */
	public void uploadSign(String url, Bitmap bitmap) {
		CustomerAsyncTask task = new CustomerAsyncTask(getContext()) {

			// Written in doInBack and read in onPosExcute. Both catch blocks store a Response with
			// flag 0, so onPosExcute handles a failed encode or upload the same way as a failure
			// reported in a response.
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在上传签名");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality value of 90 for this format.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
					byte[] datas = baos.toByteArray();

					baos.close();

					res = PayManager.getInstance(url).uploadSignData(
							Sign.this.getContext(), Sign.this.userAccount, Sign.this.orderId, datas);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				} catch (IOException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = "上传失败";
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();

				if (Sign.this.mBaseViewListener != null) {
					// Flag 0 sends the error message to onError. Any other value shows the success
					// message and passes the original bitmap, not the PNG bytes, to onCompelete.
					// With no listener set, neither outcome is shown, not even the success
					// message.
					if (res.flag == 0) {
						Sign.this.mBaseViewListener.onError(res.errorMsg);
					} else {
						Sign.this.showMessage("签名上传成功");
						Sign.this.mBaseViewListener.onCompelete(bitmap);
					}
				}
			}
		};
		task.excute();
	}
}
