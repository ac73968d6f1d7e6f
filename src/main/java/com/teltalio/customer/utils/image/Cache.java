/*
 * Serves as Volley's in-memory image cache on top of LruCache, keyed by image URL. Size is counted
 * in bytes, so the LRU evicts the least recently used images once their total passes maxBytes.
 */
package com.teltalio.customer.utils.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片加载用的内存缓存，按图片占用的字节数计算大小，超出时淘汰最久未用的图片
 */
public class Cache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * @param maxBytes 缓存的最大字节数
	 */
	public Cache(int maxBytes) {
		// The limit is in the same unit sizeOf returns, which is bytes.
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Bytes per row times rows. For example, 200x100 at 4 bytes per pixel is 800 * 100 =
		// 80,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		// Removes every entry.
		evictAll();
	}
}
