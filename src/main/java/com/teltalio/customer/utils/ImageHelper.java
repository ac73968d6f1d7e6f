/*
 * Makes proportional thumbnails in one static call.
 */
package com.teltalio.customer.utils;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class ImageHelper {

	/**
	 * 生成缩略图：按比例缩放，使长边等于 size 像素
	 */
	public static Bitmap getThumbBitmap(Bitmap bitmap, int size) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// An empty bitmap is returned as is, which also avoids dividing by zero below.
		if (w <= 0 || h <= 0) {
			return bitmap;
		}
		int tw, th;
		// The longer side becomes size. For example, 400x300 with size 100 gives 100x75.
		if (w >= h) {
			tw = size;
			// Stops very thin images from reaching 0. For example, 1000x5 with size 100 computes
			// 0, which becomes 1.
			th = Math.max(1, h * size / w);
		} else {
			th = size;
			tw = Math.max(1, w * size / h);
		}
		return Bitmap.createScaledBitmap(bitmap, tw, th, true);
	}
}
