/*
 * Shows a promotion screen with a QR code that encodes either the user's promotion ID or the
 * Android download URL, chosen by the title tabs. Each time a code is shown it is also scaled to
 * 180 by 180 and written to a PNG path, picked in init, on external storage when mounted or
 * otherwise in the app's files directory. The share button opens the SMS composer with the
 * promotion ID and the download text that packPromotionString builds from the system config. init
 * runs from onCreate and draws the promotion-ID code first.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.model.SystermConfig;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.QRCUtil;
import com.teltalio.util.StringUtil;

public class ShareActivity extends WeijinBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// 二维码图片名称
	private static String QRName = "shareQR.png";
	/**
	 * Side length of the QR image in pixels; init replaces it with Config._ScreenWidth, so the
	 * displayed code is as wide as the screen.
	 */
	private int w = 720;
	private static String bmFilePath = "";
	private Bitmap bm = null;
	private String selfPromotionID = null;
	private String androidUrl;
	private String iosUrl;

	private Bitmap mBitmap = null;
	private ImageView iv_qr; // 展示二维码图片

	/**
	 * Built once by packPromotionString and then reused, because that method only rebuilds it
	 * while it is empty.
	 */
	private String promotionString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		init();
	}

	protected void init() {
		setCenter("我要推广");
		setLeft(R.drawable.icon_arrow_left);
		iv_qr = (ImageView) findViewById(R.id.profile_qr);

		w = Config._ScreenWidth;

		RadioGroup rg = (RadioGroup) findViewById(R.id.profile_rg_title);
		rg.setOnCheckedChangeListener(this);

		findViewById(R.id.profile_tv_share).setOnClickListener(this);
		selfPromotionID = BaseApplication.getLoginUser().getPromotionID();
		if (StringUtil.isEmpty(selfPromotionID)) {
			showToast("未获取到推广人号码");
			finish();
		}
		// External storage is used only when its state is MEDIA_MOUNTED; otherwise the file goes
		// into the app's internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			bmFilePath = Environment.getExternalStorageDirectory() + "/" + QRName;
		} else {
			bmFilePath = this.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + QRName;
		}
		setBitmap(true);
	}

	/**
	 * true encodes the promotion ID, false encodes androidUrl, which packPromotionString reads from
	 * the system config; while it is empty bm keeps the previous image.
	 */
	private void setBitmap(boolean seleProfile) {
		if (seleProfile) {
			bm = QRCUtil.CreateQRCCode(selfPromotionID, w, w);
		} else {
			packPromotionString();
			if (!StringUtil.isEmpty(androidUrl)) {
				bm = QRCUtil.CreateQRCCode(androidUrl, w, w);
			}
		}
		saveBtimap(bm);
		iv_qr.setBackgroundDrawable(new BitmapDrawable(bm));
	}

	/**
	 * One 180 by 180 RGB_565 bitmap is reused across calls. It is cleared to white, then the whole
	 * QR image is scaled into it, so a 720-pixel code is reduced fourfold before saving.
	 */
	private void saveBtimap(Bitmap bm) {
		if (mBitmap == null)
			mBitmap = Bitmap.createBitmap(180, 180, Bitmap.Config.RGB_565);
		mBitmap.eraseColor(Color.WHITE);
		Canvas mCanvas = new Canvas(mBitmap);
		mCanvas.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);

		BMapUtil.saveAsFile(mBitmap, bmFilePath);

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.profile_tv_share) {
			messageShare();
		}
	}

	/**
	 * Returns "" without caching when no system config exists. Reading the config also sets
	 * androidUrl and iosUrl as a side effect, which setBitmap(false) depends on. The introductory
	 * line is added only when both URLs are present.
	 */
	private String packPromotionString() {
		if (StringUtil.isEmpty(this.promotionString)) {
			SystermConfig systemConfig = BaseApplication.onGetSystemConfig();
			if(systemConfig==null){
				return "";
			}
			androidUrl = systemConfig.getmAndroidPromotionUrl();
			iosUrl = systemConfig.getmIOSPromotionUrl();
			if (!StringUtil.isEmpty(androidUrl) && !StringUtil.isEmpty(iosUrl)) {
				promotionString += "下面是应用下载地址,请点击下载";
			}
			if (!StringUtil.isEmpty(androidUrl)) {
				promotionString += "\n安卓版应用下载地址:" + androidUrl;
			}
			if (!StringUtil.isEmpty(iosUrl)) {
				promotionString += "\n苹果版应用下载地址:" + iosUrl;
			}
		}
		return promotionString;
	}

	/**
	 * The smsto: URI with an sms_body extra fills the message text: the promotion ID on the first
	 * line, followed by the download text.
	 */
	public void messageShare() {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "我的推广号：" + selfPromotionID + "\n" + packPromotionString());
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	/**
	 * Ids other than profile_code and profile_down leave the current image unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.profile_code) {
			setBitmap(true);
		} else if (checkedId == R.id.profile_down) {
			setBitmap(false);
		}
	}
}
