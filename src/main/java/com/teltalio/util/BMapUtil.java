/*
 * Bitmap helpers that resize while keeping the aspect ratio and write PNG files.
 */
package com.teltalio.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具
 */
public class BMapUtil {

	/**
	 * 按比例缩放, 使较长的一边等于size
	 */
	public static Bitmap getBitmapResize(Bitmap bm, int size) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		if (w >= h) {
			// The short side is scaled with integer division and kept at least 1 pixel, so 400 x
			// 100 at size 50 gives 50 x 12.
			return Bitmap.createScaledBitmap(bm, size, Math.max(1, h * size / w), true);
		}
		return Bitmap.createScaledBitmap(bm, Math.max(1, w * size / h), size, true);
	}

	/**
	 * 以PNG格式保存到文件, 失败时只记日志
	 */
	public static void saveAsFile(Bitmap bm, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtil.log("BMapUtil", e.getMessage());
		}
	}
}
