/*
 * Opens whatever camera app answers the capture intent and shows a toast when none is installed.
 */
package com.teltalio.customer.utils.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * 调用系统相机拍照
 * 结果在调用者的 onActivityResult 中返回：requestCode 为 0，缩略图 Bitmap 在 extra "data" 中
 */
public class CameraUtil {

	/**
	 * Callers match this value in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0;

	public static void startCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed app handles the intent.
			Toast.makeText(activity, "没有找到可用的相机", Toast.LENGTH_SHORT).show();
		}
	}
}
